/*
 * Runs the in-call screen. On creation it reads from the launching intent whether the call is
 * video, plus the remote name and phone. It shows an audio or video fragment, adds a chat room
 * fragment to a hidden overlay and lets the screen show over the lock screen. Event bus
 * subscriptions feed it call states, headset plug events and incoming messages. Call end or
 * release, hang-up, back and any menu item all go through onDecline. The isVideo and chatRoomShow
 * flags are shared between button handlers and bus callbacks.
 */
package cn.com.telnoto.hephone;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.entity.HeMsg;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.hephone.fragment.AudioFragment;
import cn.com.telnoto.hephone.fragment.ChatRoomFragment;
import cn.com.telnoto.hephone.fragment.VideoFragment;
import cn.com.telnoto.hephone.receiver.HeadSetPlugListenner;
import cn.com.telnoto.util.F;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.MEventSubcriber;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.log;

import java.util.Date;

import org.json.JSONException;
import org.linphone.core.LinphoneCall;

import rx.Subscription;
import rx.functions.Action1;

public class CallActivity extends BasicActivity {


    /**
     * These views are set by ButterKnife.bind in onCreate and cleared again by ButterKnife.unbind.
     */
    @Bind(R.id.enable_camera)
    ImageView enableCamera;
    @Bind(R.id.enable_mic)
    ImageView enableMic;
    @Bind(R.id.enable_audio)
    ImageView enableAudio;

    @Bind(R.id.toggle_camera)
    ImageView toggleCamera;

    @Bind(R.id.activity_call_hang_up_container)
    LinearLayout hangUP;
    @Bind(R.id.activity_call_chat_room)
    ConstraintLayout chatRoom;

    /**
     * Call-state subscription: created in onCreate, released in onDestroy. msgSubscription lives
     * from onStart to onStop, and headSetSubscription from init to onDestroy.
     */
    private Subscription subscription;
    private Subscription msgSubscription;
    private Subscription headSetSubscription;
    private AudioFragment audioFragment;
    private VideoFragment videoFragment;
    private String remotePhone;
    private String remoteName;
    @Bind(R.id.enable_room)
    ImageView showRoom;
    @Bind(R.id.close_chat_room)
    LinearLayout closeChatRoom;
    @Bind(R.id.activity_call_chat_room_frameLayout)
    FrameLayout frameLayout;

    /**
     * Skips the base class's toolbar setup, so no toolbar is installed as the action bar on this
     * screen.
     */
    @Override
    public void initLayout(int id) {
        setContentView(id);
    }

    private boolean isVideo;
    /**
     * Taken once when the activity is built and handed to every new AudioFragment, so switching
     * video off and on keeps the same call start time.
     */
    private final long startTime = new Date().getTime();
    private BroadcastReceiver headSetReceiver;
    private boolean chatRoomShow = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        initLayout(R.layout.activity_call);
        // Binding must come before init, which sets chatRoom's visibility and the camera icon.
        ButterKnife.bind(this);
        init();

        // The speaker starts on. A later headset event can switch it off.
        toggleSpeaker(true);

