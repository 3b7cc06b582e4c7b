// Stand-in for the KeepAlive library com.ykun.live_library (not served): the notification's click callback.
package com.ykun.live_library.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
