/*
 * Looks up AudioFragment's name and phone text views and its clock view by id in source, and casts
 * each into its field. findRequiredView fails on a missing id, naming the field in its message.
 * unbind sets all three fields back to null.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;
import cn.com.telnoto.hephone.mview.ClockView;

public class AudioFragment$$ViewBinder<T extends AudioFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_audio_user_name, "field 'name'");
    target.name = finder.castView(view, R.id.fragment_audio_user_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.fragment_audio_user_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.fragment_audio_user_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.fragment_audio_clock, "field 'clockView'");
    target.clockView = finder.castView(view, R.id.fragment_audio_clock, "field 'clockView'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.phone = null;
    target.clockView = null;
  }
}
