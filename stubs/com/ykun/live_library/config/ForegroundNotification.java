// Stand-in for the KeepAlive library com.ykun.live_library (not served): the foreground notification's settings.
package com.ykun.live_library.config;

public class ForegroundNotification {

    public final ForegroundNotificationClickListener clickListener;

    public ForegroundNotification(ForegroundNotificationClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
