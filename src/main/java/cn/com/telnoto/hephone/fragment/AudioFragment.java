/*
 * Shows a name, a phone and a clock set to the seconds elapsed since a given start time. All three
 * values come through the constructor and are applied to the views bound in onCreateView. setTime
 * can be called again later to refresh the clock, and the owner must call unBind, because
 * onDestroy does not unbind.
 */
package cn.com.telnoto.hephone.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;
import cn.com.telnoto.hephone.mview.ClockView;
import cn.com.telnoto.util.log;

import java.util.Date;

public class AudioFragment extends Fragment {
    @Bind(R.id.fragment_audio_user_name)
    TextView name;
    @Bind(R.id.fragment_audio_user_phone)
    TextView phone;
    @Bind(R.id.fragment_audio_clock)
    ClockView clockView;
    private String nameStr, phoneStr;
    /**
     * Milliseconds since the epoch, compared against Date.getTime in setTime.
     */
    private final long startTime;

    @SuppressLint("ValidFragment")
    public AudioFragment(long time, String name, String phone) {
        this.startTime = time;
        this.nameStr = name;
        this.phoneStr = phone;
    }

    /**
     * This form leaves name and phone null and startTime 0, so the clock shows seconds since the
     * epoch.
     */
    public AudioFragment() {
        this.startTime = 0;
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio, container, false);
        ButterKnife.bind(this, v);
        name.setText(nameStr);
        phone.setText(phoneStr);
        setTime();
        return v;
    }

    public void setTime() {
        long time = new Date().getTime();
        // For a startTime 65000 ms before now, time is 65000 and the clock gets 65 seconds. The
        // null check skips the clock before views are bound or after unBind.
        time = time - startTime;
        log.i("clock view start time : " + startTime / 1000);
        log.i("clock view audio fragment time :" + time);
        if (clockView != null) clockView.setTime((int) (time / 1000));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void unBind() {
        ButterKnife.unbind(this);
    }

}
