/*
 * Enrols a gesture password in two steps. The GestureLockManager built in initData reports each
 * finished pattern. The first pattern that is long enough is kept in firstPattern, and the next
 * one must equal it; on a match the pattern is saved under "gesture_password", "needSetPattern" is
 * set to false and the screen finishes. A pattern shorter than GestureLockManager.MIN_POINTS is
 * rejected with a shaking hint, and onDestroy restores a line-display preference when a temporary
 * flag is set.
 */
package com.obteza.applocker.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.locker.core.widget.GestureCheckListener;
import app.locker.core.widget.GestureLockManager;
import app.locker.core.util.PreferenceUtils;

public final class GuideToAddGesturePasswordActivity extends MyActivity implements View.OnClickListener {

    public TextView hintText;

    public GestureLockManager gestureLockView;
    public FrameLayout gestureContainer;
    // 屏幕抖动动画
    public Animation shakeAnimation;
    public final int maxLength = 1024;

    /**
     * True until the first pattern that passes the length check; it then switches to the
     * confirming step.
     */
    public boolean firstInput = true;
    public String firstPattern = null;
    public String unlockMethod;
    public String skin;

    /**
     * Compares the length of the reported string with MIN_POINTS; a null or empty string fails.
     */
    private boolean checkLongEnough(String pwd) {
        return !TextUtils.isEmpty(pwd) && pwd.length() >= GestureLockManager.MIN_POINTS;
    }

    public static void start(Context context, String unlockMethod) {
        Intent intent = new Intent(context, GuideToAddGesturePasswordActivity.class);
        intent.putExtra("unlockMethod", unlockMethod);
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, GuideToAddGesturePasswordActivity.class));
    }

    public static void startWithSkin(Context context, String unlockMethod, String changeSkin) {
        Intent intent = new Intent(context, GuideToAddGesturePasswordActivity.class);
        intent.putExtra("unlockMethod", unlockMethod);
        intent.putExtra("changeSkin", changeSkin);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide_to_add_gesture_password;
    }

    @Override
    public void initView() {
        hintText = findViewById(R.id.tv_Gesture_Prompt_text);
        gestureContainer = findViewById(R.id.gesture_container);
        // 加载动画
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    @Override
    public void initData() {
        gestureLockView = new GestureLockManager(this, false, "", new GestureCheckListener.Listener() {
            @Override
            @SuppressLint("LongLogTag")
            public void onGestureComplete(String pwd) {
                if (!checkLongEnough(pwd)) {
                    // Before any first pattern exists, a short pattern shows the minimum-points
                    // hint; during confirmation it shows the mismatch message instead.
                    if (TextUtils.isEmpty(firstPattern)) {
                        hintText.setText(R.string.link_at_least_four_points);
                        hintText.setTextColor(Color.RED);
                        hintText.startAnimation(shakeAnimation);
                        gestureLockView.clearGesture(0);
                    } else {
                        hintText.setTextColor(Color.parseColor("#FFFFFF"));
                        hintText.setText(R.string.passwords_not_match);
                        hintText.setTextColor(Color.WHITE);
                        hintText.startAnimation(shakeAnimation);
                        gestureLockView.clearGesture(1300);
                    }
                    return;
                }

                if (firstInput) {
                    hintText.setText(R.string.draw_again);
                    hintText.setTextColor(Color.WHITE);
                    firstPattern = pwd;
                    gestureLockView.clearGesture(0);
                } else {
                    // A match saves the pattern and marks that no pattern still needs to be set,
                    // then finishes.
                    if (pwd.equals(firstPattern)) {
                        // 二次验证密码正确，保存手势密码
                        PreferenceUtils.put(GuideToAddGesturePasswordActivity.this, "gesture_password", pwd);
                        gestureLockView.clearGesture(0);
                        // 已经设置密码
                        PreferenceUtils.put(GuideToAddGesturePasswordActivity.this, "needSetPattern", false);
                        finish();
                    } else {
                        // On a mismatch firstPattern is kept, so the next pattern is again
                        // compared with the same first one.
                        hintText.setTextColor(Color.parseColor("#FFFFFF"));
                        hintText.setTextSize(17);
                        hintText.setText(R.string.passwords_not_match);
                        hintText.setTextColor(Color.WHITE);
                        hintText.startAnimation(shakeAnimation);
                        gestureLockView.clearGesture(1000);
                    }
                }
                // Runs after every pattern that passes the length check, but it only changes
                // anything after the first one.
                firstInput = false;
            }

            @Override
            public void onGestureStart() {

            }

            @Override
            public void onGestureCleared() {

            }
        }, hintText);
        // Adds the gesture view to the layout's container.
        gestureLockView.setParentView(gestureContainer);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDestroy() {
        // Only when "temp_show_line" is true are "lock_is_hide_line" set to true and the temporary
        // flag cleared; otherwise both keys are left unchanged.
        super.onDestroy();
        //恢复设置密码界面的系统默认设置
        if (PreferenceUtils.get(getContext(), "temp_show_line", false)) {
            PreferenceUtils.put(getContext(), "lock_is_hide_line", true);
            PreferenceUtils.put(getContext(), "temp_show_line", false);
        }
    }
}
