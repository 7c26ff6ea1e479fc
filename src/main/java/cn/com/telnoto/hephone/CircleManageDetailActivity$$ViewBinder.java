/*
 * Wires CircleManageDetailActivity's view fields to layout ids and hooks the clickable rows to its
 * modifyPhone handler. bind looks up each id in the given source, casts it to the field's type and
 * assigns it. unbind nulls the same eleven fields so the activity no longer holds its views.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CircleManageDetailActivity$$ViewBinder<T extends CircleManageDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every binding here is mandatory.
    view = finder.findRequiredView(source, R.id.container_id_value, "field 'circleId'");
    target.circleId = finder.castView(view, R.id.container_id_value, "field 'circleId'");
    view = finder.findRequiredView(source, R.id.circle_detail_phone1, "field 'phone1Container' and method 'modifyPhone'");
    target.phone1Container = finder.castView(view, R.id.circle_detail_phone1, "field 'phone1Container'");
    // DebouncingOnClickListener drops taps that come right after a handled one, so a quick double
    // tap calls modifyPhone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyPhone(p0);
      }
    });
    // The second and third phone rows follow the same pattern: field assignment, then a click
    // handler that passes on the tapped view.
    view = finder.findRequiredView(source, R.id.circle_detail_phone2, "field 'phone2Container' and method 'modifyPhone'");
    target.phone2Container = finder.castView(view, R.id.circle_detail_phone2, "field 'phone2Container'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyPhone(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.circle_detail_phone3, "field 'phone3Container' and method 'modifyPhone'");
    target.phone3Container = finder.castView(view, R.id.circle_detail_phone3, "field 'phone3Container'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyPhone(p0);
      }
    });
    // The invite and name rows also go to modifyPhone, so that handler must tell the rows apart by
    // the view it receives.
    view = finder.findRequiredView(source, R.id.circle_detail_invite_code, "field 'inviteContainer' and method 'modifyPhone'");
    target.inviteContainer = finder.castView(view, R.id.circle_detail_invite_code, "field 'inviteContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyPhone(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.circle_detail_name, "field 'circleNameContainer' and method 'modifyPhone'");
    target.circleNameContainer = finder.castView(view, R.id.circle_detail_name, "field 'circleNameContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyPhone(p0);
      }
    });
    // The remaining fields are value text views with no click handling.
    view = finder.findRequiredView(source, R.id.container_name_value, "field 'circleName'");
    target.circleName = finder.castView(view, R.id.container_name_value, "field 'circleName'");
    view = finder.findRequiredView(source, R.id.container_phone1_value, "field 'phone1'");
    target.phone1 = finder.castView(view, R.id.container_phone1_value, "field 'phone1'");
    view = finder.findRequiredView(source, R.id.container_phone2_value, "field 'phone2'");
    target.phone2 = finder.castView(view, R.id.container_phone2_value, "field 'phone2'");
    view = finder.findRequiredView(source, R.id.container_phone3_value, "field 'phone3'");
    target.phone3 = finder.castView(view, R.id.container_phone3_value, "field 'phone3'");
    view = finder.findRequiredView(source, R.id.container_invite_value, "field 'invite'");
    target.invite = finder.castView(view, R.id.container_invite_value, "field 'invite'");
  }

  /**
   * Clears exactly the fields bind set; any view added to bind needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.circleId = null;
    target.phone1Container = null;
    target.phone2Container = null;
    target.phone3Container = null;
    target.inviteContainer = null;
    target.circleNameContainer = null;
    target.circleName = null;
    target.phone1 = null;
    target.phone2 = null;
    target.phone3 = null;
    target.invite = null;
  }
}
