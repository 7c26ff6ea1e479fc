/*
 * Binds OutgoingActivity's caller name and phone text views and its decline image to their views
 * by id, and sends debounced clicks on the decline image to onDecline. unbind clears the three
 * fields again.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class OutgoingActivity$$ViewBinder<T extends OutgoingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_outgoing_name, "field 'name'");
    target.name = finder.castView(view, R.id.activity_outgoing_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.activity_outgoing_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.activity_outgoing_phone, "field 'phone'");
    // Each findRequiredView call reassigns view, so the listener below attaches to the decline
    // image.
    view = finder.findRequiredView(source, R.id.decline, "field 'decline' and method 'onDecline'");
    target.decline = finder.castView(view, R.id.decline, "field 'decline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDecline();
      }
    });
  }

  /**
   * Clears only the fields; the click listener stays on the decline view.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.phone = null;
    target.decline = null;
  }
}
