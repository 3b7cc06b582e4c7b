/*
 * Shows photo paths kept as a JSON string in AppPreferences, opens one in a full-size viewer, and
 * lets the user choose a maximum-error option and toggle a capture switch that needs camera and
 * storage permissions. loadCachedPhotos parses "intruderPhotos" with Gson into photoPaths and
 * switches between the list and the empty layout. onPause writes photoPaths back, and also saves
 * the switch state once permission has been confirmed. The viewer returns an updated list under
 * "respond", which replaces photoPaths and sets skipReload so that the following onRestart does
 * not overwrite it with the stored copy. Loading relies on the views and adapter set up in
 * initView.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.adapter.IntruderAdapter;
import com.obteza.applocker.ui.dialog.HintDialog;
import com.obteza.applocker.ui.dialog.MenuDialog;
import com.obteza.applocker.ui.dialog.MessageDialog;

import app.locker.core.util.AppPreferences;
import app.locker.core.util.LogUtils;
import com.permission.request.PermissionCallback;
import com.permission.request.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public final class IntruderActivity extends MyActivity implements BaseAdapter.OnItemClickListener {
    public static final String TAG = "IntruderActivity";
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public IntruderAdapter intruderAdapter;

    public LinearLayout errorCountLayout;
    public AppCompatTextView errorCountText;

    /**
     * Index into errorCountOptions (0 to 3), stored as "maximumErrorPosition" with a default of 1.
     */
    public int maxErrorPosition; // 允许的最大错误次数索引
    public List<String> errorCountOptions; //选项

    public Gson gson;
    public ArrayList<String> photoPaths;

    public Switch captureSwitch;
    /**
     * Read from "intrusionCaptureStatus" at startup.
     */
    public boolean captureEnabled;
    /**
     * Set only once the permissions are known to be granted; it decides whether onPause saves the
     * switch state.
     */
    public boolean captureStarted;
    /**
     * Links the viewer launch in onItemClick to the handling in onActivityResult.
     */
    public final int pictureRequestCode = 100;
    /**
     * Set when the viewer returns a list, so that the next onRestart keeps that list instead of
     * reloading from preferences.
     */
    public boolean skipReload = false;



    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_intruders);
        emptyLayout = findViewById(R.id.ll_pic_null_view);
        errorCountLayout = findViewById(R.id.ll_error_count);
        errorCountText = findViewById(R.id.tv_error_count);
        captureSwitch = findViewById(R.id.sw_btn_intruder);
        //设置 Adapter 监听
        intruderAdapter = new IntruderAdapter(getActivity());
        intruderAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(intruderAdapter);

        // The switch starts from the stored state and is off by default.
        captureEnabled = AppPreferences.getInstance().getBoolean("intrusionCaptureStatus",false);
        captureSwitch.setChecked(captureEnabled);
        setOnClickListener(errorCountLayout,captureSwitch);

    }

    /**
     * Gson has to be created before loadCachedPhotos, which uses it to parse the stored JSON.
     */
    @Override
    public void initData() {
        /*
                初始化错误选项Options文本
         */
        initErrorCountOptions();

        //初始化Gson解析器，用于缓存与视图化数据
        gson = new Gson();

        //缓存预览图片路径(json格式)加载到集合
        loadCachedPhotos();



    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        /*
                        点击某个item，以便进行图片预览
                 */
        String photoPath = intruderAdapter.getItem(position);
        // Passes both the tapped path and the whole list; the viewer's reply comes back through
        // onActivityResult.
        Intent intent = new Intent(getContext(), IntruderPictureBigPictureViewActivity.class);
        intent.putExtra("IntruderSelfiePhoto", photoPath);
        intent.putStringArrayListExtra("snapshotImageData",photoPaths);
        startActivityForResult(intent,pictureRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
                此函数用于对预览大图界面传回的集合进行处理
         */
        LogUtils.log("onActivityResult","requestCode = " + requestCode + "resultCode = " + resultCode);
        // Only OK results from the viewer are handled; any other result leaves the list unchanged.
        if(requestCode == pictureRequestCode && resultCode == RESULT_OK){
            if(data != null){
                // The stored JSON still holds the list from before the viewer opened, because
                // onPause ran before the launch; reloading it would undo the viewer's changes.
                skipReload = true;
                photoPaths = data.getStringArrayListExtra("respond");
                // The adapter is cleared before the returned list is set.
                intruderAdapter.clearData();
                intruderAdapter.setData(photoPaths);
                // An empty returned list shows the empty layout instead of the grid.
                if(photoPaths.size() <= 0){
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
                处理错误选项Options文本
         */
    private void initErrorCountOptions() {
        errorCountOptions = new ArrayList<>();
        // Four options, so the valid stored indexes run from 0 to 3.
        errorCountOptions.add(getString(R.string.intruder_dialog_options_st));
        errorCountOptions.add(getString(R.string.intruder_dialog_options_nd));
        errorCountOptions.add(getString(R.string.intruder_dialog_options_rd));
        errorCountOptions.add(getString(R.string.intruder_dialog_options_fo));
        // The stored index is used directly as a list index, with 1 when nothing has been chosen
        // yet.
        maxErrorPosition = AppPreferences.getInstance().getInt("maximumErrorPosition",1);
        errorCountText.setText(errorCountOptions.get(maxErrorPosition));
    }

    @Override
    public void onClick(View view) {
        if (view == errorCountLayout){
            // The menu opens with the current index preselected.
            new MenuDialog.Builder<String>(getContext())
                    .setGravity(Gravity.CENTER)
                    .setTitle(getString(R.string.intruder_count))
                    .setList(errorCountOptions, maxErrorPosition)
                    .setListener(new MenuDialog.OnListener<String>(){

                        @Override
                        public void onSelected(BaseDialog dialog, int position, String object) {
                            // The choice is saved at once, unlike the switch state, which waits
                            // for onPause.
                            AppPreferences.getInstance().putInt("maximumErrorPosition",position);
                            errorCountText.setText(errorCountOptions.get(position));
                            maxErrorPosition = position;
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                        }
                    })
                    .show();
        } else if(view == captureSwitch){
            // Returns the grant state as it is now; if permissions are missing, the request runs
            // asynchronously and its callback sets the switch later.
            captureStarted = requestCapturePermission();
            Log.i(TAG, "onClick: 开启入侵者自拍");
            // The switch is unchecked while permissions are missing; onGranted checks it again
            // after a grant.
            if(captureSwitch.isChecked() && !captureStarted){    //只有当权限开启之后，Switch才可以关闭和开启
                captureSwitch.setChecked(false);
            }
        }
    }

    private boolean requestCapturePermission() {
        /*
                检查相机与存储权限，未授予时申请
         */
        boolean permissionStatus = PermissionUtils.isGranted(getContext(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BaseDialog dialog;
        if(!permissionStatus){
            // The explanation stays up for at most 3*60*1000 = 180000 ms and is dismissed when the
            // request resolves.
            dialog = new HintDialog.Builder(getContext())
                    .setMessage("权限使用说明: \n" +
                            "需要使用(文件存储/相机拍照)权限来完成拍摄入侵者并保存照片")
                    .setDuration(3*60*1000)
                    .show();
            PermissionUtils.with(getActivity())
                    .newRequest()
                    .permission(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new PermissionCallback(){
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            /*
                                授权失败
                             */
                            dialog.dismiss();
                            // When denial is permanent, the app settings screen is opened; both
                            // branches uncheck the switch.
                            if (never){
                                captureSwitch.setChecked(false);
                                PermissionUtils.openSettings(getActivity());
                                toast(R.string.intruder_permission);
                            }else{
                                captureSwitch.setChecked(false);
                                toast("指纹应用锁需要获取该权限,\n请手动前往应用设置界面授予，\n否则将影响您的使用");
                            }
                        }
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            /*
                                授权成功: 在这里将开启入侵自拍功能
                             */
                            dialog.dismiss();
                            toast("权限获取成功");
                            // A grant checks the switch and sets captureStarted, so onPause will
                            // save the state.
                            captureSwitch.setChecked(true);
                            captureStarted = true;
                        }
                    });
        }
        // Reports the state from before any request, so a new grant is delivered only through the
        // callback.
        return permissionStatus;
    }

    @Override
    public void onRightClick(View view) {
        //先检查总的数据长度是不是为0，是的话就不会弹出
        if(photoPaths.size() > 0){
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.intruder_pic_clear_all) // 标题
                    .setMessage(R.string.intruder_pic_clear_all_tips)
                    .setCancel(R.string.email_think_again)
                    .setConfirm(R.string.Common_del_confirm)
                    .setListener((MessageDialog.MessageDialogListener) dialog -> {
                        //清除所有数据
                        intruderAdapter.clearData();
                        // Visibility follows photoPaths.size(), using the same rule as
                        // loadCachedPhotos.
                        if (photoPaths.size() <= 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }).show();
        }else{
            toast(R.string.intruder_pic_clear_null_tips);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        /* UI暂停时缓存开关状态与图片列表 */
        if(captureStarted){
            AppPreferences.getInstance().putBoolean("intrusionCaptureStatus",captureSwitch.isChecked());//权限被授予后，程序运行UI界面关闭时才可以存储状态
        }
        // photoPaths is serialised on every pause; Gson writes a null list as "null", which
        // loadCachedPhotos treats as no data.
        String json = gson.toJson(photoPaths);
        Log.i(TAG, "onPause: " + photoPaths + json);
        AppPreferences.getInstance().putString("intruderPhotos",json);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(!skipReload){    //查询有没有跳过加载列表的标志位
            loadCachedPhotos();
        }else{
            // The flag is reset so that only one reload is skipped.
            skipReload = false;
        }
    }

    private void loadCachedPhotos() {
        /*
                    读取缓存的图片列表并刷新界面
             */
        String photoPathsJson = AppPreferences.getInstance().getString("intruderPhotos", "");
        // An empty or "null" string means no stored list, so any existing list is kept, or an
        // empty one is created.
        if(TextUtils.isEmpty(photoPathsJson) || photoPathsJson.equals("null")){
            if(photoPaths == null){
                photoPaths = new ArrayList<>();
            }
            Log.i("入侵者抓拍", "无缓存数据列表");
        }else{
            // TypeToken supplies the generic List<String> type that Gson cannot infer because of
            // erasure; the parsed list replaces photoPaths.
            photoPaths = gson.fromJson(photoPathsJson,new TypeToken<List<String>>(){}.getType());
            Log.i(TAG, "缓存数据列表 = " + photoPaths.size());
        }
        //判断集合是不是为0
        if (photoPaths.size() <= 0){
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // The adapter gets the list after the visibility has been chosen.
        intruderAdapter.setData(photoPaths);
    }
}
