/*
 * Binds MyCycleFragment's expandable list, invite button and invite code label. Clicks on the
 * button go through a debounced listener to getInviteCode, long presses on the label go to
 * clipInviteCode, and unbind nulls all three fields.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.telnoto.hephone.R;

public class MyCycleFragment$$ViewBinder<T extends MyCycleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_invite_list_item_container, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_invite_list_item_container, "field 'listView'");
    view = finder.findRequiredView(source, R.id.fragment_invite_button_get_invite, "field 'getInviteButton' and method 'getInviteCode'");
    target.getInviteButton = finder.castView(view, R.id.fragment_invite_button_get_invite, "field 'getInviteButton'");
    // Quick repeated taps are reduced to the first one before getInviteCode runs, though a repeat
    // would only rewrite the same label text.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getInviteCode();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_invite_textview_invitecode, "field 'inviteCode' and method 'clipInviteCode'");
    target.inviteCode = finder.castView(view, R.id.fragment_invite_textview_invitecode, "field 'inviteCode'");
    // The boolean from clipInviteCode is passed back to the framework.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.clipInviteCode();
      }
    });
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.getInviteButton = null;
    target.inviteCode = null;
  }
}
