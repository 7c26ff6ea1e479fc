/*
 * Binds MainActivity's listView and sideBar to their layout ids, failing if either is absent, and
 * nulls both again on unbind.
 */
package cn.com.telnoto.hephone;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends cn.com.telnoto.hephone.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_main_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.activity_main_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.activity_main_sidebar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.activity_main_sidebar, "field 'sideBar'");
  }

  /**
   * Must mirror bind so that no view outlives the activity through its fields.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.sideBar = null;
  }
}
