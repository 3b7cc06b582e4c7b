/*
 * Robolectric tests for the helper classes in this package and for the wave refresh header. They
 * cover the store and feedback intents and the dialog from MarketUtils, the first-saved id from
 * DeviceInfo, JsonHelper's parsing of a reply's data field, and WaveRefreshHeader's state through
 * one refresh cycle. Each test checks started intents or object fields rather than pixels.
 */
package app.ads.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.midu.cpslibrary.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.refresh.header.WaveRefreshHeader;

/** 任务 32：MarketUtils、DeviceInfo、JsonHelper 与 WaveRefreshHeader。 */
@RunWith(RobolectricTestRunner.class)
public class HelpersJobTest {

    /**
     * The market calls start activities from this application, so their intents are read from the
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void marketUtilsStartsStoreAndMailAndShowsDialog() {
        MarketUtils.openCurrentAppMarket(app);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With no store app registered, the generic market scheme is used with this app's own
        // package id.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // 装有华为市场时改走它的链接与包名
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.huawei.appmarket";
        info.activityInfo.name = "Market";
        // Registering an activity for APP_MARKET_URI makes the package manager report that store
        // as installed, so openMarket switches to its own scheme and pins the intent's package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUtils.APP_MARKET_URI)), info);
        MarketUtils.openMarket(app, "x.y");
        store = shadowOf(app).getNextStartedActivity();
        assertEquals("appmarket://details?id=x.y", store.getDataString());
        assertEquals("com.huawei.appmarket", store.getPackage());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarketUtils.sendFeedback(activity);
        // sendFeedback wraps the mail intent in a chooser, so the real intent is read from
        // EXTRA_INTENT of the one that was started.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("应用锁"));

        boolean[] clicked = {false};
        MarketUtils.showDialog(activity, "提示", "内容", true, v -> clicked[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With these arguments the update button stays hidden; clicking OK must run the listener
        // and dismiss the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_update).getVisibility());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceInfoKeepsFirstUuid() {
        // The first ANDROID_ID is prefixed and stored. After ANDROID_ID changes, the stored value
        // is still returned, so the id is created only once.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("sfa-a1b2c3", DeviceInfo.getOrCreateUuid(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff");
        assertEquals("sfa-a1b2c3", DeviceInfo.getOrCreateUuid(app));
        assertEquals("sfa-a1b2c3", DeviceInfo.getStoredUuid(app));
    }

    @Test
    public void jsonHelperParsesDataEnvelope() {
        // The numbers cover each case. total and id fit in an int and come back as Integer, rate
        // has a fraction and comes back as Double, and price stays a String. 3000000000 and
        // -3000000000 lie outside the int range (±2147483647) and come back as Long.
        String json = "{\"code\":200,\"data\":{\"total\":1,\"list\":[{\"id\":101,\"price\":\"9.9\",\"rate\":2.5,\"big\":3000000000,\"small\":-3000000000}]}}";
        Map data = JsonHelper.getInstance().parseDataMap(json, java.util.HashMap.class);
        assertEquals(1, data.get("total"));
        Map goods = (Map) ((List) data.get("list")).get(0);
        assertEquals(101, goods.get("id"));
        assertEquals("9.9", goods.get("price"));
        assertEquals(2.5, goods.get("rate"));
        assertEquals(3000000000L, goods.get("big"));
        assertEquals(-3000000000L, goods.get("small"));

        Page page = JsonHelper.getInstance().parseData(json, Page.class);
        assertEquals(1, page.total);
        // 缺少 data 时得到一个新实例而不是 null
        assertEquals(0, JsonHelper.getInstance().parseData("{\"code\":500}", Page.class).total);
    }

    /**
     * A public static class with a public field and the default constructor, so the parser can
     * create and fill it.
     */
    public static class Page {
        public int total;
    }

    @Test
    public void waveHeaderDrawsAsRefreshHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        WaveRefreshHeader header = new WaveRefreshHeader(activity);
        layout.setRefreshHeader(header);
        // The layout needs a content view besides the header. Idling the looper lets it attach the
        // header, after which refreshKernel is set.
        layout.addView(new View(activity));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(header, layout.getRefreshHeader());
        assertSame(SpinnerStyle.FixedBehind, header.getSpinnerStyle());
        assertNotNull(header.refreshKernel);

        // autoRefresh(0) starts with no delay. After two seconds of looper time the header has
        // moved down (currentOffset > 0) and its spinner is rotating.
        layout.autoRefresh(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(header.currentOffset > 0);
        assertTrue(header.rotating);

        // finishRefresh(0) ends with no delay. Two more seconds let the finish animation complete,
        // so rotation stops and finishProgress reaches 1.
        layout.finishRefresh(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(header.rotating);
        assertEquals(1f, header.finishProgress, 0.001f);
    }
}
