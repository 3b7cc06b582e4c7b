/*
 * Reads and writes ad-related ints and strings by key in the SpUtils store. Fixed keys hold the
 * last reward time and the unlocked ids. It also builds the agreement, rules, disclaimer and
 * privacy page addresses from ServerConfig.updatesUrl.
 */
package ads.util;

import android.content.Context;

import ads.mediation.SpUtils;
import com.obteza.applocker.http.ServerConfig;

/**
 * 广告相关的本地记录（激励次数、时间、已解锁 id）与协议页面地址，存于 SpUtils 的配置文件。
 */
public class Settings2 {

    public static final String KEY_REWARD_DATE = "MD_GDT_REWARD_DATE";
    public static final String KEY_UNLOCKED_IDS = "MD_UNLOCKED_IDS";

    /**
     * These four addresses are built once, when the class loads. A later change to
     * ServerConfig.updatesUrl does not reach them unless they are reassigned.
     */
    public static String userAgreementUrl = ServerConfig.updatesUrl + "/rule/agreement.html";
    public static String appRulesUrl = ServerConfig.updatesUrl + "/rule/rules.html";
    public static String disclaimerUrl = ServerConfig.updatesUrl + "/rule/disclaimer.html";
    public static String privacyPolicyUrl = ServerConfig.updatesUrl + "/rule/privacy.html";

    public static void save(Context context, String key, int value) {
        SpUtils.putInt(context, key, value);
    }

    public static void save(Context context, String key, String value) {
        SpUtils.putString(context, key, value);
    }

    public static int getInt(Context context, String key, int defVal) {
        return SpUtils.getInt(context, key, defVal);
    }

    /** 最近一次拿到激励的时间（毫秒字符串） */
    public static String getLastRewardTime(Context context, String defVal) {
        return SpUtils.getString(context, KEY_REWARD_DATE, defVal);
    }

    /** 已解锁的 id，以 ",id," 的形式拼接 */
    public static String getUnlockedIds(Context context, String defVal) {
        return SpUtils.getString(context, KEY_UNLOCKED_IDS, defVal);
    }
}
