/*
 * Registration screen: it keeps a draft of name, password, repeated password and phone in a stored
 * LoginEntity, restored on resume and saved on stop. The code button checks the phone, starts a
 * 60-second countdown on itself and asks the server for an SMS code, keeping the smsId it returns.
 * The register button checks the fields and posts them with the MD5-hashed password, that smsId
 * and the typed code. On success it saves the phone and password into the User and opens
 * MainActivity, and onDestroy cancels both requests if they are still running.
 */
package cn.com.telnoto.hephone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.LoginEntity;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.CountDownUtil;
import cn.com.telnoto.util.HttpResultSubscriber;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class RegisterActivity extends AppCompatActivity {

    @Bind(R.id.register_user_id)
    EditText name;
    @Bind(R.id.register_user_pwd)
    EditText pwd;
    @Bind(R.id.register_user_pwd_re)
    EditText pwdRe;
    @Bind(R.id.register_user_phone)
    EditText phone;
    @Bind(R.id.register_verification_code)
    EditText code;
    @Bind(R.id.register_button_user_phone)
    Button getVerCode;
    @Bind(R.id.register_button_regist)
    Button commit;
    /**
     * Replaced on each onResume by the stored draft with id "0" or by getEmptyLoginInfo, before
     * onStop writes the fields into it.
     */
    private LoginEntity entity = LoginEntity.getLoginEntity().getCopy();
    private Subscription registerSubscription;
    private Subscription smsSubscription;
    /**
     * Stays 0 until a code reply arrives; register sends whatever value it holds, and each new
     * reply overwrites it.
     */
    private int smsId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
    }

    private void updateView() {
        entity = RealmDao.getObjById(LoginEntity.class, "0");
        if (entity != null) {
            name.setText(entity.getName());
            pwd.setText(entity.getPwd());
            pwdRe.setText(entity.getPwdRe());
            phone.setText(entity.getPhone());
        } else {
            entity = LoginEntity.getEmptyLoginInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }


    /**
     * Saving on stop lets the draft survive leaving for another app or screen; the code field is
     * not part of the draft.
     */
    @Override
    protected void onStop() {
        entity.setName(name.getText().toString());
        entity.setPwd(pwd.getText().toString());
        entity.setPwdRe(pwdRe.getText().toString());
        entity.setPhone(phone.getText().toString());
        log.i(entity.toString());
        RealmDao.updateObj(entity);
        super.onStop();
    }

    @OnClick(R.id.register_button_user_phone)
    public void getVerCode(View v) {
        String phoneNum = phone.getText().toString();
        if (phoneNum.isEmpty() || !StringUtil.isPhone(phoneNum)) {
            T.showShort(this, "手机号格式不正确！");
            return;
        }
        // The countdown starts as soon as the number passes, before the SMS request and whatever
        // its outcome.
        startCountDownButton(v);
        getSmsCode(phoneNum);
    }

    /**
     * 开始倒计时验证
     */
    private void startCountDownButton(View v) {
        // 60000 ms in 1000 ms steps gives about 60 one-second ticks; the clicked view is handed
        // over as the Button to update.
        CountDownUtil mCountDownTimerUtils = new CountDownUtil((Button) v, 60000, 1000);
        mCountDownTimerUtils.start();
    }


    private void getSmsCode(String phoneNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        params.put("reason", "regist");
        // Each tap replaces smsSubscription, so onDestroy can cancel only the latest request.
        smsSubscription = ServerAPIFactory.getInstance().createService(ServerAPI.class).getSmsCode(Request.getBody("getSmsCode", params))
                .compose(TransformUtils.<JSONObject>defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onSuccess(JSONObject res) throws Exception {
                        smsId = res.getInt("smsId");
                        log.i(res.toString());
                    }
                });
    }

    @OnClick(R.id.register_button_regist)
    public void register(View v) {
        final String uName = name.getText().toString();
        final String uPwd = pwd.getText().toString();
        String uRPwd = pwdRe.getText().toString();
        String uCode = code.getText().toString();
        final String uPhone = phone.getText().toString();
        // Checks run in this order and stop at the first failure; a field of only spaces counts as
        // empty, yet the untrimmed text is what gets sent.
        if (uName.trim().equals("")) {
            T.showShort(this, "请填写用户名");
            return;
        }
        if (uPwd.trim().equals("")) {
            T.showShort(this, "请填写密码");
            return;
        }
        if (uRPwd.trim().equals("")) {
            T.showShort(this, "重复密码不能为空");
            return;
        }
        // Compared without trimming, so "abc" and "abc " do not match.
        if (!uRPwd.equals(uPwd)) {
            T.showShort(this, "两次密码不一致");
            return;
        }
        if (uCode.trim().equals("")) {
            T.showShort(this, "验证码不能为空");
            return;
        }
        if (uPhone.trim().equals("")) {
            T.showShort(this, "手机不能为空");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userName", uName);
        params.put("nickName", uName);
        params.put("phoneNum", uPhone);
        params.put("password", StringUtil.encodeMD5(uPwd));

        params.put("smsId", smsId);
        params.put("smsCode", uCode);
        registerSubscription = ServerAPIFactory.getInstance().createService(ServerAPI.class).register(Request.getBody("regist", params))
                .compose(TransformUtils.<JSONObject>defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onSuccess(JSONObject res) throws Exception {
                        log.i(res);
                        // The User copy gets the phone that was sent and is written through
                        // RealmDao rather than User.update.
                        User user = User.getUser().getCopy();
                        user.setPhoneNum(uPhone);
                        user.setPwd(pwd.getText().toString());
                        RealmDao.updateObj(user);
                        startMainActivity();
                    }

                    @Override
                    public void _onError(Throwable e) {
                        log.i(e.getMessage());
                        T.showShort(RegisterActivity.this, e.getMessage());
                    }
                });
    }

    private void startMainActivity() {
        Class<? extends Activity> classToStart = MainActivity.class;
        // The incoming intent's data URI is passed on to MainActivity, and this screen is not
        // finished.
        startActivity(new Intent().setClass(this, classToStart).setData(this.getIntent().getData()));
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        if (smsSubscription != null && !smsSubscription.isUnsubscribed()) {
            smsSubscription.unsubscribe();
        }
        if (registerSubscription != null && !registerSubscription.isUnsubscribed()) {
            registerSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
