/*
 * Lists the apps whose package names are in the shared lock list and lets a tap remove one from
 * it. Each resume resolves the packages to labels and icons, builds a fresh adapter, and queues
 * handler messages that set the adapter data and write the count into the second tab's title. A
 * tap removes the app from the adapter, lockedApps and lockedPackages, pushes the shorter list to
 * the shared data and queues a count update. saveLockList writes the shared list as JSON to
 * preferences and broadcasts the change.
 */
package com.obteza.applocker.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.hjq.base.BaseAdapter;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.adapter.LockedApplicationAdapter;
import com.obteza.applocker.ui.model.AppInfo;
import com.obteza.applocker.ui.model.GlobalMobileApplicationData;

import app.locker.core.util.LogUtils;
import app.locker.core.util.PackageUtils;
import app.locker.core.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LockedAppsFragment extends MyFragment<HomeActivity>
        implements BaseAdapter.OnItemClickListener {

    /**
     * Replaced by a new instance on every loadLockedApps call.
     */
    public LockedApplicationAdapter adapter;


    public AppCompatTextView  unlockPrompt;
    public RecyclerView recyclerView;
    /**
     * Supplied through the constructor. updateTabCount writes to the tab at index 1, so that tab
     * must exist. A fragment the system re-creates has none and uses its ApplyFragment's.
     */
    public final TabLayout tabLayout;



    /**
     * After a load this is the list returned by the shared data's getLockList; taps remove entries
     * from it.
     */
    public List<String> lockedPackages ;

    // 锁定列表（展示用）
    public List<AppInfo> lockedApps ;

    public Gson gson;

    // 应用管理器
    public PackageManager packageManager;

    public int tabIndex = 0;
    public String lockedTitle = "锁定的应用";

    // 构造函数参数tabLayout：Fragment对应的控件对象
    public LockedAppsFragment(TabLayout tabLayout) {
        lockedPackages = new ArrayList<>();
        lockedApps = null;
        this.tabLayout = tabLayout;
    }

    // 系统重建Fragment时使用
    public LockedAppsFragment() {
        this(null);
    }

    /**
     * These final fields have constant initializers, which makes them constant variables and lets
     * the handler's switch use them as case labels.
     */
    public final int whatUpdateTab = 0;  // 更新TabLayout的文字数量
    public final int whatRefreshList = 1;  // 刷新列表数据
    public final int whatSetCount = 2;  // 按传入的数量更新标签

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Both this case and whatRefreshList are queued by one load that has stored
                // packages, so the tab text is set twice with the same count.
                case whatUpdateTab:
                    // 重新计算要显示的个数
                    updateTabCount(lockedApps.size());
                    break;
                case whatRefreshList:
                    // 重新计算要显示的个数
                    updateTabCount(lockedApps.size());
                    // 加载完成后执行刷新
                    adapter.setData(lockedApps);
                    break;
                case whatSetCount:
                    // 获取个数
                    int lockListSize = msg.arg1;
                    updateTabCount(lockListSize);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendWhat(int what) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void initView() {
        unlockPrompt= findViewById(R.id.tv_UnlockPrompt);
        recyclerView = findViewById(R.id.recyclerView);


        // lockedApps must be non-null before onResume, which clears it.
        lockedApps = new ArrayList<>();
        // 应用管理器
        packageManager = Objects.requireNonNull(getActivity()).getPackageManager();

        gson = new Gson();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_locked_apps;
    }

    @Override
    public void initData() {

    }

    // 列表项点击事件：将应用移出锁定列表
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // With three locked apps, tapping one leaves two rows, and the tab then reads the title
        // followed by (2).
        AppInfo appInfo = adapter.getItem(position);
        // 删除这个项目数据
        adapter.removeItem(position);
        // 将这个成员在lockedApps中移除
        lockedApps.remove(appInfo);
        // 保存修改
        lockedPackages.remove(appInfo.getPkgName());
        // Pushes the shortened package list to the shared data. ApplyFragment saves it.
        GlobalMobileApplicationData.getInstance().setLockList(lockedPackages);
        // 发送信息用于更新当前Fragment TabLabel显示的item计数
        sendCountMessage(adapter.getItemCount());
    }

    public void sendCountMessage(int listSize) {
        // 通过Handler告知主线程新的计数
        Message message = Message.obtain();
        message.arg1 = listSize;
        message.what = whatSetCount;
        handler.sendMessage(message);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtils.log("i-onAttach", "执行了onAttach方法");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 将未处理的消息移除
        handler.removeCallbacksAndMessages(null);
        LogUtils.log("i-onDestroy", "执行了onDestroy方法");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.log("i-onPause", "执行了onPause方法");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("All", "LockFragment执行了onResume方法");
        loadLockedApps();
    }

    private void loadLockedApps() {

        // When the preference holds no lock list, lockedPackages is left unchanged and lockedApps
        // stays empty, so only whatRefreshList is sent, which sets an empty list and the bare tab
        // title.
        lockedApps.clear();
        if (!TextUtils.isEmpty(PreferenceUtils.getString(getActivity(), "lock_list", ""))) {
            lockedPackages = GlobalMobileApplicationData.getInstance().getLockList();
            String title = "";
            for (int i = 0; i < lockedPackages.size(); i++) {
                ApplicationInfo appInfo = PackageUtils.getApplicationInfo(Objects.requireNonNull(getActivity()), lockedPackages.get(i));

                // Packages that no longer resolve come back null and are skipped.
                if (appInfo != null) {
                    // 加入应用信息用于显示
                    AppInfo app = toAppInfo(appInfo);
                    // 跳过与上一项名称相同的应用
                    if (!title.equals(app.getAppLabel())) {
                        app.setOpened(true);
                        lockedApps.add(app);
                    }
                    title = app.getAppLabel();
                }

            }
            // 通知主线程更新标签计数
            sendWhat(whatUpdateTab);
        }

        // A new adapter is built and attached on every resume. Data reaches it only when the
        // queued whatRefreshList is handled after this method returns.
        adapter = new LockedApplicationAdapter(getAttachActivity());
        adapter.setOnItemClickListener(this);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // 通知主线程刷新列表数据
        sendWhat(whatRefreshList);
    }

    private AppInfo toAppInfo(ApplicationInfo appInfo) {
        AppInfo app = new AppInfo();
        app.setAppLabel(appInfo.loadLabel(packageManager).toString());
        app.setAppIcon(appInfo.loadIcon(packageManager));
        app.setPkgName(appInfo.packageName);
        app.setType(0);
        return app;
    }

    /** 保存锁定列表到持久存储 */
    public void saveLockList() {
        // The shared list holds the toggles of every tab, not only this one's.
        String strLockedPackages = gson.toJson(GlobalMobileApplicationData.getInstance().getLockList());
        // Nothing is stored or broadcast when serialization yields an empty string.
        if (!TextUtils.isEmpty(strLockedPackages)) {
            PreferenceUtils.put(Objects.requireNonNull(getActivity()), "lock_list", strLockedPackages);
            // 发送广播，通知锁定列表更新了
            Objects.requireNonNull(getActivity()).sendBroadcast(new Intent("action_update_unlock_list"));
        }
    }

    public static LockedAppsFragment newInstance(TabLayout tabLayout) {
        return new LockedAppsFragment(tabLayout);
    }

    public void updateTabCount(int listSize) {
        // Uses the constructor's tab layout or, when re-created without one, the parent
        // ApplyFragment's. A count of 3 gives lockedTitle followed by (3); zero or less gives the
        // bare title.
        TabLayout tabLayout = this.tabLayout != null ? this.tabLayout : ((ApplyFragment) getParentFragment()).tabLayout;
        if (listSize > 0)
            Objects.requireNonNull(tabLayout.getTabAt(1)).setText(lockedTitle + "(" + listSize + ")");
        else
            Objects.requireNonNull(tabLayout.getTabAt(1)).setText(lockedTitle);
    }

}
