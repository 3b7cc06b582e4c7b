/*
 * Forwards analytics events to com.umeng.analytics.MobclickAgent.onEvent through reflection, so
 * there is no compile-time dependency on that library. Each method looks up the class and the
 * static method on every call and invokes it with a null receiver. Each returns null whether the
 * call succeeds or fails; any exception, including a missing class, is printed and swallowed. The
 * ad-event helpers build the event id from prefix, the network name and a fixed suffix joined by
 * underscores.
 */
package ads.util;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

public class EventTracker {
    /**
     * Mutable first part of every formatted ad event id; changing it affects all later events.
     */
    public static String prefix = "TT";

    /**
     * Uses the three-argument onEvent overload, passing eventValue along with the id.
     */
    public static Object logEventValue(Context mActivity, String eventId, String eventValue) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class, String.class);
            onEventMethod.invoke(null, mActivity, eventId, eventValue);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With the default prefix and adn "gdt" the id is "TT_gdt_CLK"; a null adn becomes the text
     * "null" in the id.
     */
    public static Object logClickEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_CLK", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as logClickEvent with suffix CLOSE; the ad helpers below differ only in their
     * suffix: EXP, LOADED, NOAD, REQ and SHOW.
     */
    public static Object logCloseEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_CLOSE", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object logExpEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_EXP", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object logLoadedEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_LOADED", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object logNoAdEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_NOAD", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object logRequestEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_REQ", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object logShowEvent(Context mActivity, String adn) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, String.format("%s_%s_SHOW", prefix, adn));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the overload whose third parameter is declared as Map, so the map is passed through
     * as is.
     */
    public static Object logEventMap(Context mActivity, String eventId, Map<String, String> map) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class, Map.class);
            onEventMethod.invoke(null, mActivity, eventId, map);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends eventId unchanged, with no prefix or suffix.
     */
    public static Object logEvent(Context mActivity, String eventId) {
        try {
            Method onEventMethod = Class.forName("com.umeng.analytics.MobclickAgent").getMethod("onEvent", Context.class, String.class);
            onEventMethod.invoke(null, mActivity, eventId);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
