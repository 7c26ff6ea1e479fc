/*
 * Counts call seconds upward on the main thread while the view is in a window, pausing while it is
 * detached. setTime stores the start value and draws it at once, and the tick redraws once a
 * second. The handler queue is the only thing driving the count, so each start first removes any
 * pending tick.
 */
package cn.com.telnoto.hephone.mview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 通话计时控件：显示setTime给出的秒数，并在显示期间每秒加一。
 * Shows mm:ss, or hh:mm:ss from one hour on; e.g. 125 shows "02:05".
 */
public class ClockView extends TextView {
    /**
     * Bound to the main looper, so tick runs on the UI thread where setText is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int time;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time++;
            showTime();
            // Re-posting itself keeps the count going until removeCallbacks stops it.
            handler.postDelayed(this, 1000);
        }
    };

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param time 已通话的秒数，从这里继续计时
     */
    public void setTime(int time) {
        this.time = time;
        showTime();
        // When detached, only the text changes, and onAttachedToWindow starts the count later.
        // Removing first keeps two ticks from running at once and counting twice as fast.
        if (isAttachedToWindow()) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    private void showTime() {
        // Worked example: 3725 gives hour 1, minute 2, second 5, which shows "01:02:05".
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            setText(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second));
        } else {
            setText(String.format(Locale.US, "%02d:%02d", minute, second));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the tick here keeps it from firing after the view leaves the window, while time
        // keeps its value for the next attach.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