        //锁屏时显示并保持常亮屏幕
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        subscription = RxBus.getDefault().toObservable(LinphoneCall.State.class).subscribe(new Action1<LinphoneCall.State>() {
            @Override
            public void call(LinphoneCall.State state) {
                log.i(state);
                // Either state ends the call screen through the same path as a hang-up tap.
                if (state.equals(LinphoneCall.State.CallEnd) || state.equals(LinphoneCall.State.CallReleased)) {
                    CallActivity.this.onDecline();
                } else if (state.equals(LinphoneCall.State.CallUpdatedByRemote)) {
                    // The fragment is swapped only when HePhoneManager reports a video change. For
                    // example, with isVideo false a remote update flips it to true and
                    // changeToVideo runs.
                    if (HePhoneManager.getDefaultInstance().isUpdateVideo()) {
                        isVideo = !isVideo;
                        if (isVideo) {
                            changeToVideo();
                        } else {
                            changeToAudio();
                        }
                    }
                }

            }
        });

    }

    @OnClick(R.id.toggle_camera)
    public void toggleCamera() {
        HePhoneManager.getDefaultInstance().toggleCamera();
    }

    /**
     * Flips the mode, asks the call engine to change the media and swaps the fragment. A tap
     * during an audio call makes isVideo true, calls updateToVideo and shows a new VideoFragment.
     */
    @OnClick(R.id.enable_camera)
    public void enableCamera() {
        isVideo = !isVideo;
        if (isVideo) {
            HePhoneManager.getDefaultInstance().updateToVideo();
            changeToVideo();
        } else {
            HePhoneManager.getDefaultInstance().updateToAudio();
            changeToAudio();
        }
    }

    @OnClick(R.id.enable_mic)
    public void enableMic() {
        // micEnable is the inverse of the engine's current mute flag. Both the icon and the value
        // passed to enableMic follow it.
        boolean micMuted = HePhoneManager.getLc().isMicMuted();
        boolean micEnable;
        if (micMuted) micEnable = false;
        else micEnable = true;
        log.i("micEnable " + micEnable);
        if (!micEnable) {
            enableMic.setImageResource(R.drawable.ic_mic_white_48dp);
        } else {
            enableMic.setImageResource(R.drawable.ic_mic_off_white_48dp);
        }
        HePhoneManager.getDefaultInstance().enableMic(micEnable);
    }

    @OnClick(R.id.enable_audio)
    public void enableAudio() {
        // Reads the speaker state from the engine instead of a stored flag, so each tap sets the
        // opposite of what the engine reports.
        toggleSpeaker(!HePhoneManager.getLc().isSpeakerEnabled());
    }

    @OnClick(R.id.enable_room)
    public void showRoom() {
        chatRoomShow = !chatRoomShow;
        showChatRoom(chatRoomShow);
        // Keeps the keyboard up for typing in the chat room while it is shown.
        getWindow().setSoftInputMode(chatRoomShow ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Always hides the room and, unlike showRoom, leaves the soft input mode unchanged.
     */
    @OnClick(R.id.close_chat_room)
    public void setCloseChatRoom() {
        chatRoomShow = false;
        showChatRoom(chatRoomShow);
    }

    /**
     * Writes chatRoomShow itself, so the message handler stays in step with the buttons.
     * bringToFront runs in both cases to keep the overlay above its sibling views.
     */
    private void showChatRoom(boolean showRoom) {
        chatRoomShow = showRoom;
        if (chatRoomShow) {
            chatRoom.setVisibility(View.VISIBLE);
        } else {
            chatRoom.setVisibility(View.GONE);
        }
        chatRoom.bringToFront();
    }


    @OnClick(R.id.activity_call_hang_up_container)
    public void hangUp() {

        onDecline();
    }


    private void init() {
        // Starts hidden. Later hiding uses GONE.
        chatRoom.setVisibility(View.INVISIBLE);
        Intent data = this.getIntent();
        // A missing extra means an audio call. The name and phone extras may be null.
        isVideo = data.getBooleanExtra("isVideo", false);

        remoteName = data.getStringExtra("name");
        remotePhone = data.getStringExtra("phone");
        if (isVideo) {
            changeToVideo();
        } else {
            changeToAudio();
        }
        // Released in onDestroy. An "out" payload turns the speaker on; any other value turns it off.
        headSetSubscription = RxBus.getDefault().toObservable(MEvent.class).subscribe(new MEventSubcriber("HeadSetPlug") {
            @Override
            public void onSuccess(MEvent m) throws JSONException {
                log.i(m.getData());
                CallActivity.this.toggleSpeaker(m.getData().toString().equals("out"));
            }
        });

        // Adds the chat fragment only when the container is empty, so a recreated activity whose
        // fragment was restored does not get a second one.
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.activity_call_chat_room_frameLayout);
        if (f == null) {
            fm.beginTransaction().add(R.id.activity_call_chat_room_frameLayout, getFragment()).commit();
        }
    }

    /**
     * Reads remotePhone, so it must run after init has read the intent.
     */
    private Fragment getFragment() {
        Fragment fragment = new ChatRoomFragment();
        Bundle arguments = new Bundle();
        log.w("remote phone : " + remotePhone);
        arguments.putString("phone", remotePhone);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The headset receiver and the message subscription are created here and released in onStop,
     * so they are only active while the screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        headSetReceiver = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetReceiver, intentFilter);
        msgSubscription = RxBus.getDefault().toObservable(MEvent.class).subscribe(new MEventSubcriber(F.MEvent.receiveMsg) {
            @Override
            public void onSuccess(MEvent m) throws JSONException {
                HeMsg msg = (HeMsg) m.getData();
                log.w(msg.toString());
                // Opens the chat room automatically when a message's id contains the remote phone
                // as a substring and the room is not already shown.
                if (msg.getId().contains(remotePhone) && !chatRoomShow) {
                    showChatRoom(true);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (headSetSubscription != null && !headSetSubscription.isUnsubscribed())
            headSetSubscription.unsubscribe();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Builds a new VideoFragment on each switch rather than reusing the old one.
     */
    private void changeToVideo() {
        isVideo = true;
        enableCamera.setImageResource(R.drawable.ic_videocam_off_white_48dp);
        videoFragment = new VideoFragment();
        toggleFragment(videoFragment);
    }

    /**
     * The AudioFragment gets the fixed startTime together with the remote name and phone.
     */
    private void changeToAudio() {
        isVideo = false;
        try {
            enableCamera.setImageResource(R.drawable.ic_videocam_white_48dp);
            audioFragment = new AudioFragment(startTime, remoteName, remotePhone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toggleFragment(audioFragment);
    }

    /**
     * Uses the platform fragment manager, which is separate from the support manager holding the
     * chat fragment. commitAllowingStateLoss lets a bus callback swap fragments even after state
     * was saved. Any exception from the commit is ignored.
     */
    private void toggleFragment(android.app.Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_call_fragmentContainer, fragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (headSetReceiver != null) unregisterReceiver(headSetReceiver);
        if (msgSubscription != null && !msgSubscription.isUnsubscribed())
            msgSubscription.unsubscribe();
    }

    /**
     * Declines through HePhoneManager, unbinds whichever fragments have been created, clears the
     * bound views and closes the screen.
     */
    private void onDecline() {
        HePhoneManager.getDefaultInstance().decline();
        if (audioFragment != null) {
            audioFragment.unBind();
        }
        if (videoFragment != null) {
            videoFragment.unBind();
        }
        ButterKnife.unbind(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the base class, this also ends the call; onDecline closes the screen.
        onDecline();
        return true;
    }

    @Override
    public void onBackPressed() {
        onDecline();
        super.onBackPressed();
    }

    /**
     * The null checks cover calls made after ButterKnife.unbind in onDecline, for example a
     * headset event while the subscription is still live until onDestroy.
     */
    private void toggleSpeaker(boolean enableSpeaker) {
        HePhoneManager.getDefaultInstance().enableSpeaker(enableSpeaker);
        if (enableSpeaker) {
            if (enableAudio != null) {
                enableAudio.setImageResource(R.drawable.ic_volume_up_white_48dp);
            }
        } else {
            if (enableAudio != null) {
                enableAudio.setImageResource(R.drawable.ic_volume_off_white_48dp);
            }
        }
    }

}
