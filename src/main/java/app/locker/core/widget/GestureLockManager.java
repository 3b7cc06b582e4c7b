/*
 * Draws a 3x3 pattern panel in code and tracks touches on it. Each circle the finger enters adds
 * its digit, once, to an input string. On lift, the string goes to the listener as a new pattern
 * in set mode, or is compared with the stored password in verify mode. After a lift, touches are
 * ignored until clearGesture or a cancel clears the panel. Drawing reads the same input and error
 * state, and a stored preference can hide the selected marks and lines.
 */
package app.locker.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteza.applocker.R;

import app.locker.core.util.PreferenceUtils;

/**
 * 3x3 图案密码面板：设置模式返回绘制的图案，验证模式与保存的图案比较。
 * 九个点的中心在 (宽 * (2列+1) / 6, 高 * (2行+1) / 6)，点编号 1-9 按行排列，图案即编号串。
 */
public class GestureLockManager extends View {

    /** 图案至少连接的点数 */
    public static final int MIN_POINTS = 4;

    private final boolean verifyMode;
    private final String password;
    private final GestureCheckListener.Listener listener;
    private final TextView promptView;
    /**
     * Read once at construction from "lock_is_hide_line", with true as the default. When set,
     * onDraw shows only plain white circles.
     */
    private final boolean hideLine;
    /**
     * Holds the digits '1' to '9' in the order they were connected, each at most once.
     */
    private final StringBuilder input = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX, touchY;
    /** 绘制结束后等待清空，期间不接受输入 */
    private boolean finished;
    private boolean error;
    /**
     * A single shared Runnable lets removeCallbacks in clearGesture cancel a pending delayed clear
     * before scheduling another.
     */
    private final Runnable clearRunnable = this::clear;

    public GestureLockManager(Context context, boolean verifyMode, String password,
                              GestureCheckListener.Listener listener, TextView promptView) {
        super(context);
        this.verifyMode = verifyMode;
        this.password = password == null ? "" : password;
        this.listener = listener;
        this.promptView = promptView;
        this.hideLine = PreferenceUtils.getBoolean(context, "lock_is_hide_line", true);
    }

    /** 把面板放进容器 */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 延迟 delay 毫秒后清空图案 */
    public void clearGesture(long delay) {
        // Cancelling first means only the latest request takes effect. A zero or negative delay
        // clears at once.
        removeCallbacks(clearRunnable);
        if (delay <= 0) {
            clear();
        } else {
            postDelayed(clearRunnable, delay);
        }
    }

    /**
     * Resets input, finished and error together, so the panel accepts touches again and draws in
     * its normal colours.
     */
    private void clear() {
        input.setLength(0);
        finished = false;
        error = false;
        invalidate();
        listener.onGestureCleared();
    }

    private float centerX(int index) {
        // The column is index % 3. For index 4 (digit 5) and a width of 600, x = 600 * 3 / 6 =
        // 300, the middle.
        return getWidth() * (2 * (index % 3) + 1) / 6f;
    }

    /**
     * The row is index / 3. For index 7 (digit 8) and a height of 600, y = 600 * 5 / 6 = 500, the
     * bottom row.
     */
    private float centerY(int index) {
        return getHeight() * (2 * (index / 3) + 1) / 6f;
    }

    private float radius() {
        // The hit radius is one eighth of the shorter side, for example 75 px on a 600 px square.
        // onDraw draws each circle at half that radius.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While finished, events are consumed without effect, so a drawn pattern stays until it is
        // cleared.
        if (finished) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts a fresh pattern and drops any earlier input.
                input.setLength(0);
                listener.onGestureStart();
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                addPointAt(touchX, touchY);
                // A lift that touched no circle leaves finished false, so the user can draw again
                // at once.
                if (input.length() > 0) {
                    finished = true;
                    onFinish(input.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addPointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            char c = (char) ('1' + i);
            // The squared-distance test avoids a square root. The indexOf check keeps each digit
            // once, so passing back over a point adds nothing.
            if (dx * dx + dy * dy <= radius() * radius() && input.indexOf(String.valueOf(c)) < 0) {
                input.append(c);
                if (verifyMode) {
                    listener.onInputChanged(input.toString());
                }
            }
        }
    }

    private void onFinish(String pwd) {
        // Set mode passes on any non-empty pattern without the MIN_POINTS check, leaving length
        // rules to the listener.
        if (!verifyMode) {
            listener.onGestureComplete(pwd);
            return;
        }
        // Success needs at least MIN_POINTS and an exact match with the stored string. With "1235"
        // stored, input "123" gets the at-least-four-points prompt, and "1236" gets the
        // wrong-password prompt.
        if (pwd.length() >= MIN_POINTS && pwd.equals(password)) {
            listener.onUnlockSuccess();
        } else {
            error = true;
            if (promptView != null) {
                promptView.setText(pwd.length() < MIN_POINTS ? R.string.link_at_least_four_points : R.string.password_error);
                promptView.setTextColor(Color.RED);
            }
            listener.checkedFail();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // error turns the selected marks and lines red until the next clear.
        int selectedColor = error ? Color.RED : Color.parseColor("#4FC3F7");
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        for (int i = 0; i < 9; i++) {
            // With hideLine set, no circle is marked as selected, so nothing shows which points
            // were hit.
            boolean selected = !hideLine && input.indexOf(String.valueOf((char) ('1' + i))) >= 0;
            paint.setColor(selected ? selectedColor : Color.WHITE);
            canvas.drawCircle(centerX(i), centerY(i), radius() / 2, paint);
        }
        if (hideLine || input.length() == 0) {
            return;
        }
        paint.setColor(selectedColor);
        paint.setStrokeWidth(8);
        for (int i = 1; i < input.length(); i++) {
            // Digits map back to indexes by subtracting '1'. For example, '7' - '1' = 6, the
            // bottom-left point.
            int a = input.charAt(i - 1) - '1', b = input.charAt(i) - '1';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        // While the finger is down, a line follows it from the last connected point. After the
        // lift, that trailing line is no longer drawn.
        if (!finished) {
            int last = input.charAt(input.length() - 1) - '1';
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
