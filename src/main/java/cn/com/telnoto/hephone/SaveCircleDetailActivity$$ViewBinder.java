/*
 * Wires SaveCircleDetailActivity's views. The input with id save_activity_detail_value goes into
 * value, and the clear icon goes into close and gets a debouncing click listener that calls
 * clearInput. findRequiredView fails if either id is absent from source, naming the field; unbind
 * nulls both fields but leaves the listener on the view.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SaveCircleDetailActivity$$ViewBinder<T extends SaveCircleDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save_activity_detail_value, "field 'value'");
    target.value = finder.castView(view, R.id.save_activity_detail_value, "field 'value'");
    view = finder.findRequiredView(source, R.id.save_activity_detail_clear, "field 'close' and method 'clearInput'");
    target.close = finder.castView(view, R.id.save_activity_detail_clear, "field 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearInput(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.value = null;
    target.close = null;
  }
}
