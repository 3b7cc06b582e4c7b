/*
 * Wraps SharedPreferences access: a boolean agreement flag kept in its own file, plus typed get
 * and put helpers on a second file named by PREF_NAME. Each call fetches the preferences again,
 * and each write uses commit, which writes synchronously on the calling thread.
 */
package ads.mediation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 协议和 SP 工具。
 */
public class SpUtils {

    /**
     * All the getX and putX helpers share this file. Renaming it leaves earlier values behind in
     * the old file.
     */
    public static String PREF_NAME = "md_config_url_0310";
    public static String POLICY_URL = "http://updates.example/policyurl.json";
    public static String SERVICE_URL = "http://updates.example/serviceurl.json";

    /**
     * Reads the key "rule" from a preferences file also named "rule", separate from PREF_NAME; it
     * returns false until setRuleAccepted has run.
     */
    public static boolean isRuleAccepted(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("rule", Context.MODE_PRIVATE);
        return pref.getBoolean("rule", false);
    }

    public static void setRuleAccepted(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("rule", Context.MODE_PRIVATE);
        pref.edit().putBoolean("rule", true).commit();
    }

    /**
     * Stores false instead of removing the key, which reads the same as never accepted.
     */
    public static void clearRuleAccepted(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("rule", Context.MODE_PRIVATE);
        pref.edit().putBoolean("rule", false).commit();
    }

    /**
     * Returns defVal when the key is absent; a key stored under a different type makes
     * SharedPreferences throw ClassCastException, and the same holds for getInt and getLong.
     */
    public static String getString(Context ctx, String key, String defVal) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, defVal);
    }

    public static void putString(Context ctx, String key, String val) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(key, val).commit();
    }

    public static int getInt(Context ctx, String key, int defVal) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, defVal);
    }

    public static void putInt(Context ctx, String key, int val) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(key, val).commit();
    }

    public static long getLong(Context ctx, String key, long defVal) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, defVal);
    }

    public static void putLong(Context ctx, String key, long val) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(key, val).commit();
    }
}
