/*
 * Outgoing call screen: it shows the callee found by the phone extra and waits on the RxBus for
 * call-state events. When the state reaches StreamsRunning it opens the call activity with the
 * video flag and finishes. On CallEnd or Error, on the decline click or on back, it tells
 * HePhoneManager to decline and finishes. The bus subscription is dropped in finish and again, if
 * it is still live, in onDestroy.
 */
package cn.com.telnoto.hephone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.MEventSubcriber;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * 描述：去电页面（建立通话连接）
 */
public class OutgoingActivity extends BasicActivity {

    @Bind(R.id.decline)
    ImageView decline;
    @Bind(R.id.activity_outgoing_name)
    TextView name;
    @Bind(R.id.activity_outgoing_phone)
    TextView phone;
    private boolean isVideo;//true-视频；false-语音
    private CircleUser user;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        super.initLayout(R.layout.activity_outgoing);
        ButterKnife.bind(this);
        super.setTitle("去电");
        initUI();

        // The subscriber is built with the state class's name as its key, and each event's data
        // must be a JSONObject holding the call state under "state" and text under "msg".
        subscription = RxBus.getDefault()
                .toObservable(MEvent.class)
                .subscribe(new MEventSubcriber(LinphoneCall.State.class.toString()) {
                    @Override
                    public void onSuccess(MEvent event) throws JSONException {
                        JSONObject object = (JSONObject) event.getData();
                        LinphoneCall.State state = (LinphoneCall.State) object.get("state");
                        String message = object.getString("msg");
                        log.i(state + ":" + message);
                        if (state.equals(LinphoneCall.State.CallEnd) || LinphoneCall.State.Error.equals(state)) {
                            // Ending the call goes through a zero-delay timer passed through the
                            // default schedulers, so decline and finish run on the thread those
                            // schedulers deliver on rather than the one that posted the event; the
                            // empty onError drops any failure.
                            Observable.timer(0, TimeUnit.SECONDS)
                                    .compose(TransformUtils.<Long>defaultSchedulers())
                                    .subscribe(new Observer<Long>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(Long aLong) {
                                            decline();
                                        }
                                    });
                        } else if (state.equals(LinphoneCall.State.StreamsRunning)) {
                            onStreamRunning();
                        }
                    }
                });

    }

    @Override
    public void initUI() {
        Intent intent = getIntent();
        isVideo = intent.getBooleanExtra("isVideo", false);
        // isVideo defaults to false, meaning voice; the callee is the stored CircleUser whose
        // phone field equals the extra.
        user = RealmDao.getObjById(CircleUser.class, "phone", intent.getStringExtra("phone"));
        name.setText(user.getName());
        phone.setText(user.getPhone());
    }

    @OnClick(R.id.decline)
    public void onDecline() {
        decline();
    }

    private void decline() {
        HePhoneManager.getDefaultInstance().decline();
        finish();
    }

    /**
     * Unsubscribing here stops state events from reaching a finishing screen, so a later CallEnd
     * cannot decline a second time; onDestroy's check skips the call once this is done.
     */
    @Override
    public void finish() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.finish();
    }

    private void onStreamRunning() {
        HePhoneManager.getDefaultInstance().startCallActivity(this, isVideo);
        finish();
    }


    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        decline();
        super.onBackPressed();
    }
}
