// Stand-in for the com.hjq.toast library (not served): shows a short Android Toast.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Context appContext;

    private ToastUtils() {}

    public static void init(Application application) {
        appContext = application;
    }

    public static void show(CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 与原库一样可在任意线程调用：切到主线程显示
            new Handler(Looper.getMainLooper()).post(() -> show(text));
            return;
        }
        // Before init this stub silently shows nothing, whereas the hjq library throws when asked
        // for a toast before init.
        if (appContext != null && text != null) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int id) {
        if (appContext != null) {
            show(appContext.getText(id));
        }
    }

    public static void show(Object object) {
        show(object != null ? object.toString() : "null");
    }
}
