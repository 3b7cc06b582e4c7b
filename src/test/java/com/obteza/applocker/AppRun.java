/*
 * Starts the app from the package's launch intent and walks through at most 12 screens. For each
 * screen it builds the started activity, idles half a second, prints the visible texts and answers
 * the screen as a new user would. It then follows the next activity started by the application or
 * by that screen, and the walk ends when none was started. The last screen's decor view is drawn
 * into a bitmap, which native graphics mode renders, and is written out as a PNG.
 */
package com.obteza.applocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app from the manifest's launcher as a new user would,
 * answers each screen, prints each screen reached and writes a PNG of the last one
 * (target/last-screen.png). Run with: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity last = null;
        // The 12-step cap stops a screen that keeps restarting itself from looping forever.
        for (int step = 0; intent != null && step < 12; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("== " + activity.getClass().getName() + ": " + texts(activity.getWindow().getDecorView()));
            answer(activity);
            last = activity;
            // Activities started through the application context are checked first, then those
            // started by the activity itself.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        View root = last.getWindow().getDecorView();
        // Each side is at least 1 because Bitmap.createBitmap rejects zero sizes, which an
        // unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== last screen written to target/last-screen.png");
    }

    /** 像新用户一样回答当前页面 */
    private static void answer(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (name.equals("AuthorizationActivity")) {
            activity.findViewById(R.id.btn_authorization_agree).performClick();
        } else if (activity instanceof com.obteza.applocker.ui.activity.UnlockByPasswordActivity) {
            // 第一次使用：在数字键盘上两次输入同一个密码
            LockTest.type(((com.obteza.applocker.ui.activity.UnlockByPasswordActivity) activity).numericKeyboard, "12341234");
        } else if (activity instanceof com.qq.e.adsa.SplashActivity) {
            // Idles six seconds so tasks the splash screen posts with delays up to that long run
            // and can start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
    }

    /**
     * Collects non-empty TextView texts depth first; a view that is not visible returns before
     * recursing, so its whole subtree is skipped.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
