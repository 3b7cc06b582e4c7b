/*
 * Robolectric tests for HomeActivity's four pages, its bottom navigation, how a page is chosen at
 * start-up and the double back press that exits. Each test opens the activity in one of two ways:
 * through HomeActivity.start, whose recorded intent is replayed into Robolectric.buildActivity, or
 * through a hand-built intent. The activity is kept in the home field so that the @After hook can
 * wait for the apply page's background load before the next test runs.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.fragment.ApplyFragment;
import com.obteza.applocker.ui.fragment.CommonlyUsedFragment;
import com.obteza.applocker.ui.fragment.MeFragment;
import com.obteza.applocker.ui.fragment.NoteBookFragment;
import com.obteza.applocker.ui.fragment.SafeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 作业 2：首页的四个页面、底部导航、start(ctx, Fragment)、连按两次返回退出 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application is handed to HomeActivity.start, so the started intent is recorded on its
     * shadow and open can pick it up from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /** 应用页在后台线程读取应用列表：等它的消息回到主线程，免得落到下一个测试 */
    static void awaitAppsLoaded(HomeActivity home) throws InterruptedException {
        // Item 0 of the adapter is the ApplyFragment, as the first test checks, and the loading
        // dialog belongs to its commonlyUsedFragment. A null home gives a null page, so the loop
        // is skipped, for example when a test failed before opening the activity.
        CommonlyUsedFragment page = home == null ? null : ((ApplyFragment) home.fragmentAdapter.getItem(0)).commonlyUsedFragment;
        // This polls at most 250 times with a 20 ms sleep each, about 5 s in all. It stops as soon
        // as the dialog is missing or no longer showing.
        for (int i = 0; i < 250 && page != null && page.loadingDialog != null && page.loadingDialog.isShowing(); i++) {
            Thread.sleep(20);
            // Idling the main looper runs whatever the background thread has posted, including the
            // message that dismisses the dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void finishLoading() throws InterruptedException {
        awaitAppsLoaded(home);
    }

    private HomeActivity open(Class<? extends com.obteza.applocker.common.MyFragment<?>> page) {
        HomeActivity.start(app, page);
        // start only asks the application to start the activity, and Robolectric records the
        // intent instead of launching it. Replaying that intent keeps the page choice that start
        // put into it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling lets any work the activity posted during setup, such as selecting the requested
        // page, run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void fourPagesSwitchedByTheBottomBar() {
        HomeActivity home = open(SafeFragment.class);
        assertEquals(4, home.fragmentAdapter.getCount());
        // This is the adapter order that the pager indices follow: 0 apply, 1 safe, 2 notebook, 3
        // me.
        Class<?>[] pages = {ApplyFragment.class, SafeFragment.class, NoteBookFragment.class, MeFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], home.fragmentAdapter.getItem(i).getClass());
        }
        // Opening with SafeFragment.class must select index 1 and mark the matching bottom item as
        // selected.
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals(R.id.home_safe, home.bottomNavigation.getSelectedItemId());

        int[] items = {R.id.home_note, R.id.home_me, R.id.menu_home};
        // Each click is paired with the page it should show: note goes to 2, me to 3, and
        // menu_home back to 0.
        int[] expected = {2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            home.bottomNavigation.findViewById(items[i]).performClick();
            assertEquals(expected[i], home.viewPager.getCurrentItem());
        }
    }

    @Test
    public void loginSuccessOpensMe() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("login_success", true);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(3, home.viewPager.getCurrentItem());
        // The login_success extra has to be removed from the activity's intent once page 3 has
        // been chosen.
        assertFalse(home.getIntent().hasExtra("login_success"));
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity home = open(ApplyFragment.class);
        assertEquals(0, home.viewPager.getCurrentItem());
        home.onBackPressed();
        assertEquals(app.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        // The first press only shows the hint. Because the second press comes after 500 ms of
        // looper time and still exits, the exit window must be longer than 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(home.isFinishing());

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.isFinishing());
    }
}
