/*
 * Wraps one Linphone core for SIP calling and chat: it creates and tunes the core, drives it from
 * a 50 ms timer, registers the account, places and answers audio or video calls, switches media
 * during a call, and sends and receives text. The core sits in a static field shared by all
 * instances, so every method here needs startLibLinphone to have run first; the constructor does
 * that. Core callbacks arrive in callState and messageReceived. They write call records and chat
 * rooms through Realm and broadcast states and events on RxBus, which the screens consume.
 */
package cn.com.telnoto.util.Linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceView;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.ChatRoom;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.entity.HeMsg;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.CallActivity;
import cn.com.telnoto.hephone.HuaweiPushRevicer;
import cn.com.telnoto.hephone.IncomingActivity;
import cn.com.telnoto.hephone.MainActivity;
import cn.com.telnoto.util.F;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.SystemUtil;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.log;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

/**
 * Acts as the listener passed to the core at creation, so the core calls the callState,
 * messageReceived and registrationState overrides on this object.
 */
public class HePhoneManager extends LinphoneCoreListenerBase {
    /** linphone 核心入口  */
    private static LinphoneCore mLc;

    /**
     * Holds the instance that getDefaultInstance returns. Because the constructor assigns this
     * field too, a direct call to new replaces the shared instance.
     */
    private static HePhoneManager defaultInstance ;

    /**
     * Counts only the instances created through getDefaultInstance; the count is logged to spot
     * repeated initialisation.
     */
    private static int initTimes = 0;

