/*
 * Binds JoinCycleFragment's box id and invite code inputs and its submit button, and sends
 * debounced button clicks to submit(); unbind nulls all three fields.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.telnoto.hephone.R;

public class JoinCycleFragment$$ViewBinder<T extends JoinCycleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_join_box_id, "field 'boxId'");
    target.boxId = finder.castView(view, R.id.fragment_join_box_id, "field 'boxId'");
    view = finder.findRequiredView(source, R.id.fragment_join_invite_code, "field 'inviteCode'");
    target.inviteCode = finder.castView(view, R.id.fragment_join_invite_code, "field 'inviteCode'");
    view = finder.findRequiredView(source, R.id.fragment_joing_submit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.fragment_joing_submit, "field 'submit'");
    // Because of the debouncing, only the first of two quick taps calls submit(); a later tap
    // calls it again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  /**
   * After this runs, the fragment's view fields are null, so any later code that touches them
   * needs the view bound again first.
   */
  @Override public void unbind(T target) {
    target.boxId = null;
    target.inviteCode = null;
    target.submit = null;
  }
}
