/*
 * Runs the incoming-call screen. onCreate wakes the display if it is off and fills the name and
 * number views from the launching intent's extras. Between onStart and onStop the screen loops a
 * ringtone and listens on the RxBus for call states, closing itself when the call ends or errors.
 * The accept and decline buttons, and the back key, call into HePhoneManager and then finish the
 * screen.
 */
package cn.com.telnoto.hephone;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.ScreenManager;
import cn.com.telnoto.util.log;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;

import rx.Subscription;
import rx.functions.Action1;

public class IncomingActivity extends BasicActivity {


    @Bind(R.id.activity_incoming_name)
    TextView name;
    @Bind(R.id.activity_incoming_phone)
    TextView phone;
    @Bind(R.id.accept)
    ImageView accept;
    @Bind(R.id.decline)
    ImageView decline;

    /**
     * Call-state listener, created in each onStart and cancelled in onStop.
     */
    private Subscription subscription;
    /**
     * Set by startRinging and cleared by stopRinging; null means no player exists, and the other
     * two methods test for it.
     */
    private MediaPlayer mRingerPlayer;
    private AudioManager mAudioManager;
    private boolean mAudioFocused;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        super.initLayout(R.layout.activity_incoming);
        super.setTitle("来电");
        ButterKnife.bind(this);
        // When the screen is off, openScreen wakes it. A background thread spins until isScreenOn
        // reports true, and only then calls release.
        if (!ScreenManager.isScreenOn()) {
            ScreenManager.openScreen(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(!ScreenManager.isScreenOn()){

                    }
                    log.i("realease");
                    ScreenManager.release();
                }
            }).start();
        }
        Intent intent = getIntent();
        String phoneStr = intent.getStringExtra("phone");
        String nameStr = intent.getStringExtra("name");
        try {
            // The name extra may be plain text or a JSON object; a '{' anywhere selects JSON, so
            // {"name":"Ann"} shows Ann. On a JSONException the view keeps its layout text.
            if (nameStr.contains("{")) {
                JSONObject obj = new JSONObject(nameStr);
                name.setText(obj.getString("name"));
            } else {
                name.setText(nameStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The number is cut at the first underscore, so 1001_abc shows 1001. With no underscore,
        // indexOf gives -1, substring throws, and the catch leaves the full string to be shown.
        try {
            log.w(phoneStr);
            phoneStr = phoneStr.substring(0, phoneStr.indexOf("_"));
        } catch (Exception e) {
            log.w(e);
        }
        phone.setText(phoneStr);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Ringing and the call-state subscription start on every start and stop in onStop, so
        // returning to this screen restarts the ringtone.
        startRinging();
        subscription = RxBus.getDefault().toObservable(LinphoneCall.State.class)
                .subscribe(new Action1<LinphoneCall.State>() {
                    @Override
                    public void call(LinphoneCall.State state) {
                        log.i("state:" + state.toString());
                        // Only CallEnd and Error close the screen; other states are logged only.
                        if (state.equals(LinphoneCall.State.CallEnd) || state.equals(LinphoneCall.State.Error)) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        // Ringing stops whenever the screen stops. Once the subscription is dropped, later state
        // events no longer finish this activity.
        stopRinging();
        super.onStop();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * decline and accept each finish the screen right after calling HePhoneManager, without
     * waiting for a call-state event; accept passes this activity as context.
     */
    @OnClick(R.id.decline)
    public void decline() {
        HePhoneManager.getDefaultInstance().decline();
        finish();
    }

    @OnClick(R.id.accept)
    public void accept() {
        HePhoneManager.getDefaultInstance().accept(this);
        finish();
    }

    /**
     * 开始循环播放来电铃声
     */
    private synchronized void startRinging() {
        // The null check makes a repeated call do nothing until stopRinging clears the player.
        if (mRingerPlayer == null) {
            mRingerPlayer = new MediaPlayer();
            mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // A non-empty 'ringtone' value in the config's 'app' section wins; otherwise the
            // system default ringtone URI is used.
            String ringtone = getRingtone(Settings.System.DEFAULT_RINGTONE_URI.toString());
            try {
                if (ringtone.startsWith("content://")) {
                    mRingerPlayer.setDataSource(getBaseContext(), Uri.parse(ringtone));
                } else {
                    // The stream is closed right after setDataSource, also when it throws.
                    try (FileInputStream fis = new FileInputStream(ringtone)) {
                        mRingerPlayer.setDataSource(fis.getFD());
                    }
                }
                // prepare loads synchronously on the calling thread, and looping keeps the sound
                // repeating until stopRinging.
                mRingerPlayer.prepare();
                mRingerPlayer.setLooping(true);
                mRingerPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止并释放铃声播放器
     */
    private synchronized void stopRinging() {
        if (mRingerPlayer != null) {
            mRingerPlayer.stop();
            mRingerPlayer.release();
            // Clearing the field lets the next startRinging build a fresh player.
            mRingerPlayer = null;
        }
    }

    private String getRingtone(String defaultRingtone) {
        // A missing key yields the default through getString; the check below also replaces an
        // empty string with the default.
        String ringtone = HePhoneManager.getLc().getConfig().getString("app", "ringtone", defaultRingtone);
        if (ringtone == null || ringtone.length() == 0)
            ringtone = defaultRingtone;
        return ringtone;
    }

    private void requestAudioFocus() {
        if (!mAudioFocused) {
            int res = mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocused = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key declines the call before the usual back handling runs.
        decline();
        super.onBackPressed();
    }
}
