/*
 * Binds RecordFragment's record list and the notice text that replaces it when there are no
 * records; no listeners are attached, and unbind nulls both fields.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;

public class RecordFragment$$ViewBinder<T extends RecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.record_list, "field 'lv'");
    target.lv = finder.castView(view, R.id.record_list, "field 'lv'");
    view = finder.findRequiredView(source, R.id.alert_msg, "field 'alertRecordMsg'");
    target.alertRecordMsg = finder.castView(view, R.id.alert_msg, "field 'alertRecordMsg'");
  }

  /**
   * Clearing both references lets the fragment drop its views once unbinding happens in onDestroy.
   */
  @Override public void unbind(T target) {
    target.lv = null;
    target.alertRecordMsg = null;
  }
}
