/*
 * Counts down on a TextView: each tick makes it unclickable and shows the whole seconds left plus
 * fixed text on a disabled background, and onFinish restores a fixed prompt, clickability and the
 * enabled background.
 */
package cn.com.telnoto.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.com.telnoto.hephone.R;

public class CountDownUtil extends CountDownTimer {

    private TextView view;

    public CountDownUtil(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.view.setClickable(false);
        // Seconds are truncated, e.g. 59,800 ms left shows 59.
        this.view.setText(millisUntilFinished / 1000 + "秒后重新获取");
        this.view.setBackgroundResource(R.drawable.bg_button_disable);

        SpannableString spannableString = new SpannableString(this.view.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // The span covers characters 0 and 1, which is the whole number only while two digits
        // remain; the suffix keeps the text at least two characters long, so the range stays
        // valid.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.view.setText(spannableString);
    }

    @Override
    public void onFinish() {
        this.view.setText("重新获取验证码");
        this.view.setClickable(true);
        this.view.setBackgroundResource(R.drawable.bg_button_enable);
    }
}
