/*
 * Butter Knife binder for RecordAdapter.ViewHolder. bind finds the phone, name, date and state
 * text views and the type image by resource id and casts each into its holder field. unbind sets
 * all five back to null. findRequiredView throws, naming the field, if the row layout lacks any of
 * these ids.
 */
package cn.com.telnoto.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;

public class RecordAdapter$ViewHolder$$ViewBinder<T extends RecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.record_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.record_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.record_name, "field 'name'");
    target.name = finder.castView(view, R.id.record_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.record_date, "field 'date'");
    target.date = finder.castView(view, R.id.record_date, "field 'date'");
    view = finder.findRequiredView(source, R.id.record_state, "field 'state'");
    target.state = finder.castView(view, R.id.record_state, "field 'state'");
    view = finder.findRequiredView(source, R.id.record_type_img, "field 'typeImg'");
    target.typeImg = finder.castView(view, R.id.record_type_img, "field 'typeImg'");
  }

  @Override public void unbind(T target) {
    target.phone = null;
    target.name = null;
    target.date = null;
    target.state = null;
    target.typeImg = null;
  }
}
