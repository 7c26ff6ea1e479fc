/*
 * Butter Knife binder for MsgAdapter.ViewHolder. bind finds the two bubble containers and their
 * two text views and casts them into the holder fields, and unbind nulls all four. The container
 * ids come from the support design R class imported here, while the text ids come from the app's
 * own R. The row layout must define ids matching both.
 */
package cn.com.telnoto.adapter;

import android.support.design.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MsgAdapter$ViewHolder$$ViewBinder<T extends MsgAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view = finder.findRequiredView(source, cn.com.telnoto.hephone.R.id.left_text, "field 'leftText'");
    target.leftText = finder.castView(view, cn.com.telnoto.hephone.R.id.left_text, "field 'leftText'");
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view = finder.findRequiredView(source, cn.com.telnoto.hephone.R.id.right_text, "field 'rightText'");
    target.rightText = finder.castView(view, cn.com.telnoto.hephone.R.id.right_text, "field 'rightText'");
  }

  @Override public void unbind(T target) {
    target.left = null;
    target.leftText = null;
    target.right = null;
    target.rightText = null;
  }
}
