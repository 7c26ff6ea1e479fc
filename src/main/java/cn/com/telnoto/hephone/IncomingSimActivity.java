/*
 * Runs an incoming-call screen whose resources span onCreate to onDestroy. onCreate wakes the
 * display, fills the name and number views, subscribes to call states on the RxBus and starts a
 * looping ringtone. onDestroy releases the subscription, the player and the bound views. The
 * screen finishes on CallEnd or CallReleased, or after the accept or decline button calls
 * HePhoneManager.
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

public class IncomingSimActivity extends BasicActivity {
    @Bind(R.id.activity_incoming_name)
    TextView name;
    @Bind(R.id.activity_incoming_phone)
    TextView phone;
    @Bind(R.id.accept)
    ImageView accept;
    @Bind(R.id.decline)
    ImageView decline;

    /**
     * Call-state listener for the whole lifetime of the activity, created in onCreate and
     * cancelled in onDestroy.
     */
    private Subscription subscription;
    /**
     * Null until startRinging and again after stopRinging; it stays set even when loading the
     * ringtone failed.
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
        // If the screen is off, openScreen wakes it and a background thread spins until it is on
        // before calling release.
        if (!ScreenManager.isScreenOn()) {
            ScreenManager.openScreen(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!ScreenManager.isScreenOn()) {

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
            // The name extra is always parsed as JSON, so plain text such as Ann throws
            // JSONException and the view keeps its layout text.
            JSONObject obj = new JSONObject(nameStr);
            name.setText(obj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // tempPhoneStr starts as the full number so that a failed cut still shows it. 1001_abc
        // shows 1001, while 1001, with no underscore, makes substring throw and stays 1001.
        String tempPhoneStr = phoneStr;
        try {
            tempPhoneStr = phoneStr.substring(0, phoneStr.indexOf("_"));
        } catch (Exception e) {
            log.e(e);

        }
        phone.setText(tempPhoneStr);
        // The subscription lives until onDestroy, so the screen also closes on CallEnd or
        // CallReleased while it is hidden; other states are logged only.
        subscription = RxBus.getDefault().toObservable(LinphoneCall.State.class)
                .subscribe(new Action1<LinphoneCall.State>() {
                    @Override
                    public void call(LinphoneCall.State state) {
                        log.i("state:" + state.toString());
                        if (state.equals(LinphoneCall.State.CallEnd) || state.equals(LinphoneCall.State.CallReleased)) {
                            finish();
                        }
                    }
                });
        // Ringing starts once per instance, and the null check in startRinging ignores repeated
        // calls.
        startRinging();
    }

    @Override
    protected void onDestroy() {
        // Releases in turn what onCreate acquired: the subscription, the ringtone player, then the
        // bound views.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        stopRinging();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick(R.id.decline)
    public void decline() {
        // Finishes right after the call into HePhoneManager, without waiting for a state event.
        HePhoneManager.getDefaultInstance().decline();
        finish();
    }

    @OnClick(R.id.accept)
    public void accept() {
        HePhoneManager.getDefaultInstance().accept(this);
        finish();
    }

    private synchronized void startRinging() {
        // A second call does nothing while a player exists.
        if (mRingerPlayer == null) {
            mRingerPlayer = new MediaPlayer();
            mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // A non-empty configured ringtone wins over the system default ringtone URI.
            String ringtone = getRingtone(Settings.System.DEFAULT_RINGTONE_URI.toString());
            try {
                if (ringtone.startsWith("content://")) {
                    mRingerPlayer.setDataSource(getBaseContext(), Uri.parse(ringtone));
                } else {
                    try (FileInputStream fis = new FileInputStream(ringtone)) {
                        mRingerPlayer.setDataSource(fis.getFD());
                    }
                }
                mRingerPlayer.prepare();
                mRingerPlayer.setLooping(true);
                mRingerPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopRinging() {
        if (mRingerPlayer != null) {
            mRingerPlayer.stop();
            mRingerPlayer.release();
            // Clearing the field lets a later startRinging create a new player.
            mRingerPlayer = null;
        }
    }

    private String getRingtone(String defaultRingtone) {
        // getString covers a missing key; the check below also turns an empty value into the
        // default.
        String ringtone = HePhoneManager.getLc().getConfig().getString("app", "ringtone", defaultRingtone);
        if (ringtone == null || ringtone.length() == 0) {
            ringtone = defaultRingtone;
        }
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
}
