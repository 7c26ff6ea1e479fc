/*
 * Looks up the circles RecyclerView by id in source and casts it into recyclerView; a missing id
 * makes findRequiredView fail, naming the field. unbind sets the field back to null.
 */
package cn.com.telnoto.hephone.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;

public class CycleManageFragment$$ViewBinder<T extends CycleManageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_cycle_manage_cycles_container, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_cycle_manage_cycles_container, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
