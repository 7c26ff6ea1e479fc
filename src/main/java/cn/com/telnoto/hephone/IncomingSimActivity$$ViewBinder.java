/*
 * Connects an IncomingSimActivity to its layout. bind looks up the name and phone text views and
 * the accept and decline images by id and stores them in the activity's fields. It also routes
 * clicks on the accept and decline views to the activity methods of the same names, through
 * debouncing click listeners. unbind only clears the four fields.
 */
package cn.com.telnoto.hephone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class IncomingSimActivity$$ViewBinder<T extends IncomingSimActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from source, so
    // every one of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.activity_incoming_name, "field 'name'");
    target.name = finder.castView(view, R.id.activity_incoming_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.activity_incoming_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.activity_incoming_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.accept, "field 'accept' and method 'accept'");
    target.accept = finder.castView(view, R.id.accept, "field 'accept'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.accept();
      }
    });
    view = finder.findRequiredView(source, R.id.decline, "field 'decline' and method 'decline'");
    target.decline = finder.castView(view, R.id.decline, "field 'decline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.decline();
      }
    });
  }

  /**
   * Only the field references are dropped; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.phone = null;
    target.accept = null;
    target.decline = null;
  }
}
