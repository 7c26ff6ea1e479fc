/*
 * Shows one circle's id, name, three contact phones and invite code, and opens
 * SaveCircleDetailActivity to edit whichever row is tapped. On create it fetches the box config
 * from the server, writes its three contact numbers into the stored Circle, starts building the
 * RemoteControl sender, then redraws from storage with updateUI. A second subscription listens on
 * RxBus for a setBoxConfig MEvent, uploads the stored circle's numbers, name, id and invite code,
 * and on success redraws and sends a refresh through the sender. Both subscriptions are released
 * in finish and again in onDestroy.
 */
package cn.com.telnoto.hephone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.HttpResultFuncMap;
import cn.com.telnoto.util.HttpResultSubscriber;
import cn.com.telnoto.util.Info;
import cn.com.telnoto.util.ProtocolBonjour;
import cn.com.telnoto.util.RemoteControl;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CircleManageDetailActivity extends BasicActivity {

    @Bind(R.id.container_id_value)
    TextView circleId;
    @Bind(R.id.circle_detail_phone1)
    RelativeLayout phone1Container;
    @Bind(R.id.circle_detail_phone2)
    RelativeLayout phone2Container;
    @Bind(R.id.circle_detail_phone3)
    RelativeLayout phone3Container;
    @Bind(R.id.circle_detail_invite_code)
    RelativeLayout inviteContainer;
    @Bind(R.id.circle_detail_name)
    RelativeLayout circleNameContainer;

    @Bind(R.id.container_name_value)
    TextView circleName;
    @Bind(R.id.container_phone1_value)
    TextView phone1;
    @Bind(R.id.container_phone2_value)
    TextView phone2;
    @Bind(R.id.container_phone3_value)
    TextView phone3;
    @Bind(R.id.container_invite_value)
    TextView invite;

    /**
     * Box id read from the intent extra "id"; every load, save and upload is keyed by it.
     */
    String circleID;

    /**
     * Circle on screen; the config load, the upload and updateUI each reassign it, updateUI with a
     * copy of the stored one.
     */
    Circle circle;

    private Subscription eventSubscription;
    private Subscription subscription;

    /**
     * Built by initSender once the config load has filled circle; the upload success handler sends
     * refresh through it.
     */
    private RemoteControl sender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        initLayout(R.layout.activity_circle_manage_detail);

        ButterKnife.bind(this);

        circleID = intent.getStringExtra("id");

        //获取圈子配置的联系人电话号码
        Map<String, Object> params = new HashMap<>();
        params.put("boxId", circleID);

        // The server's contact numbers go into circle before it is saved, so the detail shows and
        // later uploads what the box holds.
        subscription = ServerAPIFactory.getInstance().createService(ServerAPI.class)
                .getBoxConfig(Request.getBody("getBoxConfig", params))
                .compose(TransformUtils.defaultSchedulers())
                .map(new HttpResultFuncMap<String>() {
                    @Override
                    public String onSuccess(JSONObject res) throws Exception {
                        // getString throws if a key is missing, which routes the chain to the
                        // error handler below.
                        JSONObject boxConfig = res.getJSONObject("configString");
                        log.i("box config \n" + boxConfig);

                        // A JSON null reads back from getString as the text "null", so each of
                        // these checks turns it into a Java null before it is saved.
                        String phone1 = null;
                        if (!boxConfig.getString("key01Nbr").equals("null")) {
                            phone1 = boxConfig.getString("key01Nbr");
                        }

                        String phone2 = null;
                        if (!boxConfig.getString("key02Nbr").equals("null")) {
                            phone2 = boxConfig.getString("key02Nbr");
                        }

                        String phone3 = null;
                        if (!boxConfig.getString("key03Nbr").equals("null")) {
                            phone3 = boxConfig.getString("key03Nbr");
                        }

                        // Loaded here only when circle is still unset; this path uses the util
                        // RealmDao's getById, while the upload rereads through the Dao package's
                        // getObjById.
                        if (circle == null) {
                            circle = cn.com.telnoto.util.RealmDao.getById(Circle.class, circleID);
                        }
                        circle.setPhone1(phone1);
                        circle.setPhone2(phone2);
                        circle.setPhone3(phone3);
                        cn.com.telnoto.util.RealmDao.save(circle);
                        // Sender setup reads circle, so it runs after the save; it is started
                        // through its own Observable and not awaited before returning.
                        initViewAndSender();
                        return "su";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        updateUI();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A refusal or a failed reply shows its message over the stored circle.
                        T.showByRxBus(CircleManageDetailActivity.this, e.getMessage());
                        updateUI();
                    }
                });
        eventSubscription = RxBus.getDefault().toObservable(MEvent.class)
                .map(new Func1<MEvent, String>() {
                    @Override
                    public String call(MEvent mEvent) {
                        // Any other command maps to null, so only setBoxConfig events are meant to
                        // lead to an upload.
                        if (mEvent.getCmd().equals("setBoxConfig")) {
                            return "update";
                        } else return null;
                    }
                })
                .compose(TransformUtils.all_io())
                .flatMap(new Func1<String, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(String s) {
                        if (s != null) {
                            Map<String, Object> params = new HashMap<>();

                            Map<String, Object> configString = new HashMap<>();

                            // Reread from storage so the upload carries what the edit screen
                            // saved, not the copy shown here.
                            circle = RealmDao.getObjById(Circle.class, circleID);
                            configString.put("key01Nbr", circle.getPhone1());
                            configString.put("key02Nbr", circle.getPhone2());
                            configString.put("key03Nbr", circle.getPhone3());

                            // The three numbers travel nested under configString, the same key the
                            // config load reads them from.
                            params.put("configString", configString);

                            params.put("boxName", circle.getName());
                            params.put("boxId", circle.getId());
                            params.put("inviteCode", circle.getInviteCode());

                            return ServerAPIFactory.getInstance().createService(ServerAPI.class)
                                    .setBoxConfig(Request.getBody("setBoxConfig", params));

                        } else return null;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onSuccess(JSONObject res) throws Exception {
                        log.i(res);
                        updateUI();
                        // Uses the sender that initSender built after the config load.
                        sender.send("refresh", "1");
                        T.showByRxBus(CircleManageDetailActivity.this, res.getString("message"));

                    }

                    @Override
                    public void _onError(Throwable e) {
                        super._onError(e);
                        T.showByRxBus(CircleManageDetailActivity.this, e.getMessage());
                    }
                });
    }

    /**
     * Redraws every field from the stored circle and keeps a copy of it in circle for later reads.
     */
    public void updateUI() {
        circle = Circle.getCircleById(circleID).copy();
        circleId.setText(circleID);
        // An unset name is the text "null" and shows as blank. getName() is called without a null
        // check, while an unset phone is checked first.
        circleName.setText(circle.getName().equals("null")?"":circle.getName());
        // contains, not equals: a value such as "null" or any number containing that text shows
        // blank, as does a Java null.
        String sphone1 = circle.getPhone1() == null || circle.getPhone1().contains("null")?"":circle.getPhone1();
        String sphone2 = circle.getPhone2() == null || circle.getPhone2().contains("null")?"":circle.getPhone2();
        String sphone3 = circle.getPhone3() == null || circle.getPhone3().contains("null")?"":circle.getPhone3();
        phone1.setText(sphone1);
        phone2.setText(sphone2);
        phone3.setText(sphone3);
        // The invite code is shown as stored, with no null or "null" filtering.
        invite.setText(circle.getInviteCode());
    }

    /**
     * One handler for all five rows; it opens the edit screen with the row's label and current
     * text.
     */
    @OnClick({R.id.circle_detail_name, R.id.circle_detail_phone1, R.id.circle_detail_phone2, R.id.circle_detail_phone3, R.id.circle_detail_invite_code})
    public void modifyPhone(View v) {
        String detailType = "";
        String detailText = "";

        Intent intent = new Intent(this, SaveCircleDetailActivity.class);
        // circleID, not circle, which is set only after the first load has finished: a click may
        // come before it.
        intent.putExtra("id", circleID);

        // Each row sends a Chinese label (contact 1 to 3, invite code, circle name) plus the text
        // it now shows; a view matching no row leaves both extras empty.
        if (v.getId() == phone1Container.getId()) {
            detailType = "联系人1";
            detailText = phone1.getText().toString();
        } else if (v.getId() == phone2Container.getId()) {
            detailType = "联系人2";
            detailText = phone2.getText().toString();
        } else if (v.getId() == phone3Container.getId()) {
            detailType = "联系人3";
            detailText = phone3.getText().toString();
        } else if (v.getId() == inviteContainer.getId()) {
            detailType = "邀请码";
            detailText = invite.getText().toString();
        }else if(v.getId()==circleNameContainer.getId()){
            detailType = "圈子名称";
            detailText = circleName.getText().toString();
        }

        intent.putExtra("saveDetailType", detailType);
        intent.putExtra("saveDetailText", detailText);

        startActivity(intent);
    }

    /**
     * Left empty; the views are filled by updateUI after the config load or its failure.
     */
    @Override
    public void initUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Info.unsetupOn in onPause so the setup is active only while the screen is in
        // front.
        Info.setupOn(this);
    }

    /**
     * Wraps initSender in an Observable composed with TransformUtils.all_io(), so it runs on
     * whatever scheduler that transformer sets rather than inline in the caller.
     */
    final void initViewAndSender() {
        Observable.just("").compose(TransformUtils.all_io())
                .subscribe((s) -> {
                    initSender();
                });
    }

    private void initSender() {

        // The sender is keyed by the circle's iot value and uses ProtocolBonjour; circle must
        // already be set when this runs.
        sender = new RemoteControl(circle.getIot(), new ProtocolBonjour(), new RemoteControl.State() {
            @Override
            public void stateChange(int state) {
                // State changes are only logged, with the log call scheduled on the main thread.
                Observable.just(state).subscribeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    log.i(integer);
                });

            }
        });
        // Example: an iot of "box7" gives the sender name "R_box7".
        sender.initSender("R_" + circle.getIot());
    }

    @Override
    public void onPause() {
        super.onPause();
        Info.unsetupOn(this);
    }

    @Override
    public void finish() {
        // Stopping both subscriptions here ends callbacks as soon as the screen closes; the
        // isUnsubscribed checks let onDestroy repeat this without effect.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Views are released only after both subscriptions are stopped, so neither handler runs
        // against unbound views.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
