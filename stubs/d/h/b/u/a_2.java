// Stand-in for the Bytedance AppLog SDK (not served): its data observer, under the name the code uses.
package d.h.b.u;

import java.util.Map;

public interface a_2 {
    /** 设备 id 加载完成 */
    void a(Map<String, String> ids, Exception exception);

    /** 远程配置获取完成 */
    void b(Map<String, String> config, Exception exception);

    /** 设备 id 加载失败 */
    void a(Exception exception);
}
