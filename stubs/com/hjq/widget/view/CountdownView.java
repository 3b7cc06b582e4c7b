// Stand-in for the com.hjq.widget library (not served): a button that counts down seconds after start().
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownView extends AppCompatTextView implements Runnable {

    private int totalSecond = 60;
    private int currentSecond;
    private CharSequence recordText;
    private OnCountdownEndListener endListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalTime(int totalTime) {
        totalSecond = totalTime;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    /** 开始倒计时 */
    public void start() {
        recordText = getText();
        setEnabled(false);
        currentSecond = totalSecond;
        post(this);
    }

    /** 结束倒计时 */
    public void stop() {
        currentSecond = 0;
        setText(recordText);
        setEnabled(true);
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (currentSecond == 0) {
            stop();
            if (endListener != null) {
                endListener.onCountdownEnd();
            }
        } else {
            setText(currentSecond-- + " s");
            postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public interface OnCountdownEndListener {
        void onCountdownEnd();
    }
}
