/*
 * Binds RemoteActivity's signal image: bind finds the view with that id in source, failing if it
 * is absent, and casts it into imageSignal; unbind sets the field back to null.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class RemoteActivity$$ViewBinder<T extends RemoteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_remote_imageSignal, "field 'imageSignal'");
    target.imageSignal = finder.castView(view, R.id.activity_remote_imageSignal, "field 'imageSignal'");
  }

  @Override public void unbind(T target) {
    target.imageSignal = null;
  }
}
