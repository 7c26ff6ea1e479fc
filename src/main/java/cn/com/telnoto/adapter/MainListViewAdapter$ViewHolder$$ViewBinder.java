/*
 * Butter Knife binder for MainListViewAdapter.ViewHolder. bind looks up each of the nine views by
 * resource id in the source and casts it into the holder field of the same name. unbind sets those
 * nine fields back to null. The holder's constructor reaches bind through ButterKnife.bind, so
 * every field is set before init uses it.
 */
package cn.com.telnoto.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;

public class MainListViewAdapter$ViewHolder$$ViewBinder<T extends MainListViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the source, and the quoted field
   * description goes into its message. So a layout without one of these ids fails while binding,
   * not later with a null field. castView casts to the field's declared type, for example
   * LinearLayout for titleContainer.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_detail_title_container, "field 'titleContainer'");
    target.titleContainer = finder.castView(view, R.id.main_detail_title_container, "field 'titleContainer'");
    view = finder.findRequiredView(source, R.id.main_detail_title, "field 'title'");
    target.title = finder.castView(view, R.id.main_detail_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.main_detail_user_container, "field 'userContainer'");
    target.userContainer = finder.castView(view, R.id.main_detail_user_container, "field 'userContainer'");
    view = finder.findRequiredView(source, R.id.main_detail_account_name, "field 'name'");
    target.name = finder.castView(view, R.id.main_detail_account_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.main_detail_account_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.main_detail_account_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.main_detail_call_img, "field 'call'");
    target.call = finder.castView(view, R.id.main_detail_call_img, "field 'call'");
    view = finder.findRequiredView(source, R.id.main_detail_account_img, "field 'userType'");
    target.userType = finder.castView(view, R.id.main_detail_account_img, "field 'userType'");
    view = finder.findRequiredView(source, R.id.main_detail_chat_red_point, "field 'redPoint'");
    target.redPoint = finder.castView(view, R.id.main_detail_chat_red_point, "field 'redPoint'");
    view = finder.findRequiredView(source, R.id.main_detail_action_container, "field 'callAction'");
    target.callAction = finder.castView(view, R.id.main_detail_action_container, "field 'callAction'");
  }

  /**
   * Clears the nine fields that bind set; the holder must not touch its views after this.
   */
  @Override public void unbind(T target) {
    target.titleContainer = null;
    target.title = null;
    target.userContainer = null;
    target.name = null;
    target.phone = null;
    target.call = null;
    target.userType = null;
    target.redPoint = null;
    target.callAction = null;
  }
}
