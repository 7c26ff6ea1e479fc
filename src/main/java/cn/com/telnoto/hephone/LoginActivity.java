/*
 * Login screen: it pre-fills the stored phone number, checks the phone and password fields, saves
 * them into the stored User with the password MD5-hashed, and posts a login request through
 * ServerAPI. A successful reply adds the session, SIP account and user name to the same User and
 * opens MainActivity. A failed reply shows a message and, unless the server could not be reached,
 * clears the saved password.
 */
package cn.com.telnoto.hephone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.HttpResultSubscriber;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import java.net.ConnectException;

import org.json.JSONObject;

import rx.Subscription;

public class LoginActivity extends AppCompatActivity {

    @Bind(R.id.activity_login_register)
    Button register;
    @Bind(R.id.activity_login_phone)
    EditText phone;
    @Bind(R.id.activity_login_pwd)
    EditText pwd;
    @Bind(R.id.activity_login_login)
    Button login;

    /**
     * Set only while a login request is running in attemptLogin; both callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private Subscription loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        log.i("on resume");
        // Runs on every return to this screen, so the field shows the last saved phone number,
        // which the error path below also rewrites.
        User user=User.getUser().getCopy();
        phone.setText(user.getPhoneNum());

    }

    @Override
    protected void onStop() {
        super.onStop();
        log.i("on stop");
    }

    @Override
    public void onBackPressed() {
        GlobalApp.onBackPress(this);
    }

    @OnClick(R.id.activity_login_login)
    public void attemptLogin() {
        String username = phone.getText().toString();
        String password = pwd.getText().toString();

        // Phone is checked before password, so with both empty only the phone prompt shows.
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, "请输入用户手机号！");
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(this, "请输入密码！");
        } else {
            // The User is updated before the request goes out; the request body is built from the
            // name "login" alone and takes no field from this method.
            final User user = User.getUser().getCopy();
            user.setPhoneNum(phone.getText().toString());
            user.setPwd(StringUtil.encodeMD5(pwd.getText().toString()));
            User.update(user);
            progressDialog = ProgressDialog.show(this, "请稍等...", "正在登录...", true);
            // defaultSchedulers sets the threads the request and its callbacks use; the
            // Subscription is kept so onDestroy can cancel it.
            loginSubscription = ServerAPIFactory.getInstance().createService(ServerAPI.class).login(Request.getBody("login"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new HttpResultSubscriber() {
                        @Override
                        public void onSuccess(JSONObject res) throws Exception {
                            progressDialog.dismiss();
                            log.i(res.toString());
                            // org.json getString throws JSONException when a key is absent, so a
                            // reply missing any of these keys stops here, and neither User.update
                            // nor onSuccessLogin runs.
                            user.setSession(res.getString("session"));
                            user.setSipAddress(res.getString("sipAccount"));
                            user.setName(res.getString("userName"));
                            User.update(user);
                            onSuccessLogin();
                        }

                        @Override
                        public void _onError(Throwable e) {
                            progressDialog.dismiss();
                            String errMsg = e.getMessage();
                            // A ConnectException means the server was not reached, so the stored
                            // credentials stay as they are; any other failure keeps the phone now
                            // in the field, empties the saved password and shows the error's own
                            // message.
                            if (e instanceof ConnectException) {
                                errMsg = "连接服务器失败.";
                            } else {
                                user.setPhoneNum(phone.getText().toString());
                                user.setPwd("");
                                User.update(user);
                            }
                            T.showShort(LoginActivity.this, errMsg);
                        }
                    });
        }
    }

    /**
     * This activity is not finished when MainActivity starts.
     */
    private void onSuccessLogin() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.activity_login_register)
    public void setRegister() {
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        // A login still under way ends with the screen, and its dialog goes with it.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
