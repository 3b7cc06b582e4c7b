/*
 * Robolectric end-to-end test of the floating shop icon. It starts a local backend server on the
 * API port and shows the float widget. A tap on the icon opens CpsActivity, which loads goods over
 * HTTP. A goods click must produce a report in the server log and open the goods link, and the
 * close button must remove the widget. HTTP replies arrive on other threads, so await polls the
 * condition between main-looper runs.
 */
package com.midu.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.midu.cpslibrary.R;
import com.obteza.applocker.http.ServerConfig;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.api.AdGoodsApi;
import app.ads.api.FloatWidget;
import server.BackendServer;

/** 任务 31：悬浮图标打开商品页，商品列表来自后台替身，点击商品上报并打开链接，关闭图标移除悬浮窗。 */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobTest {

    @After
    public void tearDown() {
        // Stops the server after every test, failing ones included, so the port is free for the
        // next run.
        BackendServer.stop();
    }

    /**
     * Up to 500 rounds of running the main looper and sleeping 10 ms, about 5 seconds in all. If
     * the condition is still false after that, the test fails with the timeout message.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("超时", done.getAsBoolean());
    }

    @Test
    public void floatIconOpensGoodsFromBackendAndCloses() throws Exception {
        // 构建把商品接口地址指向 127.0.0.1 的空闲端口，替身开在那里
        BackendServer.start(URI.create(ServerConfig.apiUrl).getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The widget is added as the last child of the activity's content view, which is how the
        // next line finds it.
        FloatWidget.showAt(activity, 1, 1, 0, 0);
        View floatView = content.getChildAt(content.getChildCount() - 1);
        View icon = floatView.findViewById(R.id.ivFloat);

        // 轻点图标（按下、抬起）打开商品页
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag. The 200 ms idle
        // lets the click handler start CpsActivity.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(CpsActivity.EXTRA_CPS_TYPE, 0));

        // 后台替身中广告位 1 的商品
        CpsActivity cps = Robolectric.buildActivity(CpsActivity.class, intent).setup().get();
        // The list fills asynchronously, so the test waits for it to be non-empty before checking
        // the two items and the hidden empty-state view.
        await(() -> cps.goodsList.size() > 0);
        assertEquals(2, cps.goodsList.size());
        assertEquals("手机支架", cps.goodsList.get(0).get("goodsName"));
        assertEquals(View.GONE, cps.tvEmpty.getVisibility());

        // 点击商品：上报到后台并打开商品链接
        cps.lvGoods.performItemClick(null, 0, 0);
        await(() -> BackendServer.log.stream().anyMatch(l -> l.startsWith("[上报] 商品 101，类型 1")));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://shop.example/goods/101", open.getDataString());
        // 中文备注原样上报
        AdGoodsApi.reportAdvertisingGoods(cps, 102, 2, "首页悬浮");
        await(() -> BackendServer.log.stream().anyMatch(l -> l.startsWith("[上报] 商品 102") && l.endsWith("备注 首页悬浮")));

        // 关闭图标移除悬浮窗
        floatView.findViewById(R.id.ivClose).performClick();
        // Closing detaches the float view from its parent rather than just hiding it.
        assertNull(floatView.getParent());
    }
}
