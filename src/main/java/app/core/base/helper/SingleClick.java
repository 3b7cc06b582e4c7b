/*
 * Tracks registered activities in a set backed by a WeakHashMap. An activity left registered can
 * still be garbage collected once nothing else refers to it, and it then drops out of the set.
 */
package app.core.base.helper;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 *    desc   : 防重复点击的界面登记（register 与 unregister 成对调用）
 */
public final class SingleClick {

    private static final Set<Activity> ACTIVITIES = Collections.newSetFromMap(new WeakHashMap<>());

    private SingleClick() {}

    public static void register(Activity activity) {
        ACTIVITIES.add(activity);
    }

    public static void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }
}
