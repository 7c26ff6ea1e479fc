/*
 * Binds RegisterActivity's five text fields and its two buttons to their views by id. Debounced
 * clicks on the verification-code button go to getVerCode and those on the register button go to
 * register, each with the clicked view passed along; unbind nulls all seven fields. The layout
 * must be set before bind, since every view is required.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_user_id, "field 'name'");
    target.name = finder.castView(view, R.id.register_user_id, "field 'name'");
    view = finder.findRequiredView(source, R.id.register_user_pwd, "field 'pwd'");
    target.pwd = finder.castView(view, R.id.register_user_pwd, "field 'pwd'");
    view = finder.findRequiredView(source, R.id.register_user_pwd_re, "field 'pwdRe'");
    target.pwdRe = finder.castView(view, R.id.register_user_pwd_re, "field 'pwdRe'");
    view = finder.findRequiredView(source, R.id.register_user_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.register_user_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.register_verification_code, "field 'code'");
    target.code = finder.castView(view, R.id.register_verification_code, "field 'code'");
    view = finder.findRequiredView(source, R.id.register_button_user_phone, "field 'getVerCode' and method 'getVerCode'");
    target.getVerCode = finder.castView(view, R.id.register_button_user_phone, "field 'getVerCode'");
    // getVerCode receives p0, the button itself, and casts it to Button to run its countdown on
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getVerCode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.register_button_regist, "field 'commit' and method 'register'");
    target.commit = finder.castView(view, R.id.register_button_regist, "field 'commit'");
    // register gets the clicked view but reads its inputs from the bound fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.register(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; both buttons keep their click listeners.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.pwd = null;
    target.pwdRe = null;
    target.phone = null;
    target.code = null;
    target.getVerCode = null;
    target.commit = null;
  }
}
