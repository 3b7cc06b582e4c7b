/*
 * Lets the user search installed apps by label and lock or unlock each result, keeping the shared
 * lists in GlobalMobileApplicationData current. initView binds the views, then initData builds the
 * adapter, loads the shared lists and wires the keyboard action. The search button and the
 * keyboard both lead to search, which fills searchResult, the list the adapter shows. Toggling a
 * row edits lockList and moves the app to the front of oftenLockAppList; onStop saves the lock
 * list to preferences and broadcasts an update. On one manufacturer, locking first needs a
 * background pop-up op, which a worker thread polls for after the user is sent to app settings.
 */
package com.obteza.applocker.ui.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.widget.view.ClearEditText;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.adapter.AppInfoAdapter;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.model.AppInfo;
import com.obteza.applocker.ui.model.GlobalMobileApplicationData;
import com.obteza.applocker.ui.model.OftenLockAppInfo;

import lib.applock.app.util.PermissionUtils;
import app.locker.core.util.LogUtils;
import lib.applock.app.util.DeviceUtils;
import app.locker.core.util.PreferenceUtils;
import lib.dialog.base.anim.AnimStyle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends MyActivity implements View.OnClickListener{
    /**
     * Package names of locked apps; loadAppData replaces it with the list held by
     * GlobalMobileApplicationData, and every toggle writes it back there.
     */
    public List<String> lockList = new ArrayList<>();
    public List<OftenLockAppInfo> oftenLockAppList;
    public List<AppInfo> allAppList;
    public AppInfoAdapter appInfoAdapter;

    public AppCompatTextView searchButton;
    public ClearEditText searchEditText;
    public LinearLayout notFoundLayout;
    public RecyclerView resultRecyclerView;
    public List<AppInfo> searchResult;
    /**
     * Starts true; the polling thread sets it false while the op is missing, and onRestart and
     * onDestroy set it back to true.
     */
    public boolean xiaomiPermissionGranted = true;

    /**
     * 解决小米手机后台弹窗权限
     */
    private boolean checkXiaomiPopupPermission() {
        // Returns false whenever the dialog is shown, so the caller does not lock the app on this
        // tap and the user must tap again after granting.
        if ("Xiaomi".equals(DeviceUtils.getManufacturer())) {
            if (!isOpPermissionGranted()) {
                new MessageDialog.Builder(getContext())
                        .setTitle(R.string.xiao_mi_title)
                        .setAnimStyle(AnimStyle.DIALOG)
                        .setMessage(R.string.xiao_mi_tips)
                        .setListener(dialog -> {
                            openAppDetailSettings(getContext());
                            dialog.dismiss();
                            /*循环检查后台弹窗权限，直到开启后才重新展示Activity*/
                            new Thread(() -> {
                                // Checks again and again with no pause until the op is allowed,
                                // then relaunches this activity through the package's launch
                                // intent, pointed at this class.
                                xiaomiPermissionGranted = isOpPermissionGranted();
                                while (!xiaomiPermissionGranted){
                                    Log.i(SearchActivity.class.getSimpleName(), "检测小米手机后台弹窗权限 ");
                                    if (isOpPermissionGranted()) {
                                        Log.i(SearchActivity.class.getSimpleName(), "获取到小米后台开启应用权限");
                                        PermissionUtils.launch(getContext(), SearchActivity.class);
                                        Intent intent = getContext().getPackageManager()
                                                .getLaunchIntentForPackage(getContext().getPackageName());
                                        // setFlags replaces every flag on the launch intent with
                                        // FLAG_ACTIVITY_BROUGHT_TO_FRONT before the target class
                                        // is changed.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                        intent.setClass(getContext(), SearchActivity.class);
                                        startActivity(intent);
                                        break;
                                    }
                                }
                            }).start();
                        })
                        .show();
                return false;
            }
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * search reads allAppList and the toggle listener edits lockList and oftenLockAppList, so
     * these must be loaded before any query or tap.
     */
    private void loadAppData(){
        lockList = GlobalMobileApplicationData.getInstance().getLockList();
        oftenLockAppList = GlobalMobileApplicationData.getInstance().getOftenLockAppList();
        allAppList = GlobalMobileApplicationData.getInstance().getData();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initAppAdapter(){
        appInfoAdapter = new AppInfoAdapter(getContext());
        searchResult = new ArrayList<>();
        // isLock is the row's current state. True unlocks the row at once. False locks it only
        // when the pop-up check passes and checkPermission returns MODE_ALLOWED; otherwise a
        // permission request starts and the row stays unlocked.
        appInfoAdapter.setListener(((isLock, position) -> {
            AppInfo appInfo = appInfoAdapter.getItem(position);
            if (isLock) {
                appInfoAdapter.getData().get(position).setOpened(false);
                lockList.remove(appInfo.getPkgName());
                GlobalMobileApplicationData.getInstance().setLockList(lockList);
            } else {
                /*首先检测是否为小米手机，若是则检测打开后台弹窗权限*/
                if (checkXiaomiPopupPermission()) {
                    if (PermissionUtils.checkPermission(getContext()) == AppOpsManager.MODE_ALLOWED) {
                        appInfoAdapter.getData().get(position).setOpened(true);
                        lockList.add(appInfo.getPkgName());
                        GlobalMobileApplicationData.getInstance().setLockList(lockList);
                    } else {
                        PermissionUtils.requestPermission(getContext(), SearchActivity.class);
                    }
                }
            }
            // Runs after every tap, even a refused lock, so the app still moves to the front of
            // oftenLockAppList with whatever opened state it now has.
            appInfoAdapter.notifyDataSetChanged();
            updateOftenLockList(appInfo);
        }));
        resultRecyclerView.setNestedScrollingEnabled(false);
        resultRecyclerView.setHasFixedSize(true);
        // The adapter gets searchResult itself, so search clears and refills this same list and
        // then only has to notify the adapter.
        appInfoAdapter.setData(searchResult);
        resultRecyclerView.setAdapter(appInfoAdapter);
    }

    /**
     * 判断小米上的权限
     * @return  权限是否获取
     */
    private  boolean isOpPermissionGranted() {
        boolean ret=true;
        AppOpsManager ops = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Calls AppOpsManager.checkOpNoThrow by reflection with op 10021 for this app's uid
            // and package. Any exception, such as NoSuchMethodException when the method is
            // missing, counts as not granted.
            int op = 10021;
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Integer result = (Integer) method.invoke(ops, op, android.os.Process.myUid(), getContext().getPackageName());
            ret =result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("===", "not support");
            ret= false;
        }
        return ret;
    }

    /**
     * Matches entries by label and puts a fresh OftenLockAppInfo with the app's current opened
     * state at the front. With labels [A, B, C] and app B, the match is at index 1, so B is
     * removed and put back at 0, giving [B, A, C]. A match at 0 is replaced in place, and no match
     * inserts at the front.
     */
    private void updateOftenLockList(AppInfo appInfo){
        boolean found = false;
        int index = 0;
        // The loop does not stop at a match, so when labels repeat, the last match is the one
        // moved and the earlier ones stay.
        for (int i = 0; i < oftenLockAppList.size(); i++) {
            if (oftenLockAppList.get(i).getAppLabel().equals(appInfo.getAppLabel())){
                found = true;
                index = i;
            }
        }
        if (found){
            if (index == 0){
                oftenLockAppList.set(index, new OftenLockAppInfo(appInfo.getAppLabel(), appInfo.getPkgName(), appInfo.isOpened(), appInfo.getType()));
            } else {
                oftenLockAppList.remove(index);
                oftenLockAppList.add(0, new OftenLockAppInfo(appInfo.getAppLabel(), appInfo.getPkgName(), appInfo.isOpened(), appInfo.getType()));
            }
        } else {
            oftenLockAppList.add(0, new OftenLockAppInfo(appInfo.getAppLabel(), appInfo.getPkgName(), appInfo.isOpened(), appInfo.getType()));
        }
    }

    private void initEditorActionListener(){
        // Returns true for every editor action, so each one is consumed. Only send, done or an
        // Enter key-down starts a search, and a trimmed empty query shows a hint toast instead.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 点击键盘上的发送或完成按钮、或按下回车键时，开始搜索数据
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // 根据输入框中的关键字搜索数据
                    String searchString = Objects.requireNonNull(getSearchEditText(SearchActivity.this).getText()).toString().trim();
                    if (!TextUtils.isEmpty(searchString)) {
                        doSearch(SearchActivity.this, searchString);
                    } else {
                        toast(R.string.name_of_the_queried_application);
                    }
                }
                return true;
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initData() {
        // initAppAdapter uses resultRecyclerView, which initView assigns, so the view must be
        // bound before this runs.
        initAppAdapter();
        loadAppData();
        initEditorActionListener();
    }

    @Override
    public void initView() {
        searchButton = findViewById(R.id.tv_search);
        searchEditText = findViewById(R.id.ed_enter_app_name);
        notFoundLayout = findViewById(R.id.ll_not_found);
        resultRecyclerView = findViewById(R.id.rv_search_result);
        setOnClickListener(searchButton);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            // Follows the same trimmed, non-empty rule as the keyboard path.
            if (!"".equals(searchEditText.getText().toString().trim())) {
                search(searchEditText.getText().toString().trim());
            } else {
                toast(R.string.name_of_the_queried_application);
            }
        }
    }

    /**
     * 据关键字从allAppList获取数据并刷新列表
     * @param searchString 搜索关键字
     */
    private void search(final String searchString) {
        //        清除数据，刷新列表
        appInfoAdapter.clearData();
        searchResult.clear();
        LogUtils.log("Data", "searchResult(init) = " + searchResult.size());
        // Matching is a case-sensitive substring test on the label: query "ma" matches "Gmail" but
        // not "Maps". The contains check, based on AppInfo equality, keeps an app from being added
        // twice.
        for (AppInfo app : allAppList) {
            if (app.getAppLabel().contains(searchString)
                    && !searchResult.contains(app)) {
                searchResult.add(app);
            }
        }
        appInfoAdapter.notifyDataSetChanged();
        // When nothing matches, the not-found layout replaces the list.
        if (searchResult.size() > 0) {
            resultRecyclerView.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            notFoundLayout.setVisibility(View.VISIBLE);
            resultRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * 保存数据，即保存常用锁定app列表，已锁定列表
     */
    public void saveData() {
        // Stores the shared lock list as JSON under "lock_list" and broadcasts
        // "action_update_unlock_list" so receivers can reload it; the often-locked list is written
        // back to the shared holder either way.
        Gson gson = new Gson();
        String listGsonString = gson.toJson(GlobalMobileApplicationData.getInstance().getLockList());
        if (!TextUtils.isEmpty(listGsonString)) {
            PreferenceUtils.putString(this, "lock_list", listGsonString);
            sendBroadcast(new Intent("action_update_unlock_list"));
        }

        GlobalMobileApplicationData.getInstance().setOftenLockAppList(oftenLockAppList);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onStop() {
        LogUtils.log("LockActivity", "onStop");
        // Saves on every stop, so toggles persist whenever the screen leaves the foreground.
        saveData();
        super.onStop();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Runs on each return to this screen, for example from the settings page. The polling
        // loop's condition reads the flag, so setting it true makes that condition false.
        PermissionUtils.refreshState(getContext());
        if (!xiaomiPermissionGranted){
            xiaomiPermissionGranted = true;
        }
    }

    @Override
    public void onDestroy() {
        if (!xiaomiPermissionGranted){
            xiaomiPermissionGranted = true;
        }
        super.onDestroy();
    }
    /**
     * Static bridges that the anonymous editor listener uses to reach search and the edit text.
     */
    public static void doSearch(SearchActivity activity, String searchString) {
        activity.search(searchString);
    }

    public static ClearEditText getSearchEditText(SearchActivity activity) {
        return activity.searchEditText;
    }

    /**
     * 打开应用信息界面
     * @param context   context
     */
    private void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // GINGERBREAD and later use the app-details settings action with a package URI; FROYO and
        // older target the settings InstalledAppDetails component directly. NEW_TASK lets a
        // context that is not an activity start it.
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }
}
