/*
 * Binds the two video surfaces of VideoFragment from its inflated layout. bind looks each view up
 * by id, failing when it is absent, and casts it into the target's field. unbind sets both fields
 * back to null.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.remote_surface, "field 'remoteSurface'");
    target.remoteSurface = finder.castView(view, R.id.remote_surface, "field 'remoteSurface'");
    view = finder.findRequiredView(source, R.id.local_surface, "field 'localSurface'");
    target.localSurface = finder.castView(view, R.id.local_surface, "field 'localSurface'");
  }

  @Override public void unbind(T target) {
    target.remoteSurface = null;
    target.localSurface = null;
  }
}
