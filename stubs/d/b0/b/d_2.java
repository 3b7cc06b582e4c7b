// Stand-in for the KeepAlive library (not served), under the name the code uses: instead of a
// keep-alive service it posts the foreground notification it is given.
package d.b0.b;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ykun.live_library.config.ForegroundNotification;

public final class d_2 {

    public static final int NOTIFICATION_ID = 13691;
    private static final String CHANNEL = "keep_live";

    private d_2() {
    }

    /** 申请忽略电池优化：替身没有可申请的 */
    public static void a(Context context) {
    }

    /** 开始保活，显示前台通知 */
    public static void a(Application application, int runMode, String title, String description, int iconRes,
                         ForegroundNotification notification) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(application, CHANNEL)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(iconRes)
                .setOngoing(true)
                .build());
    }
}
