// Stand-in for the Bytedance AppLog SDK (not served): AppLog's static calls under the names the code
// uses. It keeps the settings, header values and events in memory and logs them; nothing is sent.
package d.h.b;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a_2 {

    public static r config;
    public static boolean encryptAndCompress;
    public static final List<d.h.b.u.a_2> observers = new ArrayList<>();
    public static final Map<String, Object> headers = new HashMap<>();
    public static final List<String> events = new ArrayList<>();

    private a_2() {
    }

    public static void c(boolean enable) {
        encryptAndCompress = enable;
    }

    /** 添加数据回调 */
    public static void a(d.h.b.u.a_2 observer) {
        observers.add(observer);
    }

    /** 初始化 */
    public static void a(Context context, r initConfig, Activity activity) {
        config = initConfig;
        log("init " + initConfig.appId + " " + initConfig.channel);
    }

    /** 设置公共参数 */
    public static void b(String key, Object value) {
        headers.put(key, value);
        log("header " + key + "=" + value);
    }

    /** 上报事件 */
    public static void b(String event) {
        events.add(event);
        log("event " + event);
    }

    private static void log(String message) {
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.a(message, null);
        } else {
            Log.d("AppLog", message);
        }
    }
}
