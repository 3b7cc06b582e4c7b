/*
 * Shows two lists of apps that can be locked, a recommended list and an often-locked list, and
 * keeps each row's lock state in step across both. initData builds the adapters, then a background
 * thread scans installed packages in loadAppData. That thread splits them into recommended, system
 * and third-party lists, marks locked packages and publishes them to GlobalMobileApplicationData.
 * It then posts a message whose handler fills the adapters on the main thread. The toggle
 * listeners edit lockedPkgNames and oftenLockedList; onPause and onStop store the latter as JSON,
 * and onResume reads it back to rebuild the often list. Locking needs a zero popup state and, for
 * one manufacturer, a background-popup op; when either is missing, a dialog opens and a polling
 * thread runs until the permission arrives or a volatile flag ends it.
 */
package com.obteza.applocker.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseDialog;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.http.response.EnumConstant;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.adapter.AppInfoAdapter;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.dialog.PermissionDialog;
import com.obteza.applocker.ui.dialog.WaitDialog;
import com.obteza.applocker.ui.model.AppInfo;
import com.obteza.applocker.ui.model.GlobalMobileApplicationData;
import com.obteza.applocker.ui.model.OftenLockAppInfo;

import lib.applock.app.util.PermissionUtils;
import lib.applock.app.util.DeviceUtils;
import app.locker.core.util.PreferenceUtils;
import ads.util.EventTracker;
import lib.ui.base.constant.MessageIcons;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CommonlyUsedFragment extends MyFragment<HomeActivity> {

    public static final String TAG = "CommonlyUsedFragment";

    public static CommonlyUsedFragment newInstance() {
        return new CommonlyUsedFragment();
    }

    /**
     * UI
     */
    public RecyclerView recommendLockList;
    public RecyclerView oftenLockList;
    public AppInfoAdapter oftenAdapter;
    public AppInfoAdapter recommendAdapter;
    public LinearLayout emptyListLayout;
    public AppCompatTextView experienceTextView;
    /**
     * Callback for the experience text view; onClick forwards the tap only when a listener has
     * been set through setExperienceListener.
     */
    public interface ExperienceListener {
        void onExperienceClick();
    }
    public ExperienceListener experienceListener;
    @Override
    public int getLayoutId() {
        return R.layout.commonly_used_fragment;
    }

    /**
     *
     *  数据
     */
    public List<AppInfo> appInfoBuffer = new ArrayList<>();
    /**
     * Cleared and refilled by getSystemApps during loadAppData. removeExcludedSystemApps then
     * trims this same list object in place, and the result is published as the system list.
     */
    public List<AppInfo> systemAppList = new ArrayList<>();
    public List<AppInfo> thirdPartyAppList = new ArrayList<>();
    /**
     * Locked package names, shared by both toggle listeners. loadAppData replaces the list with
     * the JSON stored under "lock_list" when that is non-empty, and every toggle pushes the list
     * to GlobalMobileApplicationData after changing it.
     */
    public List<String> lockedPkgNames = new ArrayList<>();
    /**
     * Assigned in loadAppData on the loader thread and used by getSystemApps, getThirdPartyApps
     * and toAppInfo.
     */
    public PackageManager packageManager;
    /**
     * Assigned on the main thread in initData and used only by loadAppIcon, which rebuilds the
     * often list in onResume.
     */
    public PackageManager iconPackageManager;
    public Gson gson;
    public List<AppInfo> recommendAppList = new ArrayList<>();
    /**
     * Stored form of the often list, newest first, written as JSON by onPause and onStop.
     * loadOftenLockedApps builds oftenLockedAppInfos from it one entry to one row, so the
     * listeners use a single index into both.
     */
    public List<OftenLockAppInfo> oftenLockedList = new ArrayList<>();
    public String pkgNameCache;
    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the
     * fragment. The loader thread in initData sends what=1 here, so all adapter and view changes
     * happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    recommendAdapter.setData(recommendAppList);
                    oftenAdapter.setData(oftenLockedAppInfos);
                    if (oftenLockedAppInfos.size() > 0) {
                        oftenLockList.setVisibility(View.VISIBLE);
                        emptyListLayout.setVisibility(View.GONE);
                    } else {
                        emptyListLayout.setVisibility(View.VISIBLE);
                        oftenLockList.setVisibility(View.GONE);
                    }
                    // This is the first permission check after a fresh start, because onResume
                    // skips the check on its first call.
                    checkLockPermissions();
                    // loadingDialog is already set here: initData creates it before returning, and
                    // this handler cannot run until that call has finished.
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    public Type listType;
    /**
     * Rows shown in the often list, cleared and rebuilt from oftenLockedList on each onResume.
     */
    public List<AppInfo> oftenLockedAppInfos = new ArrayList<>();

    /**
     * 对话框
     */
    public BaseDialog loadingDialog;
    public BaseDialog permissionDialog;
    public BaseDialog xiaomiDialog;

    /**
     * 对话框状态
     */
    public volatile boolean accessPermissionGranted;
    public volatile boolean xiaomiPermissionGranted;
    /**
     * Set by onPause when it closes an open dialog, so that onResume opens the dialog again;
     * onResume then resets the flag.
     */
    public boolean permissionDialogDismissed = false;
    public boolean xiaomiDialogDismissed = false;

    /**
     * Builds both adapters and creates gson, which loadAppData, loadOftenLockedApps, onPause and
     * onStop need; onPause and onStop test gson for null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initAdapters() {
        gson = new Gson();

        // 初始化RecommendLockAdapter
        recommendAdapter = new AppInfoAdapter(getContext());
        recommendAdapter.setListener(new AppInfoAdapter.OnLockToggleListener() {

            @Override
            public void onLockToggle(Boolean isOpen, int position) {
                AppInfo item = recommendAdapter.getItem(position);
                // isOpen is the row's current state, so true means the user is unlocking the app
                // and false means locking it.
                if (isOpen) {

                    recommendAppList.get(position).setOpened(false);
                    // 锁定列表移除
                    lockedPkgNames.remove(item.getPkgName());
                    //---缓存
                    GlobalMobileApplicationData.getInstance().setOftenLockAppList(oftenLockedList);
                    GlobalMobileApplicationData.getInstance().setLockList(lockedPkgNames);
                    //同步
                    boolean found = false;
                    int index = 0;
                    for (int i = 0; i < oftenAdapter.getData().size(); i++) {
                        if (item.getAppLabel().equals(oftenAdapter.getData().get(i).getAppLabel())) {
                            found = true;
                            index = i;
                        }
                    }
                    if (found) {
                        oftenAdapter.getItem(index).setOpened(false);
                        oftenLockedList.get(index).setOpened(false);
                    }
                } else {
                    // Locking goes ahead only when the manufacturer check passes and the popup
                    // state is 0. If the manufacturer check fails, it has already shown its own
                    // dialog and nothing else happens. Any other popup state opens the permission
                    // dialog instead.
                    if (checkXiaomiPermission()) {
                        if (PermissionUtils.getPopupState(getContext())==0) {
                            recommendAppList.get(position).setOpened(true);
                            lockedPkgNames.add(item.getPkgName());
                            //---缓存
                            GlobalMobileApplicationData.getInstance().setOftenLockAppList(oftenLockedList);
                            GlobalMobileApplicationData.getInstance().setLockList(lockedPkgNames);
                            //同步
                            boolean found = false;
                            int index = 0;
                            for (int i = 0; i < oftenAdapter.getData().size(); i++) {
                                if (item.getAppLabel().equals(oftenAdapter.getData().get(i).getAppLabel())) {
                                    found = true;
                                    index = i;
                                }
                            }
                            if (found) {
                                oftenAdapter.getItem(index).setOpened(true);
                            }
                            //缓存-常用应用
                            saveOftenLockApp(item);
                            //显示或隐藏常用列表
                            if (oftenLockedAppInfos.size() > 0) {
                                oftenLockList.setVisibility(View.VISIBLE);
                                emptyListLayout.setVisibility(View.GONE);
                            } else {
                                emptyListLayout.setVisibility(View.VISIBLE);
                                oftenLockList.setVisibility(View.GONE);
                            }
                            //过多超额删除
                            if (oftenLockedList.size()>10){
                                 for (int i=oftenLockedList.size()-10;i>0;i--){
                                     oftenLockedList.remove(oftenLockedList.get(oftenLockedList.size()-1));
                                     oftenLockedAppInfos.remove(oftenLockedAppInfos.get(oftenLockedAppInfos.size()-1));
                                 }
                            }

                        } else {
                            // Clearing the field makes showPermissionDialog build a new dialog, so
                            // its granted counts reflect the current permissions.
                            permissionDialog=null;
                            showPermissionDialog();
                        }
                    }
                }
                // Both adapters are refreshed because either branch may change rows in both lists.
                recommendAdapter.notifyDataSetChanged();
                oftenAdapter.notifyDataSetChanged();
            }
        });
        recommendLockList.setNestedScrollingEnabled(false);
        recommendLockList.setHasFixedSize(true);
        recommendLockList.setAdapter(recommendAdapter);

        // 初始化OftenLockAdapter
        oftenAdapter = new AppInfoAdapter(getContext());
        oftenAdapter.setListener(new AppInfoAdapter.OnLockToggleListener() {

            @Override
            public void onLockToggle(Boolean isOpen, int position) {
                // position indexes both the adapter data and oftenLockedList, so the two are
                // updated together.
                AppInfo item = oftenAdapter.getItem(position);
                if (isOpen) {
                    oftenAdapter.getData().get(position).setOpened(false);
                    oftenLockedList.get(position).setOpened(false);
                    // 锁定列表移除
                    lockedPkgNames.remove(item.getPkgName());
                    //---缓存
                    GlobalMobileApplicationData.getInstance().setOftenLockAppList(oftenLockedList);
                    GlobalMobileApplicationData.getInstance().setLockList(lockedPkgNames);
                    //同步
                    boolean found = false;
                    int index = 0;
                    for (int i = 0; i < recommendAdapter.getData().size(); i++) {
                        if (item.getAppLabel().equals(recommendAdapter.getData().get(i).getAppLabel())) {
                            found = true;
                            index = i;
                        }
                    }
                    if (found) {
                        recommendAdapter.getItem(index).setOpened(false);
                    }
                } else {
                    // Locking from this list does not call saveOftenLockApp, so the row keeps its
                    // place.
                    if (checkXiaomiPermission()){
                        if (PermissionUtils.getPopupState(getContext())==0) {
                            oftenAdapter.getData().get(position).setOpened(true);
                            oftenLockedList.get(position).setOpened(true);
                            // 锁定列表添加
                            lockedPkgNames.add(item.getPkgName());
                            //---缓存
                            GlobalMobileApplicationData.getInstance().setOftenLockAppList(oftenLockedList);
                            GlobalMobileApplicationData.getInstance().setLockList(lockedPkgNames);
                            //同步
                            boolean found = false;
                            int index = 0;
                            for (int i = 0; i < recommendAdapter.getData().size(); i++) {
                                if (item.getAppLabel().equals(recommendAdapter.getData().get(i).getAppLabel())) {
                                    found = true;
                                    index = i;
                                }
                            }
                            if (found) {
                                recommendAdapter.getItem(index).setOpened(true);
                            }
                        }else{
                            permissionDialog=null;
                            showPermissionDialog();
                        }

                    }
                }
                recommendAdapter.notifyDataSetChanged();
                oftenAdapter.notifyDataSetChanged();
            }
        });
        oftenLockList.setNestedScrollingEnabled(false);
        oftenLockList.setHasFixedSize(true);
        oftenLockList.setAdapter(oftenAdapter);
    }

    /**
     * 后台弹出App权限检测
     */

    //小米手机适配
    private boolean checkBackgroundPopupPermission(){
        boolean result = false;
        AppOpsManager ops = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);

        try {
            Class clazz = ops.getClass();
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int op = 10021;
            int mode = (int)method.invoke(ops, op, android.os.Process.myUid(), getContext().getPackageName());
            if(mode == AppOpsManager.MODE_ALLOWED) {
                result = true;
            }

        } catch (Exception ex) {
            Log.e("===","not support");
        }
        return result;
    }



    @RequiresApi(api = Build.VERSION_CODES.M)

    @Override
    public void initData() {
        initAdapters();
        iconPackageManager=getContext().getPackageManager();
        // 加载应用数据
        new Thread(() -> {
            loadAppData();
            // 完成后通知主线程更新UI
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }).start();

        if (loadingDialog == null) {
            WaitDialog.Builder builder = new WaitDialog.Builder(getContext()).setMessage(getString(R.string.common_loading));
            loadingDialog = builder.create();
        }
        //展示
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        //修改密码的存储
        if (PreferenceUtils.getBoolean(getContext(),"passwordIsSetFlag",true)){
            PreferenceUtils.put(getContext(),"passwordIsSetFlag",false);
        }
    }

    @Override
    public void initView() {
        emptyListLayout=findViewById(R.id.ll_list_is_null_view);
        recommendLockList = findViewById(R.id.rv_recommend_lock_list);
        oftenLockList = findViewById(R.id.rv_often_lock_list);
        experienceTextView = findViewById(R.id.tv_to_experience);
        setOnClickListener(experienceTextView);
    }

    @Override
    public void onClick(View view) {
        if (view == experienceTextView) {
            if (experienceListener != null) {
                experienceListener.onExperienceClick();
            }
        }
    }
    /**
     * 设置体验按钮的监听器
     *
     * @param listener 监听器对象
     */
    public void setExperienceListener(ExperienceListener listener) {
        this.experienceListener = listener;
    }

    /**
     * Forcing both flags to true ends any polling thread. Removing the queued messages stops case
     * 1 from touching views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        accessPermissionGranted=true;
        xiaomiPermissionGranted=true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns 1 or 0 rather than a boolean, so getCombinedPermissionState can add the two states.
     */
    private int getUsageStatsState() {
        boolean usageStatsGranted = PermissionUtils.isUsageStatsGranted(getContext());
        if (!usageStatsGranted) {
            return 0;
        }
        return 1;
    }
    private int getOverlayState() {
        boolean overlayGranted = PermissionUtils.isOverlayGranted(getContext());
        if (!overlayGranted) {
            return 0;
        }
        return 1;
    }
    /**
     * Counts the granted permissions, 0 to 2. For example, overlay granted and usage access not
     * granted gives 1 + 0 = 1.
     */
    private int getCombinedPermissionState() {
        int overlayState = getOverlayState();
        int usageStatsState = getUsageStatsState();
        return overlayState + usageStatsState;
    }
    /**
     * 配置并显示权限对话框
     */
    private void showPermissionDialog(){
        // Built once and reused. Callers set permissionDialog to null first when the dialog must
        // be rebuilt with fresh counts.
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog.Builder(getContext(),getOverlayState(),getUsageStatsState())
                    .setTitle(R.string.permission_title)
                    .setCancel(R.string.common_cancel)
                    .setConfirm(R.string.permission_confirm)
                    .setGrantedCount(getCombinedPermissionState())
                    .setListener(new PermissionDialog.PermissionDialogListener() {
                        //取消
                        @Override
                        public void onCancel(BaseDialog baseDialog) {
                            baseDialog.dismiss();
                        }
                        //跳转
                        @Override
                        public void onJump(BaseDialog baseDialog) {
                            EventTracker.logEvent(getContext(), "grown_attribution_event_key_behavior");
                        }
                        //授权结束监听器
                        @Override
                        public void onGrantFinished(BaseDialog baseDialog, boolean allGranted) {
                            if (allGranted) {
                                new Thread(() -> {
                                    //判断权限检测是否授权结束
                                    accessPermissionGranted = (getUsageStatsState() == 1);
                                    //检测用户权限是否授权完毕
                                    while (!accessPermissionGranted) {
                                        Log.i(TAG, "检测允许访问权限 ");
                                        if (getUsageStatsState() == 1 ){
                                            Log.i(TAG, "获取到允许访问权限");
                                            PermissionUtils.launch(getContext(), HomeActivity.class);
                                            Intent intent= getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                            intent.setClass(getContext(), HomeActivity.class);
                                            startActivity(intent);
                                            break;
                                        }

                                    }
                                }).start();
                                EventTracker.logEvent(getContext(), "grown_attribution_event_key_behavior2");
                            }
                        }

                    })
                    .create();
        }
        //对话框未显示时显示
        if (!permissionDialog.isShowing()) {
            Log.i(TAG, "常用片段 显示权限对话框");
            permissionDialog.show();
        }
    }

    //获取常用应用列表
    private void loadOftenLockedApps() {
        // Rebuilds the shown often list from the JSON stored by onPause and onStop. An empty string
        // or "[]" gives an empty list.
        if (oftenLockedAppInfos == null) {
            oftenLockedAppInfos = new ArrayList<>();
        }
        if (listType == null) {
            listType = new TypeToken<List<AppInfo>>() {}.getType();
        }
        // Clearing first stops repeated onResume calls from adding duplicate rows.
        oftenLockedAppInfos.clear();
        // 读取常用打开应用--历史--加密
        String oftenLockListSTR = PreferenceUtils.getString(getContext(), "oftenLockedListSTR", "");
        if ("".equals(oftenLockListSTR)||"[]".equals(oftenLockListSTR)) {
            oftenLockedList = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<OftenLockAppInfo>>(){}.getType();
            // Gson fills the list from the stored JSON; an entry's icon is loaded later by package
            // name, and a package that is no longer installed gives a null icon.
            oftenLockedList = gson.fromJson(oftenLockListSTR, type);
        }
        // 获取常用-回显
        if (oftenLockedList.size() > 0) {
            for (OftenLockAppInfo oftenLockAppInfo : oftenLockedList) {
                oftenLockedAppInfos.add(new AppInfo(
                        oftenLockAppInfo.getAppLabel(),
                        loadAppIcon(oftenLockAppInfo.getPkgName()),
                        oftenLockAppInfo.getPkgName(),
                        oftenLockAppInfo.isOpened(),
                        oftenLockAppInfo.getType()
                ));
            }
            // 刷新UI
            oftenAdapter.notifyDataSetChanged();
            oftenLockList.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            GlobalMobileApplicationData.getInstance().setOftenLockAppList(oftenLockedList);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkLockPermissions() {
        if(GlobalMobileApplicationData.getInstance().getLockList().size()>0){
            if (PermissionUtils.getPopupState(getContext())!=0){
                showPermissionDialog();
                toast(R.string.open_permission_permission);
            }
            checkXiaomiPermission();
        }
    }
    /**
     * Returns true for any other manufacturer or when the background-popup op is allowed.
     * Otherwise it shows the dialog, built once and kept, and returns false, so the lock toggles
     * make no change.
     */
    private boolean checkXiaomiPermission() {
        //小米手机后台弹出权限检测
        if ("Xiaomi".equals(DeviceUtils.getManufacturer())){
            if (!checkBackgroundPopupPermission()){
                if (xiaomiDialog == null) {
                    xiaomiDialog = new MessageDialog.Builder(getContext())
                            .setTitle(R.string.xiao_mi_title).setIcon(MessageIcons.DEFAULT)
                            .setMessage(R.string.xiao_mi_tips)
                            .setListener(new MessageDialog.MessageDialogListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // Opens this app's details screen in settings, then polls the
                                    // op the same way the permission dialog polls usage access,
                                    // ending on grant or when xiaomiPermissionGranted is forced to
                                    // true.
                                    openAppSettings(getContext());
                                    dialog.dismiss();
                                    new Thread(() -> {
                                        //判断权限检测是否授权结束
                                        xiaomiPermissionGranted = (checkBackgroundPopupPermission());
                                        //检测用户权限是否授权完毕
                                        while (!xiaomiPermissionGranted) {
                                            Log.i(TAG, "检测小米手机后台弹窗权限");
                                            if (checkBackgroundPopupPermission() ){
                                                Log.i(TAG, "获取到小米后台开启应用权限");
                                                PermissionUtils.launch(getContext(), HomeActivity.class);
                                                Intent intent= getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                                                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                                intent.setClass(getContext(), HomeActivity.class);
                                                startActivity(intent);
                                                break;
                                            }
                                        }
                                    }).start();
                                }
                            })
                            .create();
                }
                //对话框未显示时显示
                if (!xiaomiDialog.isShowing()) {
                    Log.i(TAG, "常用片段 显示小米权限对话框");
                    xiaomiDialog.show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Removes matches in place through the iterator, which avoids a
     * ConcurrentModificationException, and returns the same list object.
     */
    private List<AppInfo> removeExcludedSystemApps(List<AppInfo> systemAppList) {
        Iterator<AppInfo> iterator = systemAppList.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if ("com.android.settings".equals(appInfo.getPkgName())
                    || "com.coloros.gallery3d".equals(appInfo.getPkgName())
                    || "com.android.gallery3d".equals(appInfo.getPkgName())
                    || "com.android.mms".equals(appInfo.getPkgName())
                    || "com.android.dialer".equals(appInfo.getPkgName())
                    || "com.android.contacts".equals(appInfo.getPkgName())
                    || "com.android.camera".equals(appInfo.getPkgName())
                    || "com.android.browser".equals(appInfo.getPkgName())
                    || "com.huawei.camera".equals(appInfo.getPkgName())
                    || "com.android.phone".equals(appInfo.getPkgName())
                    || "com.android.net.wifi".equals(appInfo.getPkgName())
                    || "com.android.service.wifi".equals(appInfo.getPkgName())
                    || "com.android.bluetooth".equals(appInfo.getPkgName())
            ) {
                iterator.remove();
            }
        }
        return systemAppList;
    }
    /**
     * Copies matching apps into a new list, so the later in-place removal from systemAppList does
     * not touch the recommended apps. An empty input returns an empty list.
     */
    private List<AppInfo> filterRecommendApps(List<AppInfo> systemAppList) {
        List<AppInfo> recommendApps = new ArrayList<>();
        if (systemAppList.size()==0){return recommendApps;}
        for (AppInfo appInfo : systemAppList) {
            if ("com.android.settings".equals(appInfo.getPkgName())
                    || "com.coloros.gallery3d".equals(appInfo.getPkgName())
                    || "com.android.gallery3d".equals(appInfo.getPkgName())
                    || "com.android.mms".equals(appInfo.getPkgName())
                    || "com.android.dialer".equals(appInfo.getPkgName())
                    || "com.android.contacts".equals(appInfo.getPkgName())

                    || "com.android.camera".equals(appInfo.getPkgName())
                    || "com.android.browser".equals(appInfo.getPkgName())
                    || "com.huawei.camera".equals(appInfo.getPkgName())
                    || "com.miui.gallery".equals(appInfo.getPkgName())
            ) {
                recommendApps.add(appInfo);
            }
        }
        return recommendApps;
    }



    /**
     * Matches by label, not package, and keeps the last match. For example, with [A, B, C],
     * locking B finds index 1, removes B's row and entry, and puts B first: [B, A, C]. A match at
     * index 0 is replaced in place. A new label is added at the front and the list grows by one;
     * the caller trims it to 10.
     */
    private void saveOftenLockApp(AppInfo item) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < oftenLockedList.size(); i++) {
            if (oftenLockedList.get(i).getAppLabel().equals(item.getAppLabel())) {
                found = true;
                index = i;
            }
        }
        if (found) {
            //移除布局
            oftenAdapter.removeItem(index);
            if (index == 0) {
                oftenLockedList.set(0, new OftenLockAppInfo(item.getAppLabel(), item.getPkgName(), item.isOpened(), item.getType()));
            } else {
                oftenLockedList.remove(index);
                oftenLockedList.add(0, new OftenLockAppInfo(item.getAppLabel(), item.getPkgName(), item.isOpened(), item.getType()));
            }
        } else {
            oftenLockedList.add(0, new OftenLockAppInfo(item.getAppLabel(), item.getPkgName(), item.isOpened(), item.getType()));
        }
        //添加
        oftenAdapter.addItem(0, item);
    }

    /**
     * Runs on the loader thread started by initData. It fills systemAppList and thirdPartyAppList,
     * moves recommended apps out of both, applies the stored lock list and publishes the results;
     * the handler's case 1 then displays them.
     */
    private void loadAppData() {
        systemAppList.clear();
        thirdPartyAppList.clear();
        packageManager = getContext().getPackageManager();
        // getSystemApps and getThirdPartyApps append to the fields cleared above and return them.
        systemAppList = getSystemApps();
        thirdPartyAppList = getThirdPartyApps();
        //推荐
        recommendAppList = filterRecommendApps(systemAppList);
        List<AppInfo> buffer= new ArrayList<>();
        for (AppInfo appInfo : thirdPartyAppList) {
            // Two fixed third-party packages go to the recommended list. Every other app goes into
            // buffer, which then replaces thirdPartyAppList.
            if ("com.tencent.mobileqq".equals(appInfo.getPkgName())||"com.tencent.mm".equals(appInfo.getPkgName())){
                recommendAppList.add(appInfo);
            }else{
                buffer.add(appInfo);
            }
        }
        //移除 推荐
        thirdPartyAppList.clear();
        thirdPartyAppList=buffer;
        //系统
        List<AppInfo> filteredSystemAppList = removeExcludedSystemApps(systemAppList);
        String lockListSTR = PreferenceUtils.getString(getContext(), "lock_list", "");
        // 读取上锁的数据
        if (!TextUtils.isEmpty(lockListSTR)) {
            lockedPkgNames = gson.fromJson(lockListSTR, new TypeToken<List<String>>() {
            }.getType());
            if (!lockedPkgNames.isEmpty()) {

                recommendAppList = markLockedApps(recommendAppList);
                filteredSystemAppList = markLockedApps(filteredSystemAppList);
                thirdPartyAppList = markLockedApps(thirdPartyAppList);
            }
        }
        // 更新GlobalMobileApplicationData中的数据（加锁列表与其他标签共用同一个实例）
        GlobalMobileApplicationData.getInstance().setLockList(lockedPkgNames);
        GlobalMobileApplicationData.getInstance().setRecommendLockAppsList(recommendAppList);
        GlobalMobileApplicationData.getInstance().setSystemAppList(filteredSystemAppList);
        GlobalMobileApplicationData.getInstance().setThirdPartyAppList(thirdPartyAppList);
    }

    // 获取系统应用
    private List<AppInfo> getSystemApps() {
        // GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept. The list is
        // sorted by display label, so the lists keep that order.
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(installedApplications,
                new ApplicationInfo.DisplayNameComparator(packageManager));
        for (ApplicationInfo applicationInfo : installedApplications) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                AppInfo systemApp = toAppInfo(applicationInfo);
                // Skips entries whose label contains "com" or "Android" or is longer than 10
                // characters; a label of 11 characters, for example, is dropped.
                if (systemApp.getAppLabel().contains("com")||systemApp.getAppLabel().contains("Android")||systemApp.getAppLabel().length()>10){
                    continue;
                }
                // An app whose package is already in lockedPkgNames is marked opened but left out
                // of the result.
                if (!lockedPkgNames.isEmpty()) {
                    boolean isLocked = false;
                    for (int i = 0; i < lockedPkgNames.size(); i++) {
                        if (TextUtils.equals(applicationInfo.packageName, lockedPkgNames.get(i))) {
                            systemApp.setOpened(true);
                            isLocked = true;
                            break;
                        }
                    }
                    if (!isLocked) {
                        systemAppList.add(systemApp);
                    }
                } else {
                    systemAppList.add(systemApp);
                }
            }
        }
        return systemAppList;
    }

    // 获取第三方应用
    private List<AppInfo> getThirdPartyApps() {
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(installedApplications,
                new ApplicationInfo.DisplayNameComparator(packageManager));
        for (ApplicationInfo applicationInfo : installedApplications) {
            // A zero FLAG_SYSTEM bit marks a non-system app. This app's own package is skipped, so
            // it never appears in the list.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                AppInfo thirdPartyApp = toAppInfo(applicationInfo);
                if (thirdPartyApp.getPkgName().equals(getContext().getPackageName())) {
                    continue;
                }
                if (!lockedPkgNames.isEmpty()) {
                    boolean isLocked = false;
                    for (int i = 0; i < lockedPkgNames.size(); i++) {
                        if (TextUtils.equals(applicationInfo.packageName, lockedPkgNames.get(i))) {
                            thirdPartyApp.setOpened(true);
                            isLocked = true;
                            break;
                        }
                    }
                    if (!isLocked) {
                        thirdPartyAppList.add(thirdPartyApp);
                    }
                } else {
                    thirdPartyAppList.add(thirdPartyApp);
                }
            }
        }
        return thirdPartyAppList;
    }

    /**
     * Every app built here has type 0 and the default opened state; markLockedApps or the scans
     * set opened later.
     */
    private AppInfo toAppInfo(ApplicationInfo applicationInfo) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppLabel(applicationInfo.loadLabel(packageManager).toString());
        appInfo.setAppIcon(applicationInfo.loadIcon(packageManager));
        appInfo.setPkgName(applicationInfo.packageName);
        appInfo.setType(0);
        return appInfo;
    }



    /**
     * Sets opened on each app whose package is in lockedPkgNames, changing the given list in place
     * and returning it. It never clears a flag.
     */
    private List<AppInfo> markLockedApps(List<AppInfo> appList) {
        for (int i = 0; i < appList.size(); i++) {
            if (lockedPkgNames.contains(appList.get(i).getPkgName())) {
                appList.get(i).setOpened(true);
            }
        }
        return appList;
    }

    /**
     * Looks up the icon through iconPackageManager. A package that is not installed throws
     * NameNotFoundException, which is logged and gives a null icon.
     */
    private Drawable loadAppIcon(String pkgName){
        try {
            ApplicationInfo applicationInfo=iconPackageManager.getApplicationInfo(pkgName,PackageManager.GET_META_DATA);
            iconPackageManager.getApplicationLabel(applicationInfo);
            return  iconPackageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On API 9 and up, opens the app-details settings screen for this package.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(),
                    null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction("android.intent.action.VIEW");
            intent .setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }
    /**
     * Stores the often list as JSON under the same key that loadOftenLockedApps reads. The save is
     * skipped when initAdapters has not yet created gson.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop: " + oftenLockedList);
        //缓存
        if (gson!=null){
            PreferenceUtils.put(getContext(),"oftenLockedListSTR",gson.toJson(oftenLockedList));
        }
        super.onStop();
    }
    /**
     * True until the first onResume, which skips the permission check because the handler's case 1
     * runs it once the data has loaded.
     */
    public boolean firstResume = true;
    @Override
    public void onPause() {
        super.onPause();
        // 切换标签后 onResume 按存储的数据重建常用列表，所以离开时先保存
        if (gson!=null){
            PreferenceUtils.put(getContext(),"oftenLockedListSTR",gson.toJson(oftenLockedList));
        }
        // Open dialogs are closed and flagged here, so onResume can show them again.
        if (permissionDialog!=null&&permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialogDismissed = true;
        }
        if (xiaomiDialog!=null&&xiaomiDialog.isShowing()) {
            xiaomiDialog.dismiss();
            xiaomiDialogDismissed = true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        // VIP users get the ad container hidden. Otherwise, ads are scheduled 2 and 3 seconds
        // later, but only when the lock screen is not showing.
        if (UserInfoConfig.getInstance().getIsVip().intValue() == EnumConstant.YesNo.YES.getStatus()){
            //gone广告
            findViewById(R.id.adview_container).setVisibility(View.GONE);
        }else {
            if (!MyActivity.isLockShowing){
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GDTUtils.getInstance(getContext()).loadInterPopRandom(getActivity(), GDTUtils.interPopPercent,null);
                    }
                }, 2000);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GDTUtils.getInstance(getContext()).loadNativeExpress(getActivity(), findViewById(R.id.adview_container),330,205);
                    }
                }, 3000);
            }else{
                Log.i(TAG, "lock no ad");
            }
        }
        
        // 应用--历史--加密
        loadOftenLockedApps();
        // 设置--管理--加锁--由AppInfo 回显
        if (recommendAdapter.getData()!=null){
            for(int i=0;i<recommendAdapter.getData().size();i++){
                if (lockedPkgNames.contains(recommendAdapter.getData().get(i).getPkgName())) {
                    recommendAdapter.getData().get(i).setOpened(true);
                }else{
                    recommendAdapter.getData().get(i).setOpened(false);
                }
            }
            recommendAdapter.notifyDataSetChanged();
        }
        
        
        // Later resumes check permissions unless a dialog is about to be reopened below.
        if (!firstResume) {
            // 非首次恢复时检查权限
            if (!permissionDialogDismissed) {
                checkLockPermissions();
            }
        } else {//第一次-跳过检查
            firstResume = false;
        }
        
        //重新显示权限对话框
        if (permissionDialogDismissed) {
            permissionDialog.dismiss();
            permissionDialog=null;
            showPermissionDialog();
            permissionDialogDismissed = false;
        }

        //重新显示小米权限对话框
        if (xiaomiDialogDismissed) {
            if (xiaomiDialog!=null){
                xiaomiDialog.show();
            }
            xiaomiDialogDismissed = false;
        }
        //结束后台的权限检测线程
        if (!xiaomiPermissionGranted) {
            xiaomiPermissionGranted = true;
        }
        if (!accessPermissionGranted) {
            accessPermissionGranted = true;
        }
    }
}
