// Stand-in for the Bytedance AppLog SDK (not served): InitConfig, the settings handed to the init
// call, under the names the code uses.
package d.h.b;

import java.util.HashMap;
import java.util.Map;

public class r {

    public final String appId;
    public final String channel;
    /** 其余开关，按调用的方法名记下 */
    public final Map<String, Object> options = new HashMap<>();
    public boolean logEnable;
    public i_2 logger;

    public r(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void f(boolean enable) {
        options.put("f", enable);
    }

    public void b(boolean enable) {
        options.put("b", enable);
    }

    public void g(int value) {
        options.put("g(int)", value);
    }

    public void g(boolean enable) {
        options.put("g(boolean)", enable);
    }

    public void s(boolean enable) {
        options.put("s", enable);
    }

    public void c() {
        options.put("c", true);
    }

    /** 是否输出日志 */
    public void w(boolean enable) {
        logEnable = enable;
    }

    public void a(i_2 logger) {
        this.logger = logger;
    }
}
