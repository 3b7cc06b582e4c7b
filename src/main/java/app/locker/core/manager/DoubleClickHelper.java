/*
 * Detects a second press within 1500 ms of the first. The state is static, so it is shared by
 * every caller.
 */
package app.locker.core.manager;

import android.os.SystemClock;

/**
 *    desc   : 双击判断（如再按一次退出）
 */
public final class DoubleClickHelper {

    /** 两次点击的最长间隔 */
    public static final long DOUBLE_CLICK_TIME = 1500;

    private static long lastClickTime;

    private DoubleClickHelper() {}

    /** 距上一次点击不超过 DOUBLE_CLICK_TIME 时返回 true */
    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // A lastClickTime of 0 means no first press is pending. A hit resets it to 0, so a third
        // quick press starts a new pair. For example, presses at uptimes 1000, 2000 and 2500 ms
        // give false, true, false.
        boolean doubleClick = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = doubleClick ? 0 : now;
        return doubleClick;
    }
}
