/*
 * Finds the phone text view, the tab strip and the pager in the given source, casts each one and
 * assigns it to the matching field of ConnectorActivity. unbind sets those three fields back to
 * null so the activity no longer holds the views.
 */
package cn.com.telnoto.hephone;

import android.view.View;

import butterknife.ButterKnife;

public class ConnectorActivity$$ViewBinder<T extends cn.com.telnoto.hephone.ConnectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.connector_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.connector_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.tab_container, "field 'tabContainer'");
    target.tabContainer = finder.castView(view, R.id.tab_container, "field 'tabContainer'");
    view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp, "field 'vp'");
  }

  @Override
  public void unbind(T target) {
    target.phone = null;
    target.tabContainer = null;
    target.vp = null;
  }
}
