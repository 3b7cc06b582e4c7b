/*
 * These are Robolectric tests of the apps page in HomeActivity and of SearchActivity. They cover
 * locking and unlocking from the commonly used, locked and all-apps tabs, and the permission
 * dialog shown when access is missing. They also cover search by label and whether lock state
 * survives navigation, stop and recreation. Each test empties the lock and third-party lists in
 * the shared GlobalMobileApplicationData and installs four packages through the shadow package
 * manager. The UI is then driven by selecting tabs, tapping rows and settling ViewPagers. Results
 * are checked through the lock_list preference, broadcasts, the lock service's list and the tab
 * labels.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obteza.applocker.service.AppLockerService;
import com.obteza.applocker.service.UnlockByPasswordService;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.SearchActivity;
import com.obteza.applocker.ui.fragment.ApplyFragment;
import com.obteza.applocker.ui.fragment.CommonlyUsedFragment;
import com.obteza.applocker.ui.model.AppInfo;
import com.obteza.applocker.ui.model.GlobalMobileApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import app.locker.core.util.PreferenceUtils;

/** 作业 14、15：应用页的三个标签（加锁、解锁、权限对话框）与搜索 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shared instance outlives a single test, so its lists are reset before the packages
        // are installed.
        GlobalMobileApplicationData.getInstance().setLockList(new ArrayList<>());
        GlobalMobileApplicationData.getInstance().setThirdPartyAppList(new ArrayList<>());
        install("com.tencent.mm", "微信", false);
        install("com.android.settings", "设置", true);
        install("com.example.notes", "笔记", false);
        install("com.example.maps", "Maps", false);
    }

    /**
     * The label is a CharSequence so a styled label can be installed; nonLocalizedLabel carries it
     * as given.
     */
    private void install(String pkg, CharSequence label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void grant(boolean granted) {
        // Overlay drawing and usage-stats access for this uid are always switched together, so
        // tests see both granted or both missing.
        ShadowSettings.setCanDrawOverlays(granted);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** 等待后台线程加载完成并处理主线程消息 */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks once before sleeping, then up to 200 rounds of a 20 ms sleep and a main-looper
        // idle, about four seconds, for background loading to finish.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private static void tap(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs; the fixed 1000 by 2000 layout creates holders
        // for the rows that fit before one is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click runs anything the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(List<AppInfo> apps, String pkg) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPkgName().equals(pkg)) return i;
        }
        return -1;
    }

    /** 等页面滚动停下（设备上此时才销毁离屏的页面）：Robolectric 不绘制，由测试推进 ViewPager 的滚动 */
    private static void settle(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric does not draw, so computeScroll is called by hand to move the pager's scroll
        // along; the idles around it run work posted before and after.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void select(ApplyFragment apply, int tab) {
        // Selecting a tab also changes the ViewPager page, which is why the pager is settled
        // afterwards.
        apply.tabLayout.getTabAt(tab).select();
        settle(apply.viewPager);
    }

    private static void navigate(ActivityController<HomeActivity> home, int item) {
        home.get().bottomNavigation.setSelectedItemId(item);
        settle(home.get().viewPager);
    }

    /** 全部应用屏幕上显示的分组：首字母 -> 该组的应用格子 */
    private static Map<String, RecyclerView> shownGroups(ApplyFragment apply) throws InterruptedException {
        // Waits for the all-apps adapter to fill, then settles so its rows are laid out before
        // children are read.
        await(() -> apply.insideApplyFragment.adapter.getItemCount() > 0);
        settle(apply.viewPager);
        RecyclerView list = apply.insideApplyFragment.recyclerView;
        Map<String, RecyclerView> groups = new TreeMap<>();
        // Only rows attached to the list are read; the TreeMap sorts the initials so the key set
        // prints as a fixed string such as [B, M].
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            groups.put(((TextView) row.findViewById(R.id.tv_label_pinyin)).getText().toString(), row.findViewById(R.id.rl_label_data));
        }
        return groups;
    }

    private static boolean shownLocked(RecyclerView group, int position) {
        // position is a child index in the group's grid, so the cell must be on screen.
        return group.getChildAt(position).findViewById(R.id.img_lock_icon).getVisibility() == View.VISIBLE;
    }

    /** 首页第一页 */
    private static ApplyFragment apply(ActivityController<HomeActivity> home) {
        // Position 0 of the home fragment adapter is the apps page.
        return (ApplyFragment) home.get().fragmentAdapter.getItem(0);
    }

    private ActivityController<HomeActivity> openPage() throws InterruptedException {
        // Returns only after recommendations load, so each test starts with a populated commonly
        // used tab.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> apply(controller).commonlyUsedFragment.recommendAdapter.getItemCount() > 0);
        return controller;
    }

    private boolean updateSent() {
        // Scans every broadcast sent so far for the action_update_unlock_list action.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action_update_unlock_list".equals(intent.getAction())) return true;
        }
        return false;
    }

    /** 加锁服务（已在运行）为前台的 pkg 打开数字密码解锁界面 */
    private void awaitOverlayFor(ServiceController<AppLockerService> service, String pkg) throws InterruptedException {
        // The number lock method is stored before the command, so the password unlock service is
        // the one expected to start.
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("lock_method", "number").commit();
        // A foreground event for pkg at the current time is queued for the service to read on its
        // next command.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        service.startCommand(0, 1);
        await(() -> {
            Intent started;
            // Drains started services until the unlock service appears, skipping any others
            // started along the way.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (UnlockByPasswordService.class.getName().equals(started.getComponent().getClassName())) return true;
            }
            return false;
        });
        // The unlock service's static lockPackageName must name the app that came to the
        // foreground.
        assertEquals(pkg, UnlockByPasswordService.lockPackageName);
    }

    private static ActivityController<SearchActivity> openSearch(ActivityController<HomeActivity> home) {
        apply(home).searchView.performClick();
        // Robolectric records the started activity instead of launching it, so the search screen
        // is built from that recorded intent.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void appsPageListsLocksAndUnlocks() throws InterruptedException {
        grant(true);
        // The service is only created here; its commands are run later by awaitOverlayFor.
        ServiceController<AppLockerService> service = Robolectric.buildService(AppLockerService.class).create();
        ActivityController<HomeActivity> page = openPage();
        ApplyFragment apply = apply(page);
        List<AppInfo> recommend = apply.commonlyUsedFragment.recommendAdapter.getData();
        assertTrue(indexOf(recommend, "com.tencent.mm") >= 0);
        assertTrue(indexOf(recommend, "com.android.settings") >= 0);

        // 全部应用：屏幕上按首字母（中文取拼音）分组，点击 Maps 加锁
        select(apply, 2);
        // Only the B and M groups are on screen, and tapping the first cell of M locks Maps.
        Map<String, RecyclerView> groups = shownGroups(apply);
        assertEquals("[B, M]", groups.keySet().toString());
        tap(groups.get("M"), 0);

        // 去过“我的”再回来，在常用页点击微信加锁，切到锁定页时两个一起保存并通知服务
        navigate(page, R.id.home_me);
        navigate(page, R.id.menu_home);
        select(apply, 0);
        tap(apply.commonlyUsedFragment.recommendLockList, indexOf(recommend, "com.tencent.mm"));
        assertTrue(recommend.get(indexOf(recommend, "com.tencent.mm")).isOpened());
        select(apply, 1);
        // Switching to the locked tab saves both packages as a JSON array of package names.
        assertEquals("[\"com.example.maps\",\"com.tencent.mm\"]", PreferenceUtils.getString(app, "lock_list", ""));
        // The running service's lockList must already contain WeChat when the save is done.
        assertTrue(service.get().lockList.contains("com.tencent.mm"));
        awaitOverlayFor(service, "com.tencent.mm");
        // The tab label carries the count in parentheses; with nothing locked it shows no count.
        assertEquals("锁定的应用(2)", apply.tabLayout.getTabAt(1).getText().toString());
        assertEquals("微信", apply.lockedAppsFragment.adapter.getItem(1).getAppLabel());

        // 再次进入全部应用：Maps 带锁
        select(apply, 2);
        groups = shownGroups(apply);
        assertEquals("[B, M]", groups.keySet().toString());
        assertTrue(shownLocked(groups.get("M"), 0));

        // 锁定页：点击解锁，离开本页时保存
        select(apply, 1);
        // Two taps at position 0 unlock both apps, so each unlocked row must leave position 0 for
        // the next one to reach it.
        tap(apply.lockedAppsFragment.recyclerView, 0);
        tap(apply.lockedAppsFragment.recyclerView, 0);
        assertEquals("锁定的应用", apply.tabLayout.getTabAt(1).getText().toString());
        // Unlocks are saved on leaving the page; after pause and idle both the preference and the
        // service's list must be empty.
        page.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", PreferenceUtils.getString(app, "lock_list", ""));
        assertTrue(service.get().lockList.isEmpty());
        service.destroy();
    }

    @Test
    public void lockingWithoutPermissionsAsksForThem() throws InterruptedException {
        grant(false);
        ApplyFragment apply = apply(openPage());
        List<AppInfo> recommend = apply.commonlyUsedFragment.recommendAdapter.getData();
        int wechat = indexOf(recommend, "com.tencent.mm");
        tap(apply.commonlyUsedFragment.recommendLockList, wechat);
        // Without permissions the tap must not lock: the row stays off, the shared lock list stays
        // empty and the permission dialog shows instead.
        assertFalse(recommend.get(wechat).isOpened());
        assertTrue(GlobalMobileApplicationData.getInstance().getLockList().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_title);
        assertEquals(app.getString(R.string.permission_title), title.getText().toString());
    }

    @Test
    public void searchFindsByNameAndLocksOnLeaving() throws InterruptedException {
        grant(true);
        ActivityController<SearchActivity> controller = openSearch(openPage());
        SearchActivity search = controller.get();
        View notFound = search.findViewById(R.id.ll_not_found);

        // A blank query only produces a toast asking for an app name.
        search.searchEditText.setText(" ");
        search.searchButton.performClick();
        assertEquals(app.getString(R.string.name_of_the_queried_application), ShadowToast.getTextOfLatestToast());

        search.searchEditText.setText("没有这个");
        search.searchButton.performClick();
        assertEquals(View.VISIBLE, notFound.getVisibility());

        // A single character matches part of a label, so one result is expected and the not-found
        // view hides.
        search.searchEditText.setText("笔");
        search.searchButton.performClick();
        assertEquals(View.GONE, notFound.getVisibility());
        assertEquals(1, search.appInfoAdapter.getItemCount());
        assertEquals("com.example.notes", search.appInfoAdapter.getItem(0).getPkgName());

        tap(search.resultRecyclerView, 0);
        assertTrue(search.appInfoAdapter.getItem(0).isOpened());
        search.searchEditText.setText("微");
        search.searchButton.performClick();
        tap(search.resultRecyclerView, 0);
        // Locks made in search are saved when the screen pauses and stops, and an update broadcast
        // is sent.
        controller.pause().stop();
        assertEquals("[\"com.example.notes\",\"com.tencent.mm\"]", PreferenceUtils.getString(app, "lock_list", ""));
        assertTrue(updateSent());

        // 新的首页：加锁的微信仍在推荐中、笔记仍在全部应用中（带锁），也仍能搜到
        ActivityController<HomeActivity> again = openPage();
        ApplyFragment apply = apply(again);
        List<AppInfo> recommend = apply.commonlyUsedFragment.recommendAdapter.getData();
        assertTrue(recommend.get(indexOf(recommend, "com.tencent.mm")).isOpened());
        select(apply, 2);
        Map<String, RecyclerView> groups = shownGroups(apply);
        assertEquals("[B, M]", groups.keySet().toString());
        // Cell 0 of group B is the notes app locked from search.
        assertTrue(shownLocked(groups.get("B"), 0));
        search = openSearch(again).get();
        search.searchEditText.setText("笔");
        search.searchButton.performClick();
        assertEquals(1, search.appInfoAdapter.getItemCount());
        assertTrue(search.appInfoAdapter.getItem(0).isOpened());
    }

    @Test
    public void styledLabelIsListedAndShownLocked() throws InterruptedException {
        grant(true);
        // A label with a bold span checks that a styled label is still listed and read back as
        // plain text.
        SpannableString bold = new SpannableString("Bold");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        install("com.example.bold", bold, false);
        // The lock list is stored before the page opens, so the locked tab is built from it.
        PreferenceUtils.put(app, "lock_list", "[\"com.example.bold\"]");
        ApplyFragment apply = apply(openPage());
        select(apply, 1);
        assertEquals("锁定的应用(1)", apply.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Bold", apply.lockedAppsFragment.adapter.getItem(0).getAppLabel());
    }

    @Test
    public void oftenListKeepsItsSwitchesAcrossStop() throws InterruptedException {
        grant(true);
        ActivityController<HomeActivity> page = openPage();
        CommonlyUsedFragment often = apply(page).commonlyUsedFragment;
        int wechat = indexOf(often.recommendAdapter.getData(), "com.tencent.mm");
        // 推荐中加锁（进入最近加锁）再解锁，离开再回来：最近加锁中仍是解锁
        tap(often.recommendLockList, wechat);
        select(apply(page), 1);
        select(apply(page), 0);
        // After locking and leaving the tab, WeChat appears once among the recently locked apps.
        assertEquals(1, often.oftenAdapter.getItemCount());
        tap(often.recommendLockList, wechat);
        // A full stop, restart and resume, then idle, checks that the switch is not reset from
        // older data.
        page.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(often.oftenAdapter.getItem(0).isOpened());
        // 在最近加锁中加锁，离开再回来：仍是加锁
        tap(often.oftenLockList, 0);
        page.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(often.oftenAdapter.getItem(0).isOpened());
    }

    @Test
    public void recreatedHomeShowsTheLockedTab() throws InterruptedException {
        grant(true);
        PreferenceUtils.put(app, "lock_list", "[\"com.tencent.mm\"]");
        ActivityController<HomeActivity> page = openPage();
        select(apply(page), 1);
        // After recreate the old fragment belongs to the destroyed activity, so the new
        // ApplyFragment is taken from the fragment manager.
        page.recreate();
        ApplyFragment apply = (ApplyFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        // The restored page reloads in the background, so the test waits for the count to appear
        // in the tab label.
        await(() -> "锁定的应用(1)".equals(apply.tabLayout.getTabAt(1).getText().toString()));
    }
}
