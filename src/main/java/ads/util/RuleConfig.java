/*
 * Holds a static context for rule checks and looks up this app's resource ids by type and name.
 */
package ads.util;

import android.content.Context;

/**
 * 规则配置：判断广告规则时使用的上下文，以及按名称查资源。
 */
public class RuleConfig {

    /** AdManagerHolder.refreshAdsEnabled 读取，需调用方先设置 */
    public static Context context;

    /** 按类型和名称取本应用的资源 id，找不到返回 0 */
    public static int getIdentifier(Context context, String type, String name) {
        // The search covers only the context's own package. For example, type "string" with a name
        // that is not defined returns 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
