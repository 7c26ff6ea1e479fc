/*
 * Connects LoginActivity's login and register buttons and its phone and password fields to their
 * views by id. It routes the two button clicks to attemptLogin and setRegister through
 * ButterKnife's debouncing listener, which drops a click that arrives right after another. bind
 * must run after the activity's layout is set, because every lookup requires its view to exist;
 * unbind clears the same four fields so the activity stops holding the views.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_login_login, "field 'login' and method 'attemptLogin'");
    target.login = finder.castView(view, R.id.activity_login_login, "field 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.attemptLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_login_register, "field 'register' and method 'setRegister'");
    target.register = finder.castView(view, R.id.activity_login_register, "field 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setRegister();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_login_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.activity_login_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.activity_login_pwd, "field 'pwd'");
    target.pwd = finder.castView(view, R.id.activity_login_pwd, "field 'pwd'");
  }

  /**
   * Nulls exactly the fields bind set; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.login = null;
    target.register = null;
    target.phone = null;
    target.pwd = null;
  }
}