    /**
     * Only logs registration changes; no state or event is forwarded from here.
     */
    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
        log.i(state);
    }
    /**
    定时器任务
     */
    private Timer mTimer;

    /**
     * Set by startInvite(LinphoneAddress) to the chat room of the dialled address. Read by
     * sendMsg(String) and cleared after hang-up, so single-argument messages go only to the last
     * invited peer.
     */
    private LinphoneChatRoom room =null;

    public HePhoneManager() {
        // Assigned before the core starts, so listener callbacks fired during start-up already
        // find a non-null instance.
        defaultInstance = this;
        startLibLinphone();
    }

    public static HePhoneManager getDefaultInstance() {
        if (defaultInstance == null) {
            synchronized (HePhoneManager.class) {
                if (defaultInstance == null) {
                    initTimes++;
                    defaultInstance = new HePhoneManager();
                    log.i("init hephone manager times : " + initTimes);
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Fails fast with a RuntimeException when no core exists yet, rather than returning null to
     * callers.
     */
    public static LinphoneCore getLc() {
        if(mLc == null) {
            throw new RuntimeException("mlc is null");
        }
        return mLc;
    }

    /**
     * 创建linphone核心并设置通话参数。
     * @throws LinphoneCoreException
     */
    public void initLibLinphone() throws LinphoneCoreException {
        log.i("startLibLinphone: start");
        // The core must exist before the calls below, since changeVideoSize, setStun and setCamera
        // all use mLc.
        mLc = LinphoneCoreFactory.instance()
                .createLinphoneCore(this, GlobalApp.getInstance());
        mLc.setRing(null);
        mLc.setVideoPolicy(true, true);
        mLc.muteMic(true);//用端静音
        mLc.setVideoPreset("default");//"lowest-bandwidth"
        // Limits the core to one call. In callState, a second incoming call that is not the
        // current call is then only logged, not shown.
        mLc.setMaxCalls(1);
        //设置分辨率
        changeVideoSize(GlobalApp.getVideoSize());
        setStun();

        //迭代设置编码
        for(PayloadType pt : getLc().getVideoCodecs()) {
            if(pt.getMime().equals("VP8")) {
                getLc().enablePayloadType(pt, false);
            } else if(pt.getMime().equals("H264")) {
                getLc().enablePayloadType(pt, true);
            } else {
                getLc().enablePayloadType(pt, false);
            }
        }
        mLc.enableVideo(true, true);
        setCamera(true);
    }

    /**
     * 方法描述：设置视频尺寸，会根据尺寸设置带宽限制
     * @param name  视频尺寸名称
     */
    public void changeVideoSize(String name) {
        // Sets the size on the core and then derives the matching bandwidth cap, so the two stay
        // in step on every size change.
        mLc.setPreferredVideoSizeByName(name);
        setVideoSize(name);
    }
    /**
     *
     * @param preferredVideoSize 使用分辨率
     */
    private void setVideoSize(String preferredVideoSize) {
        // Maps a size name to a cap used for both upload and download. For example, "vga" gives
        // 660 and "qcif" gives 256; any name not listed keeps the default of 512.
        int bandwidth = 512;
        //default video sizes
        if (preferredVideoSize.equals("720p")) {
            bandwidth = 1152;
        }else if (preferredVideoSize.equals("vga")) {
            bandwidth = 660;
        }else if (preferredVideoSize.equals("qvga")) {
            bandwidth = 380;
        }else if (preferredVideoSize.equals("qcif")) {
            bandwidth = 256;
        }
        setBandWidthLimit(bandwidth);
    }

    /**
     * 方法描述：设置上传/下载带宽限制
     * @param bandwidth    带宽值
     */
    private void setBandWidthLimit(int bandwidth) {
        mLc.setUploadBandwidth(bandwidth);//设置上传带宽上限
        mLc.setDownloadBandwidth(bandwidth); //设置下载带宽上限
    }

    /**
     * 方法描述：设置Stun服务器
     */
    public void setStun() {
        log.i("stun server : " + GlobalApp.getInstance().getmStunServer());
        // The STUN server comes from app settings and works with the ICE firewall policy set next
        // for NAT traversal.
        mLc.setStunServer(GlobalApp.getInstance().getmStunServer());
        mLc.setFirewallPolicy(LinphoneCore.FirewallPolicy.UseIce);
    }

    /**
     * 启动定时器，执行linphone的iterate()函数。
     */
    public void startLibLinphone() {
        // A LinphoneCoreException from core creation is only printed, in which case no timer is
        // scheduled.
        try {
            initLibLinphone();
            TimerTask task = new TimerTask() {
                int times = 0;
                boolean isReachableNet = false;

                @Override
                public void run() {
                    // Each tick is posted to the UI thread, so iterate and the core callbacks it
                    // triggers run there, not on the timer thread.
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            if (mLc != null) {
                                mLc.iterate();
                            } else {
                                log.e(new Exception("error mlc is null!"));
                            }

                            times++;
                            // At 50 ms per tick, 400 ticks make a network check about every 20
                            // seconds, after which the counter starts again.
                            if (times == 400) {
                                times = 0;
                                if (!SystemUtil.isNetworkAvailable(MainActivity.getInstance())) {
                                    if (!isReachableNet) {
                                        isReachableNet = true;
                                    }
                                }
                            }
                        }
                    });
                }
            };

            // Starts immediately with a 50 ms period. Each start creates a new Timer, so
            // restartLibLinphone cancels the old one first.
            mTimer = new Timer("Linphone scheduler");
            mTimer.schedule(task, 0, 50);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    /**
     *取消定时器，重新启动lc和定时器
     */
    public void restartLibLinphone(){
        if (mLc != null){
            // The old core is destroyed before startLibLinphone replaces mLc with a new one.
            // Listener state such as room is not reset.
            mLc.destroy();
        }
        if (mTimer != null){
            mTimer.cancel();
        }
        startLibLinphone();
    }


    public void startInvite(CircleUser user,boolean isVideoEnable) throws LinphoneCoreException {
        // The SIP domain comes from the GlobalConfig row with id "0". The user's SIP id and that
        // domain form a URI such as sip:<sip-id>@<domain>.
        GlobalConfig config =  RealmDao.getObjById(GlobalConfig.class,"0");
        LinphoneAddress add = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + user.getSip() + "@" + config.getmSipAddress());
        HePhoneManager.getDefaultInstance().startInvite(add,isVideoEnable);
    }

    public void startInvite(LinphoneAddress mAddress,boolean videoEnable){
        try {

            // Keeps the peer's chat room so sendMsg(String) can reach the same party during the
            // call.
            room = mLc.getChatRoom(mAddress);
            AudioManager am = (AudioManager) GlobalApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // The speaker is turned on only while a wired headset is plugged in; otherwise it is
            // turned off.
            mLc.enableSpeaker(am.isWiredHeadsetOn());
            Log.i("hephone", "startInvite: "+mAddress.getUserName());
            if (videoEnable){
                mLc.enableVideo(true, true);
            }
            // Exceptions from the invite are caught below and only printed, so callers get no
            // failure signal.
            inviteAddress(mAddress, videoEnable, true);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }
    /**
     * 方法描述：设置是使用前置摄像头还是不使用摄像头
     * @param   useFrontCam 是否使用前置摄像头
     */
    public void setCamera(boolean useFrontCam) {
        // Stays -1 when no camera is found or when useFrontCam is false, and that value is still
        // passed to the core.
        int camId = -1;
        //这里使用的前置，还是后置摄像头
        AndroidCameraConfiguration.AndroidCamera[] cameras = AndroidCameraConfiguration.retrieveCameras();
        log.i("cameras.length : " + cameras.length);
        if (cameras.length > 0) {
            // With three cameras and useFrontCam true, the chosen id is that of cameras[2].
            if (useFrontCam) //如果使用前置则取最后一个摄像头的Id
                camId = cameras[cameras.length - 1].id;
        }
        mLc.setVideoDevice(camId);
    }

    /**
     * 发呼
     * @param lAddress  被叫地址
     * @param videoEnabled  是否使用视频
     * @param lowBandwidth  低带宽模式（未使用）
     * @throws LinphoneCoreException
     */
    public void inviteAddress(LinphoneAddress lAddress, boolean videoEnabled,
                               boolean lowBandwidth) throws LinphoneCoreException {
        LinphoneCallParams params = mLc.createCallParams(null);
        params.enableLowBandwidth(false);
        params.setVideoEnabled(videoEnabled);
        // The call object returned here is used below to switch its camera on for video calls.
        LinphoneCall call = mLc.inviteAddressWithParams(lAddress, params);
        log.i("invite call");
        // Reapplies the configured video size and bandwidth after each outgoing invite.
        changeVideoSize(GlobalApp.getVideoSize());
        if(videoEnabled) {
            call.enableCamera(true);
            // When the camera does not come on, the failure is logged and shown to the user via an
            // RxBus toast; the call still goes on.
            if(!call.cameraEnabled()) {
                log.e("\u8c03\u7528\u6444\u50cf\u5934\u5931\u8d25");
                T.showByRxBus(GlobalApp.getInstance().getApplicationContext(), "\u6444\u50cf\u5934\u8c03\u7528\u5931\u8d25\uff01");
            }
        }
    }

    /**
     * 主动注册
     */
    public void register() throws Exception {
        try {
            // Creates the account and proxy only if the auth info is not stored yet, so repeated
            // calls do not pile up duplicates.
            saveAccountIfNotExists();
        } catch (LinphoneCoreException e) {
            throw e;
        }
        // Without network, this throws a plain Exception instead of asking the core to refresh.
        if(!mLc.isNetworkReachable()) {
            throw new Exception("mLc.isNetworkReachable == false, can't refresh register.");
        }
        mLc.refreshRegisters();
    }

    /**如果账户不存在则保存账户
     * 保存账户
     * @throws LinphoneCoreException
     */
    private void saveAccountIfNotExists() throws LinphoneCoreException {
        // Does nothing when there is no logged-in user.
        User user = User.getUser();
        if (!user.isEmpty()) {
            GlobalConfig config =RealmDao.getObjById(GlobalConfig.class, "0");
            // 创建用户认证信息
            LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance()
                    .createAuthInfo(
                            user.getSipAddress(),
                            user.getSipAddress(),
                            user.getPwd(),
                            null,
                            null,
                            config.getmSipAddress()// 服务器地址
                    );
            // Before the new account is added, all stored auth infos are cleared, so only one
            // account's credentials stay.
            if (!hasSaveAccount(authInfo)) {
                mLc.clearAuthInfos();
                String identity = "sip:" + user.getSipAddress() + "@" + config.getmSipAddress();
                String proxy = "sip:" + config.getmSipAddress();
                LinphoneAddress prox = LinphoneCoreFactory.instance().createLinphoneAddress(proxy);
                LinphoneAddress ident = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
                JSONObject object =new JSONObject();
                String name;
                if (StringUtil.isNull(user.getName())){
                    // Falls back to a fixed placeholder name when the user has no name. Only the
                    // JSON identity uses this fallback; the proxy display name below uses the raw
                    // name.
                    name = "\u533f\u540d";
                }else {
                    name = user.getName();
                }
                try {
                    object.put("name", name);
                    object.put("phone", user.getPhoneNum());
                    object.put("imei", SystemUtil.getIMEI(GlobalApp.getInstance().getApplicationContext()));
                    String brand = SystemUtil.getDeviceBrand();
                    object.put("brand", brand);
                    //如果是华为手机，判断emui
                    if (brand.toUpperCase().equals("HUAWEI")){
                        String emui = SystemUtil.getUI();
                        object.put("emui", emui);
                        //判断emui版本是否支持推送token
                        if (SystemUtil.getUIVersion() >= 5){
                            object.put("token", HuaweiPushRevicer.getS_token());
                        }else {
                            object.put("token", user.getPhoneNum());
                        }
                    }else {
                        object.put("token", user.getPhoneNum());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                prox.setDisplayName(user.getName());
                // The identity's display name carries this JSON, which messageReceived parses back
                // out of a sender's From header to get the phone number.
                ident.setDisplayName(object.toString());
                prox.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);

                LinphoneProxyConfig prxCfg = mLc.createProxyConfig(ident.asString(), prox.asStringUriOnly(), null, true);

                // Registration expires after 120 seconds, and the core renews it by itself.
                prxCfg.setExpires(120);
                mLc.addProxyConfig(prxCfg);
                mLc.addAuthInfo(authInfo);

                mLc.setDefaultProxyConfig(prxCfg);
            }
        }
    }


    /**
     * Returns true at the first stored auth info whose user id matches. An empty list gives false.
     */
    private boolean hasSaveAccount(LinphoneAuthInfo authInfo) {
        boolean ret = false;
        for (LinphoneAuthInfo info:mLc.getAuthInfosList()) {
            if(authInfo.getUserId().equals(info.getUserId())) {
                ret = true;
                break;
            } else {
                log.i("find Registration end");
            }
        }
        return ret;
    }


    /**
     * Prefers the call's remote contact and falls back to the core's remote address. Returns an
     * empty string when neither one is available.
     */
    private String getPhoneByLinphone(LinphoneCall call,LinphoneCore core){
        String phone = "";
        if ( call != null  && !StringUtil.isNull(call.getRemoteContact())){
            phone = getPhoneByCall(call);
        }else {
            if (core.getRemoteAddress()!= null && !StringUtil.isNull(core.getRemoteAddress().toString())){
                phone = getPhoneBySipadd(core.getRemoteAddress().toString());
            }
        }
        return phone;
    }


    private String getPhoneByCall(LinphoneCall call){
        String sipAdd = call.getRemoteContact();
        log.w(sipAdd);
        // The pattern takes the run of digits between "<sip:" and the first underscore, so
        // "<sip:123_x@host>" yields "123".
        return StringUtil.getStringByReg(sipAdd,"<sip:([\\d]+?)_");
    }

    private String getPhoneBySipadd(String sip){
        // Same capture as getPhoneByCall, but without the leading angle bracket, as used for a
        // plain remote address string.
        return StringUtil.getStringByReg(sip,"sip:([\\d]+?)_");

    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call,LinphoneCall.State state, String message) {
        log.w(state.toString() + "\t:\t" + message);
        log.w("call:" + call.getRemoteContact());
        log.w("sip:" + lc.getRemoteAddress());
        boolean send = true;
        Record currentRecord = null;
        try {
            // Gets the most recent record for this phone: the records are sorted by createDate and
            // the last one is taken. A failed lookup leaves currentRecord null.
            String phone = getPhoneByLinphone(call, lc);
            cn.com.telnoto.util.RealmDao.Conditions conditions = (RealmQuery realmQuery) ->
                    realmQuery.contains("phone", phone)
                            .findAllSorted("createDate");
            List<Record> records = cn.com.telnoto.util.RealmDao.selectList(Record.class, conditions);

            if (records.size()== 0){
                currentRecord = null;
            }else {
                currentRecord = records.get(records.size() -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( state.equals(LinphoneCall.State.IncomingReceived)){
            log.w(mLc.getCurrentCall()== call ? "equals" : "not equals");
            // Only the call the core treats as current opens the incoming screen. Any other
            // incoming call is logged, and its state is not broadcast.
            if (mLc.getCurrentCall()== call){
                receivedIncoming(call);
            }else {
                log.w("\u5df2\u7ecf\u518d\u901a\u8bdd\u4e2d");
                log.i(mLc.getCurrentCall().getRemoteContact().toString() + "\u52a0\u5165\u672a\u63a5\u901a\u8bdd\u3002");
                send = false;
            }
            log.w(call.getRemoteAddress().getUserName());
            // Each incoming or outgoing start creates a new record, keyed by phone plus the Date
            // text, which replaces the one found above.
            currentRecord = new Record();
            currentRecord.setrId(getPhoneByLinphone(call,lc) + new Date());
            currentRecord.setPhone(getPhoneByLinphone(call,lc));
            currentRecord.setType("\u6765\u7535");
        }else if (state.equals(LinphoneCall.State.CallUpdatedByRemote)){
            // Follows the remote side's video flag so that local media matches a remote switch to
            // or from video.
            updateByRemote(call);
        }else if ( state.equals(LinphoneCall.State.OutgoingInit)){
            currentRecord = new Record();
            currentRecord.setrId(getPhoneByLinphone(call,lc)+ new Date());
            currentRecord.setPhone(getPhoneByLinphone(call,lc));
            currentRecord.setType("\u53bb\u7535");
        }else if (currentRecord != null && state.equals(LinphoneCall.State.CallEnd)){
            // An end time is written only when the record holds the state value that Connected
            // stores. A record with an empty state is marked with the not-connected value.
            if (currentRecord.getState().equals("\u63a5\u901a")){
                currentRecord.setEndTime(new Date().getTime());
            }
            if (currentRecord.getState().equals("")){
                currentRecord.setState("\u672a\u63a5\u901a");
            }
        }
        else if (currentRecord != null && state.equals(LinphoneCall.State.Connected)){
            currentRecord.setState("\u63a5\u901a");
        }
        log.w(currentRecord);
        // Saves the record for every state that has one. States with no branch above simply save
        // the latest record again.
        if (currentRecord != null){
            try {
                cn.com.telnoto.util.RealmDao.save(currentRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //来电、对方更新通话 不需要发送延时
        if (send){
            if (state.equals(LinphoneCall.State.IncomingReceived) || state.equals(LinphoneCall.State.CallUpdatedByRemote)){
                RxBus.getDefault().post(state);
            }else {
                RxBus.getDefault().postDelay(state);
            }
            // Besides the raw state, a generic event is posted whose command is the state class's
            // name and whose data holds the state and message. This event is always delayed.
            MEvent event = new MEvent();
            event.setCmd(LinphoneCall.State.class.toString());
            JSONObject data = new JSONObject();
            try {
                data.put("state",state);
                data.put("msg",message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.setData(data);
            RxBus.getDefault().postDelay(event);
        }
    }

    private void receivedIncoming(LinphoneCall call){
        Intent intent = new Intent(MainActivity.getInstance(), IncomingActivity.class);
        intent.putExtra("name", call.getRemoteAddress().getDisplayName());
        intent.putExtra("phone", call.getRemoteAddress().getUserName());
        // NEW_TASK is needed because the screen is started from the application context, not from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApp.getInstance().startActivity(intent);
        // After the incoming screen is launched, the call object is also posted, with a delay, for
        // subscribers.
        RxBus.getDefault().postDelay(call);
    }

    public void accept(Activity activity) {
        LinphoneCall currentCall = mLc.getCurrentCall();
        // Without a current call it returns before the call screen is started.
        if (currentCall == null) {
            return;
        }
        // 是否是视频通话
        boolean isVideo = currentCall.getRemoteParams().getVideoEnabled();
        // 获取当前视频参数
        LinphoneCallParams params = currentCall.getCurrentParamsCopy();
        log.i("is video : " + isVideo );
        if(isVideo) {
            setCamera(true);
            params.setVideoEnabled(true);
            mLc.enableVideo(true, true);
            currentCall.enableCamera(true);
        } else {
            params.setVideoEnabled(false);
        }
        try {
            // A failed accept is only logged, and the call screen is still opened below.
            mLc.acceptCallWithParams(currentCall, params);
        } catch (LinphoneCoreException e) {
            log.e(e);
        }
        startCallActivity(activity, isVideo);
    }

    /**
     * 方法描述：纯语音模式
     */
    public void updateToAudio(){
        log.i("update to audio");
        LinphoneCall currentCall = mLc.getCurrentCall();
        //获取当前通话的通话参数
        LinphoneCallParams params = currentCall.getCurrentParamsCopy();
        currentCall.enableCamera(false);
        params.setVideoEnabled(false);
        // Sends the current parameters again with video off, which renegotiates the call as audio
        // only.
        mLc.updateCall(currentCall,params);
    }

    /**
     * 方法描述：视频模式
     */
    public void updateToVideo(){
        log.i("update to video");
        LinphoneCall currentCall = mLc.getCurrentCall();
        //获取当前通话的通话参数
        LinphoneCallParams params = currentCall.getCurrentParamsCopy();

        // Before video is requested, the camera is reset to the last listed one by setCamera.
        this.setCamera(true);
        log.i("open video." );
        params.setVideoEnabled(true);
        mLc.enableVideo(true, true);
        currentCall.enableCamera(true);
        mLc.updateCall(mLc.getCurrentCall(), params);

    }

    private void updateByRemote(LinphoneCall call){
        LinphoneCallParams remoteParams = call.getRemoteParams();
        log.i("update by remote" );
        // Used for CallUpdatedByRemote: the local call takes the remote's video flag and is
        // re-sent with those parameters.
        if (remoteParams.getVideoEnabled()){
            updateToVideo();
        }else {
            updateToAudio();
        }
    }

    public void startCallActivity(Activity activity,boolean isVideo){
        Intent intent = new Intent(activity, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String phone = getPhoneByLinphone(mLc.getCurrentCall(),mLc);
        // The display name is added only when a circle user with this phone exists; the phone
        // extra is always set.
        CircleUser user = RealmDao.getObjById(CircleUser.class, "phone", phone);
        if (user != null) {
            intent.putExtra("name", user.getName());
        }
        intent.putExtra("phone", phone);
        intent.putExtra("isVideo",isVideo);
        activity.startActivity(intent);
    }

    /**
     * 挂断
     */
    public void decline(){
        declineCurrentCall();
    }

    /**
     * 方法描述：通话结束或者挂断
     */
    private void declineCurrentCall(){
        LinphoneCall call = mLc.getCurrentCall();
        if ( call != null ){
            try {
                // Before hang-up, the latest record for this phone gets an end time. Any failure
                // here is printed, and the call is then left up, because terminateCall sits in the
                // same try.
                List<Record> records = cn.com.telnoto.util.RealmDao.selectList(Record.class, (query) ->
                        query.contains("phone", getPhoneByLinphone(call, mLc)).findAllSorted("createDate"));

                if (records.size() > 0) {
                    Record currentRecord = records.get(records.size() -1);
                    currentRecord.setEndTime(new Date().getTime());
                    cn.com.telnoto.util.RealmDao.save(currentRecord);
                }
                mLc.terminateCall(call);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The invited chat room is released after hang-up, even when there was no current call.
        if(room!=null)
        {
           room.compose();
           room=null;
        }
    }

    /**
     * 设置远端surface
     *
     * @param vw
     */
    public void setRemoteSurface(AndroidVideoWindowImpl vw) {
        mLc.setVideoWindow(vw);
    }

    public void setLocalSurface(SurfaceView localSurface) {
        mLc.setPreviewWindow(localSurface);
    }


    /**
     * 方法描述：是否使用喇叭
     * @param   enableSpeaker   true使用喇叭。false 使用听筒
     */
    public void enableSpeaker(boolean enableSpeaker){
        mLc.enableSpeaker(enableSpeaker);
    }

    /**
     * 方法描述：设置本端麦克风静音
     * @param   enableMic true静音 false取消静音
     */
    public void enableMic(boolean enableMic){
        // The argument is passed straight to muteMic, so true mutes the microphone.
        mLc.muteMic(enableMic);
    }

    /**
     * 方法描述：调用native库切换摄像头
     */
    public void toggleCamera() {
        // 调用native库切换摄像头
        int videoDeviceId = getLc().getVideoDevice();
        // Steps to the next camera, wrapping at the end: with two cameras, device 1 goes to
        // (1+1)%2 = 0.
        videoDeviceId = (videoDeviceId+1)%AndroidCameraConfiguration.retrieveCameras().length;
        getLc().setVideoDevice(videoDeviceId);
        // Passing null parameters re-sends the current call so the new camera takes effect at
        // once.
        mLc.updateCall(mLc.getCurrentCall(), null); //激活控制器
    }

    /**
     * 方法描述：查看是否有视频请求
     */

    public boolean isUpdateVideo(){
        LinphoneCall call = mLc.getCurrentCall();
        log.i("call.getRemoteParams().getVideoEnabled() " + call.getRemoteParams().getVideoEnabled());
        log.i("call.getCurrentParamsCopy().getVideoEnabled() " + call.getCurrentParamsCopy().getVideoEnabled());
        // True when the remote's video flag differs from the local current one, meaning the remote
        // has asked to add or drop video.
        boolean isAsk = call.getRemoteParams().getVideoEnabled() != call.getCurrentParamsCopy().getVideoEnabled();
        return isAsk;
    }

    public void sendMsg(String msg){

        // Does nothing unless startInvite has set a room that has not been cleared since.
        if(room!=null) {
            room.sendMessage(msg);
        }

    }
    public void sendMsg(String msg,CircleUser user) throws LinphoneCoreException {

        GlobalConfig config =  RealmDao.getObjById(GlobalConfig.class,"0");
        // Builds the same sip:<sip-id>@<domain> address as startInvite, using the GlobalConfig row
        // with id "0".
        LinphoneAddress add = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + user.getSip() + "@" + config.getmSipAddress());
        LinphoneChatRoom r = mLc.getChatRoom(add);
        r.sendMessage(msg);
        // Sent messages are stored with type "right", while received ones use "left" in
        // messageReceived.
        notifyMsgsChanged(msg,user,"right");
    }
    public void notifyMsgsChanged(String msg,CircleUser user,String type) {
        // Within one Realm update, it finds the chat room whose id is the user's phone or creates
        // it, appends the message and upserts the room.
        RealmDao.doUpdate((Realm realm) -> {
            ChatRoom ch = realm.where(ChatRoom.class).equalTo("id", user.getPhone()).findFirst();
            if (ch == null) {
                ch = new ChatRoom();
                ch.setId(user.getPhone());

            }
            HeMsg newMsg = new HeMsg();
            newMsg.setId(user.getPhone() + new Date());
            newMsg.setType(type);
            newMsg.setMsg(msg);
            ch.getMsgs().add(newMsg);
            realm.insertOrUpdate(ch);
        });


        // The event has empty data; it only signals that message lists should reload.
        MEvent<String> event = new MEvent();
        event.setCmd(F.MEvent.listMsgChanged);
        event.setData("");
        RxBus.getDefault().postDelay(event);
    }

    @Override
    public void messageReceived(LinphoneCore lc,LinphoneChatRoom cr, LinphoneChatMessage message) {

        log.i("UnreadMessagesCount:"+cr.getUnreadMessagesCount()+"\n"+cr.getHistorySize());
        log.w("from:" + message.getFrom());

        // Takes the text between the first character and the last double quote of the From header
        // and removes the backslashes. For example, "{\"phone\":\"1\"}" <sip:...> becomes
        // {"phone":"1"}. A header with no quote throws here, and the generic catch below handles
        // it.
        String json = message.getFrom().toString().substring(1,message.getFrom().toString().lastIndexOf("\"")).replaceAll("\\\\", "");
        try {
            JSONObject object = new JSONObject(json);
            String phone = object.getString("phone");
            HeMsg msg = new HeMsg();
            msg.setId(phone + new Date());
            msg.setType("left");
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss" );
            Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
            msg.setTime(formatter.format(curDate));
            msg.setMsg(message.getText());
            ChatRoom chatRoom = cn.com.telnoto.util.RealmDao.getById(ChatRoom.class,phone);
            if (chatRoom == null){
                chatRoom = new ChatRoom();
                chatRoom.setId(phone);
            }
            // The message goes into both the unread list and the full history of the sender's
            // room, which is created if missing.
            chatRoom.getUnReadMsgs().add(msg);
            chatRoom.getMsgs().add(msg);
            cn.com.telnoto.util.RealmDao.save(chatRoom);

            MEvent mEvent = new MEvent();
            mEvent.setCmd(F.MEvent.receiveMsg);
            mEvent.setData(msg);
            // This is posted at once, unlike most events in this class, which use postDelay.
            RxBus.getDefault().post(mEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
