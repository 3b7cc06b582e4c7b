/*
 * Shows the vault list of SafeItemBean entries, which is stored as one Gson JSON array under the
 * preference key "safe_bean_str" and rewritten after adds, folder changes, moves and deletes.
 * Files, images and videos chosen in picker screens are copied into a vault directory by
 * addFileToSafe, and the source is deleted when the user chose not to keep originals. A long press
 * enters edit mode, where selectedCount and the items' checked flags drive the select-all label
 * and the move-out and delete actions; moving copies each file back to its original path. The list
 * loads on a worker thread and reaches the main thread through handler, and initAdapter must run
 * before anything touches adapter or gson.
 */
package com.obteza.applocker.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.ui.activity.FileSelectActivity;
import com.obteza.applocker.ui.activity.ImageSelectActivity;
import com.obteza.applocker.ui.activity.SafeFolderActivity;
import com.obteza.applocker.ui.activity.SafeImagePreviewActivity;
import com.obteza.applocker.ui.activity.SafeVideoPlayActivity;
import com.obteza.applocker.ui.activity.VideoSelectActivity;
import com.obteza.applocker.ui.adapter.SafeAdapter;
import com.obteza.applocker.ui.dialog.DelOriginalFileDialog;
import com.obteza.applocker.ui.dialog.HintDialog;
import com.obteza.applocker.ui.dialog.InputDialog;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.dialog.WaitDialog;
import com.obteza.applocker.ui.model.SafeItemBean;
import com.obteza.applocker.ui.model.VideoBean;

import com.obteza.applocker.aop.OnClickView;
import com.locker.app.util.FileUtils;
import app.locker.core.util.PreferenceUtils;
import com.permission.request.PermissionCallback;
import com.permission.request.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SafeFragment extends MyFragment<MyActivity> implements
        BaseAdapter.OnItemClickListener, BaseAdapter.OnItemLongClickListener, BaseAdapter.OnChildClickListener {
    public static final String TAG = "SafeFragment";

    /**
     * addView holds the add and new-folder buttons and editView the selection toolbar; only one of
     * the two is visible at a time, and onItemLongClick uses addView's visibility to tell whether
     * edit mode is already on.
     */
    public LinearLayout addView, editView, nullDataView, selectItemView;
    public AppCompatImageView addImage, newFolderImage;
    public AppCompatTextView selectNowText, selectAllText, removeText, deleteText;
    public AppCompatTextView fileText, photoText, videoText;
    public RecyclerView recyclerView;
    /**
     * Reused list passed to the image preview; onItemClick clears it each time so it only ever
     * holds the one tapped image path.
     */
    public List<String> previewPaths;

    //编辑模式
    public boolean editMode = false, originalSaveFlag;
    /**
     * Must match the number of items whose checked flag is set; the click handlers compare it with
     * adapter.getItemCount() to choose between the select-all and unselect-all labels and to pick
     * the all-items branch of move and delete.
     */
    public int selectedCount = 0;//已选文件数量

    /**
     * Request code for SafeFolderActivity; onActivityResult only handles results that carry this
     * code.
     */
    public int folderRequestCode = 100;
    public SafeAdapter adapter;
    public Gson gson;

    /**
     * Remembered so that onGranted can open the same picker once storage permission has been
     * granted after the user tapped file, photo or video.
     */
    public int saveType = 0;//0-默认，1-文件，2-图片，3-视频
    /**
     * Created lazily on the first background load and reused for later loads; handler dismisses it
     * when the list arrives.
     */
    public BaseDialog waitDialog;
    /**
     * Written by the worker thread in loadSafeItems and read on the main thread in handler once
     * message 1 arrives.
     */
    public List<SafeItemBean> safeItems;

    public static SafeFragment newInstance() {
        return new SafeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_safe;
    }

    /**
     * Re-reads original_save_flag each time because another screen may have changed it. A pending
     * has_change flag triggers a synchronous reload; only when there is none and privacy_mode is
     * on is the list reloaded in the background, so at most one reload runs per resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerBackKeyListener();

        originalSaveFlag = PreferenceUtils.getBoolean(getContext(), "original_save_flag", true);
        boolean hasChange = restoreChangedItems();
        if (!hasChange && PreferenceUtils.getBoolean(getContext(), "privacy_mode", false)) {
            loadItemsInBackground();
        }
    }

    /**
     * Returns true when the has_change flag was set and the list was rebuilt from preferences; the
     * flag is cleared afterwards so the next resume does not reload again.
     */
    private boolean restoreChangedItems() {
        if (PreferenceUtils.getBoolean(getContext(), "has_change", false)) {
            loadSavedItems();
            updateEmptyState();
            PreferenceUtils.putBoolean(getContext(), "has_change", false);
            return true;
        }
        return false;
    }

    /**
     * Replaces the adapter's contents in place on the calling thread. An empty preference, or the
     * literal "null" that Gson writes for a null list, leaves the list empty.
     */
    private void loadSavedItems() {
        adapter.getData().clear();
        String json = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
        if (!json.equals("") && !json.equals("null")) {
            Type type = new TypeToken<List<SafeItemBean>>() {
            }.getType();
            List<SafeItemBean> items = gson.fromJson(json, type);
            adapter.getData().addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches between the list and the empty-state view according to the current item count;
     * called after every change that can add or remove items.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            nullDataView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            nullDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fragment's root view must be focusable in touch mode and hold focus, otherwise it never
     * receives key events. Back is consumed only on key-up while in edit mode, so the first back
     * press leaves edit mode and a later one reaches the activity.
     */
    private void registerBackKeyListener() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (editMode) {
                        exitEditMode();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Resets the toolbar, label and counter; the items' checked flags are not cleared here.
     */
    private void exitEditMode() {
        editMode = false;
        editView.setVisibility(View.GONE);
        addView.setVisibility(View.VISIBLE);
        selectAllText.setText(R.string.select_all);
        adapter.setEditMode(false);
        selectedCount = 0;
    }

    @Override
    public void initView() {
        addView = findViewById(R.id.ll_safe_add_view);
        addImage = findViewById(R.id.iv_safe_add);
        newFolderImage = findViewById(R.id.iv_safe_new_folder);
        editView = findViewById(R.id.ll_safe_edit_view);
        selectNowText = findViewById(R.id.tv_safe_select_now);
        selectAllText = findViewById(R.id.tv_safe_select_all);
        removeText = findViewById(R.id.tv_safe_remove);
        deleteText = findViewById(R.id.tv_safe_del);
        recyclerView = findViewById(R.id.rv_safe);
        nullDataView = findViewById(R.id.ll_null_data_view);
        selectItemView = findViewById(R.id.ll_select_item);

        fileText = findViewById(R.id.tv_safe_file);
        photoText = findViewById(R.id.tv_safe_photo);
        videoText = findViewById(R.id.tv_safe_video);
        // One click listener is shared by all these views; onClick tells them apart by identity.
        setOnClickListener(addImage, newFolderImage, selectAllText, removeText,
                deleteText, selectItemView, fileText, photoText, videoText);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment.
     * Message 1 is the only message type; it hands safeItems to the adapter, updates the empty
     * view and closes the wait dialog.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                adapter.setData(safeItems);
                updateEmptyState();
                waitDialog.dismiss();
            }
        }
    };

    /**
     * Starts the worker before creating the dialog; this is fine because handler processes message
     * 1 on this same thread only after the current method returns, by which time waitDialog
     * exists.
     */
    private void loadItemsInBackground() {
        new Thread(() -> {
            loadSafeItems();
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }).start();
        if (waitDialog == null) {
            waitDialog = new WaitDialog.Builder(getContext()).setMessage(getString(R.string.common_loading)).create();
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    /**
     * Always starts from a new list so the worker never clears the list the adapter may be
     * drawing; when JSON is present the Gson result replaces it outright.
     */
    private void loadSafeItems() {
        if (safeItems == null) {
            safeItems = new ArrayList<>();
        } else {
            safeItems = new ArrayList<>();//新建列表，不在子线程清空适配器正在用的列表
        }
        String json = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
        if (!json.equals("") && !json.equals("null")) {
            Type type = new TypeToken<List<SafeItemBean>>() {
            }.getType();
            safeItems = gson.fromJson(json, type);
        }
    }

    @Override
    public void initData() {
        // The adapter and Gson instance are created before the first load because both the loader
        // and handler use them.
        initAdapter();
        loadItemsInBackground();
    }

    private void initAdapter() {
        adapter = new SafeAdapter(getContext());
        gson = new Gson();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // Child clicks are registered only for the selection checkbox, which onChildClick handles.
        adapter.setOnChildClickListener(R.id.cb_safe_select_check, this);
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == folderRequestCode && resultCode == Activity.RESULT_OK) {
            int folderIndex = data.getIntExtra("folder_result_index", -1);
            if (folderIndex != -1) {
                String folderBeanStr = data.getStringExtra("folder_bean_str");
                if (!"".equals(folderBeanStr)) {
                    Type type = new TypeToken<SafeItemBean>() {
                    }.getType();
                    SafeItemBean folderBean = gson.fromJson(folderBeanStr, type);
                    if (adapter.getItem(folderIndex).isFolderFlag() && folderBean != null) {
                        adapter.setItem(folderIndex, folderBean);
                        String beansJsonStr = gson.toJson(adapter.getData());
                        if (!beansJsonStr.equals("") && !beansJsonStr.equals("null")) {
                            PreferenceUtils.putString(getContext(), "safe_bean_str", beansJsonStr);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts whatever the base class reports for this screen.
        return !super.isStatusBarEnabled();
    }

    @Override
    @OnClickView
    public void onChildClick(RecyclerView recyclerView, View itemView, int position) {
        if (itemView.getId() == R.id.cb_safe_select_check) {
            adapter.getItem(position).setChecked(!adapter.getItem(position).isChecked());
            if (adapter.getItem(position).isChecked()) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            if (selectedCount == adapter.getItemCount()) {
                selectAllText.setText(R.string.unselect_all);
            } else if (selectedCount < adapter.getItemCount()) {
                selectAllText.setText(R.string.select_all);
            }
            selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    @OnClickView
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (editMode) {
            adapter.getItem(position).setChecked(!adapter.getItem(position).isChecked());
            if (adapter.getItem(position).isChecked()) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            if (selectedCount == adapter.getItemCount()) {
                selectAllText.setText(R.string.unselect_all);
            } else if (selectedCount < adapter.getItemCount()) {
                selectAllText.setText(R.string.select_all);
            }
            selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
            adapter.notifyItemChanged(position);
        } else {
            if (adapter.getItem(position).isFolderFlag()) {
                Intent intent = new Intent(getContext(), SafeFolderActivity.class);
                intent.putExtra("folder_bean_str", gson.toJson(adapter.getItem(position)));
                intent.putExtra("folder_index", position);
                startActivityForResult(intent, folderRequestCode);
            } else if (adapter.getItem(position).getType().equals("video")) {
                new SafeVideoPlayActivity.Builder()
                        .setFile(new File(adapter.getItem(position).getPath()))
                        .setTitle(adapter.getItem(position).getName())
                        .startPlay(getActivity(), adapter.getItem(position).getOriginalPath(), position);
            } else if (adapter.getItem(position).getType().equals("image")){
                if (previewPaths == null) {
                    previewPaths = new ArrayList<>();
                }
                previewPaths.clear();
                previewPaths.add(adapter.getItem(position).getPath());
                SafeImagePreviewActivity.startPreviewAt(
                        getContext(), previewPaths, adapter.getItem(position).getOriginalPath(), position);
            } else {
                toast("此类型文件暂不支持预览");
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
        if (addView.getVisibility() == View.VISIBLE) {
            editMode = true;
            addView.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            selectedCount += 1;//当前已选中
            adapter.getItem(position).setChecked(true);
            selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
            if (selectedCount == adapter.getItemCount()) {
                selectAllText.setText(R.string.unselect_all);
            }
            adapter.setEditMode(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending load message so handler does not touch views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @OnClickView
    public void onClick(View view) {
        // The add button may first show the keep-originals prompt and then toggles the picker
        // panel, animating it down when hiding and up when showing.
        if (view == addImage) {
            //显示隐藏提示
            showOriginalDeleteDialog();
            //是否显示SelectItem选择视图
            if (selectItemView.getVisibility() == View.VISIBLE) {
                selectItemView.setVisibility(View.GONE);
                selectItemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
            } else {
                selectItemView.setVisibility(View.VISIBLE);
                selectItemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pop_up));
            }
        } else if (view == newFolderImage) {
            //显示输入框，调用方法创建新文件夹
            new InputDialog.Builder(getContext(), 1)
                    .setTitle(R.string.folder_create)
                    // 设置 Hint
                    .setHint(R.string.folder_enter_name)
                    // 设置默认内容
                    .setContent(null)
                    // 确定按钮文本
                    .setConfirm(R.string.folder_create_confirm)
                    .setListener((dialog, content) -> {
                        // The new folder starts with an empty file list and is saved to
                        // preferences right away; the dismiss listener refreshes the empty view
                        // whether or not a folder was created.
                        ArrayList<SafeItemBean> folderList = new ArrayList<>();
                        adapter.addItem(new SafeItemBean(true, content, folderList, "folder", false));
                        String json = gson.toJson(adapter.getData());
                        if (!json.equals("") && !json.equals("null")) {
                            PreferenceUtils.putString(getContext(), "safe_bean_str", json);
                        }
                    }).addOnDismissListener(dialog -> updateEmptyState())
                    .show();
            // Hides the empty view while the name dialog is open; updateEmptyState on dismiss
            // restores it if nothing was added.
            nullDataView.setVisibility(View.GONE);
            hideSelectPanel();
        } else if (view == selectAllText) {
            //判断是否已全选
            if (selectedCount < adapter.getItemCount()) {
                selectedCount = adapter.getItemCount();
                selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
                selectAllText.setText(R.string.unselect_all);
                for (SafeItemBean bean : adapter.getData()) {
                    bean.setChecked(true);
                }
            } else if (selectedCount == adapter.getItemCount()) {
                selectedCount = 0;
                selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
                selectAllText.setText(R.string.select_all);
                for (SafeItemBean bean : adapter.getData()) {
                    bean.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (view == removeText) {
            //显示提示框
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.safe_move)
                    .setAnimStyle(-1)
                    .setMessage(R.string.safe_move_tips)
                    // 确定按钮文本
                    .setConfirm(R.string.common_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // When every item is selected, every entry is processed regardless of
                            // its flag. Each checked flag is reused as a move-succeeded marker so
                            // that removeCheckedItems drops exactly the moved items. A folder
                            // keeps only the files whose move failed and is removed only once
                            // empty; an already empty folder keeps its current flag.
                            if (selectedCount == adapter.getItemCount()) {
                                //所有选择项都选中
                                for (SafeItemBean safeItemBean : adapter.getData()) {
                                    if (safeItemBean.isFolderFlag()) {
                                        //文件夹需要额外移动其中的文件
                                        if (!safeItemBean.getFileList().isEmpty()) {
                                            for (SafeItemBean fileItem : safeItemBean.getFileList()) {
                                                fileItem.setChecked(moveFile(fileItem.getPath(), fileItem.getOriginalPath()));
                                            }
                                            //移出失败的文件留在文件夹中，文件夹也留在列表中
                                            safeItemBean.getFileList().removeIf(SafeItemBean::isChecked);
                                            safeItemBean.setChecked(safeItemBean.getFileList().isEmpty());
                                        }
                                    } else {
                                        //非文件夹直接移动，移出失败的不勾选，留在列表中
                                        safeItemBean.setChecked(moveFile(safeItemBean.getPath(), safeItemBean.getOriginalPath()));
                                    }
                                }
                                adapter.removeCheckedItems();
                            } else {
                                //只移动选中的
                                for (SafeItemBean safeItemBean : adapter.getData()) {
                                    // Only checked entries are processed; the same
                                    // succeeded-marker rule applies, so an entry whose move fails
                                    // is unchecked and stays in the list.
                                    if (safeItemBean.isChecked()) {
                                        if (safeItemBean.isFolderFlag()) {
                                            //文件夹需要额外移动其中的文件
                                            if (!safeItemBean.getFileList().isEmpty()) {
                                                for (SafeItemBean fileItem : safeItemBean.getFileList()) {
                                                    fileItem.setChecked(moveFile(fileItem.getPath(), fileItem.getOriginalPath()));
                                                }
                                                //移出失败的文件留在文件夹中，文件夹也留在列表中
                                                safeItemBean.getFileList().removeIf(SafeItemBean::isChecked);
                                                safeItemBean.setChecked(safeItemBean.getFileList().isEmpty());
                                            }
                                        } else {
                                            //非文件夹直接移动，移出失败的不勾选，留在列表中
                                            safeItemBean.setChecked(moveFile(safeItemBean.getPath(), safeItemBean.getOriginalPath()));
                                        }
                                    }
                                }
                                adapter.removeCheckedItems();
                            }
                            //退出编辑模式
                            exitEditMode();
                            //保存到偏好设置
                            String json = gson.toJson(adapter.getData());
                            if (!json.equals("") && !json.equals("null")) {
                                PreferenceUtils.putString(getContext(), "safe_bean_str", json);
                            }
                            //刷新界面状态
                            updateEmptyState();
                        }
                    }).show();
        } else if (view == deleteText) {
            //显示提示框
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.safe_del_file)
                    .setAnimStyle(-1)
                    .setMessage(R.string.safe_del_tips)
                    // 确定按钮文本
                    .setConfirm(R.string.Common_del_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // With everything selected, the files of all entries are deleted and
                            // the list is cleared outright. Results of deleteFile are not checked,
                            // so entries leave the list even if the file could not be removed.
                            if (selectedCount == adapter.getItemCount()) {
                                //所有选择项都选中
                                for (SafeItemBean safeItemBean : adapter.getData()) {
                                    if (safeItemBean.isFolderFlag()) {
                                        //文件夹需要额外删除其中的文件
                                        if (!safeItemBean.getFileList().isEmpty()) {
                                            for (SafeItemBean fileItem : safeItemBean.getFileList()) {
                                                deleteFile(fileItem.getPath());
                                            }
                                        }
                                    } else {
                                        //非文件夹直接删除
                                        deleteFile(safeItemBean.getPath());
                                    }
                                }
                                adapter.clearData();
                            } else {
                                //只删除选中的
                                for (SafeItemBean safeItemBean : adapter.getData()) {
                                    // Only checked entries have their files deleted;
                                    // removeCheckedItems then drops those same entries, folders
                                    // included.
                                    if (safeItemBean.isChecked()) {
                                        if (safeItemBean.isFolderFlag()) {
                                            //文件夹需要额外删除其中的文件
                                            if (!safeItemBean.getFileList().isEmpty()) {
                                                for (SafeItemBean fileItem : safeItemBean.getFileList()) {
                                                    deleteFile(fileItem.getPath());
                                                }
                                            }
                                        } else {
                                            //非文件夹直接删除
                                            deleteFile(safeItemBean.getPath());
                                        }
                                    }
                                }
                                adapter.removeCheckedItems();
                            }
                            //退出编辑模式
                            exitEditMode();
                            //保存到偏好设置
                            String json = gson.toJson(adapter.getData());
                            if (!json.equals("") && !json.equals("null")) {
                                PreferenceUtils.putString(getContext(), "safe_bean_str", json);
                            }
                            //刷新界面状态
                            updateEmptyState();
                        }
                    }).show();
        } else if (view == fileText) {
            // checkStoragePermission returns false while a request is pending; the chosen picker
            // is then opened from onGranted instead.
            boolean permission = checkStoragePermission();
            saveType = 1;
            if (permission) {
                pickFiles();
            }
        } else if (view == photoText) {
            boolean permission = checkStoragePermission();
            saveType = 2;
            if (permission) {
                pickImages();
            }
        } else if (view == videoText) {
            boolean permission = checkStoragePermission();
            saveType = 3;
            if (permission) {
                pickVideos();
            }
        } else if (view == selectItemView) {
            hideSelectPanel();
        }
    }

    /**
     * Shown only while tips_original_del_flag is true (default true). Confirm keeps originals and
     * decline deletes them after copying; the choice is stored and cached in originalSaveFlag,
     * which addFileToSafe reads.
     */
    private void showOriginalDeleteDialog() {
        if (PreferenceUtils.getBoolean(getContext(), "tips_original_del_flag", true)) {
            new DelOriginalFileDialog.Builder(getContext())
                    .setTitle(R.string.reset_success_title)
                    .setMessage(R.string.safe_dialog_next_tips)
                    // 确定按钮文本
                    .setConfirm(R.string.safe_dialog_y)
                    .setCancel(R.string.safe_dialog_n)
                    .setListener(new DelOriginalFileDialog.DelOriginalFileListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            PreferenceUtils.putBoolean(getContext(), "original_save_flag", true);
                            originalSaveFlag = true;
                        }

                        @Override
                        public void onDecline(BaseDialog dialog) {
                            PreferenceUtils.putBoolean(getContext(), "original_save_flag", false);
                            originalSaveFlag = false;
                        }
                    }).show();
        }
    }

    /**
     * Plays the hide animation only when the panel is actually visible, so it is never replayed on
     * a hidden panel.
     */
    private void hideSelectPanel() {
        if (selectItemView.getVisibility() == View.VISIBLE) {
            selectItemView.setVisibility(View.GONE);
            selectItemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
        }
    }

    /**
     * Returns the current grant state without waiting for the request. The explanatory hint is
     * given a duration of 180000 ms, three minutes, and is dismissed as soon as either callback
     * arrives. A permanent denial opens the app settings.
     */
    private boolean checkStoragePermission() {
        final boolean storagePermission = PermissionUtils.isGranted(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!storagePermission) {
            final BaseDialog hintDialog = new HintDialog.Builder(getContext())
                    .setMessage("存储权限使用说明: \n需要存储权限才能读取手机上的文件保存到保险箱")
                    .setDuration(180000)
                    .show();
            PermissionUtils.with(getActivity())
                    .newRequest()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new PermissionCallback() {

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            hintDialog.dismiss();
                            if (never) {
                                PermissionUtils.openSettings(getActivity());
                                toast(R.string.intruder_permission);
                            } else {
                                toast(R.string.safe_permission_fail);
                            }
                        }

                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            hintDialog.dismiss();
                            toast(R.string.safe_permission_success);
                            if (saveType == 1) {
                                pickFiles();
                            } else if (saveType == 2) {
                                pickImages();
                            } else if (saveType == 3) {
                                pickVideos();
                            }
                        }
                    });
        }
        return storagePermission;
    }

    /**
     * For files, addFileToSafe itself appends the entry after a successful copy, so when it
     * returns true the last item is the new entry and gets its name and extension type. The
     * position argument is not used for type 1. The list is saved once after the whole batch.
     */
    private void pickFiles() {
        FileSelectActivity.start(getAttachActivity(), new FileSelectActivity.OnFileSelectListener() {
            @Override
            public void onFilesSelected(List<String> paths) {
                for (String filePath : paths) {
                    String suffix = FileUtils.getFileExtension(filePath);
                    if (suffix == null) {
                        // A path with no detectable extension is stored with the type "txt".
                        suffix = "txt";//默认不知道什么类型当作txt
                    }
                    String name = (new File(filePath)).getName();
                    Log.i(TAG, "选择了: " + filePath);
                    if (addFileToSafe(adapter.getItemCount() - 1, filePath, 1)) {
                        adapter.getItem(adapter.getItemCount() - 1).setName(name);
                        adapter.getItem(adapter.getItemCount() - 1).setType(suffix);
                    }
                }
                String beansJson = gson.toJson(adapter.getData());
                if (!beansJson.equals("") && !beansJson.equals("null")) {
                    PreferenceUtils.putString(getContext(), "safe_bean_str", beansJson);
                }
                updateEmptyState();
            }

            @Override
            public void onCancel() {
                toast(R.string.common_cancelled);
            }
        });
        selectItemView.setVisibility(View.GONE);
    }

    /**
     * Each image is added first with its source path, and addFileToSafe then either repoints it to
     * the vault copy or removes it if the copy fails; the entry is always the last item, hence
     * getItemCount() - 1.
     */
    private void pickImages() {
        ImageSelectActivity.start(getAttachActivity(), new ImageSelectActivity.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelect(List<String> data) {
                for (String imagePath : data) {
                    String suffix = FileUtils.getFileExtension(imagePath);
                    // Display names come from the current time, e.g. 7 March at 14:05:09 gives
                    // "0307140509.jpg"; images added within the same second share a name.
                    String name = formatTimestamp(System.currentTimeMillis()) + "." + suffix;
                    Log.i(TAG, "选择了: " + imagePath);
                    adapter.addItem(new SafeItemBean(
                            false, name, imagePath, "image", false, imagePath));
                    addFileToSafe(adapter.getItemCount() - 1, imagePath, 2);
                }
                String beansJson = gson.toJson(adapter.getData());
                if (!beansJson.equals("") && !beansJson.equals("null")) {
                    PreferenceUtils.putString(getContext(), "safe_bean_str", beansJson);
                }
                updateEmptyState();
            }

            @Override
            public void onCancel() {
                toast(R.string.common_cancelled);
            }
        });
        selectItemView.setVisibility(View.GONE);
    }

    /**
     * Same flow as pickImages, keyed on each VideoBean's path and stored with the type "video".
     */
    private void pickVideos() {
        VideoSelectActivity.start(getAttachActivity(), new VideoSelectActivity.OnVideoSelectListener() {
            @Override
            public void onVideoSelect(List<VideoBean> data) {
                for (VideoBean bean : data) {
                    String suffix = FileUtils.getFileExtension(bean.getVideoPath());
                    String name = formatTimestamp(System.currentTimeMillis()) + "." + suffix;
                    adapter.addItem(new SafeItemBean(
                            false, name, bean.getVideoPath(), "video", false, bean.getVideoPath()));
                    addFileToSafe(adapter.getItemCount() - 1, bean.getVideoPath(), 3);
                }
                String beansJson = gson.toJson(adapter.getData());
                if (!beansJson.equals("") && !beansJson.equals("null")) {
                    PreferenceUtils.putString(getContext(), "safe_bean_str", beansJson);
                }
                updateEmptyState();
            }

            @Override
            public void onCancel() {
                toast(R.string.common_cancelled);
            }
        });
        selectItemView.setVisibility(View.GONE);
    }

    /**
     * Chooses the vault directory by OS level: on Android 10 and above the app's external Pictures
     * folder; below that, the shared external root when storage is mounted, otherwise the app's
     * internal files folder. type 1 is file, 2 image, 3 video.
     */
    private boolean addFileToSafe(int itemPosition, String oldPath, int type) {
        String newPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //安卓10及以上
            if (type == 1) {
                newPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/appLockerFast/safe/file/";
            } else if (type == 2) {
                newPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/appLockerFast/safe/image/";
            } else if (type == 3) {
                newPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/appLockerFast/safe/video/";
            }
        } else {
            //安卓10以下
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //存在SD卡
                if (type == 1) {
                    newPath = Environment.getExternalStorageDirectory().getPath() + "/appLockerFast/safe/file/";
                } else if (type == 2) {
                    newPath = Environment.getExternalStorageDirectory().getPath() + "/appLockerFast/safe/image/";
                } else if (type == 3) {
                    newPath = Environment.getExternalStorageDirectory().getPath() + "/appLockerFast/safe/video/";
                }
            } else {
                //不存在SD卡
                if (type == 1) {
                    newPath = getAttachActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/appLockerFast/safe/";
                } else if (type == 2) {
                    newPath = getAttachActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/appLockerFast/image/";
                } else if (type == 3) {
                    newPath = getAttachActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/appLockerFast/video/";
                }
            }
        }
        File sourceFile = new File(oldPath);
        String destPath = newPath + sourceFile.getName();
        // Picks an unused name, e.g. if a.jpg exists, try 1_a.jpg, then 2_a.jpg. The loop stops
        // early when the source already sits at the target path, which is treated below as already
        // in the vault.
        for (int i = 1; !oldPath.equals(destPath) && new File(destPath).exists(); i++) {
            destPath = newPath + i + "_" + sourceFile.getName();//保险箱中已有同名文件，换一个未用的名字
        }
        File destDir = new File(newPath);
        if (!destDir.exists()) {
            //文件夹不存在，创建
            destDir.mkdirs();
        }
        // After a successful copy the entry's path points at the vault copy when originals are
        // kept, or when the source was deleted; if deletion fails the entry keeps pointing at the
        // source. A failed copy removes a pre-added image or video entry and returns false.
        if (!oldPath.equals(destPath)) {
            if (copyFile(oldPath, destPath)) {
                if (type == 1) {
                    adapter.addItem(new SafeItemBean(false, "", oldPath, "", false, oldPath));
                }
                if (!originalSaveFlag) {
                    if (sourceFile.delete()) {
                        if (type == 1) {
                            adapter.getItem(adapter.getItemCount() - 1).setPath(destPath);
                        } else {
                            adapter.getItem(itemPosition).setPath(destPath);
                        }
                        Log.i(TAG, "保险箱 - 添加成功");
                    }
                } else {
                    if (type == 1) {
                        adapter.getItem(adapter.getItemCount() - 1).setPath(destPath);
                    } else {
                        adapter.getItem(itemPosition).setPath(destPath);
                    }
                }
            } else {
                //复制失败（文件不可读、磁盘已满等）：没有加入保险箱，先加入列表的图片、视频条目也移除
                if (type != 1) {
                    adapter.removeItem(itemPosition);
                }
                return false;
            }
            // Asks the media scanner to rescan the source location so the gallery reflects whether
            // the original still exists.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(sourceFile));
            getContext().sendBroadcast(mediaScanIntent);
            return true;
        }
        toast(R.string.safe_in_safe_now);
        return false;
    }

    /**
     * A new formatter per call, so no SimpleDateFormat instance is shared; the pattern has no year
     * and no milliseconds.
     */
    private String formatTimestamp(long timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("MMddHHmmss");
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean 是否复制成功
     */
    public boolean copyFile(String oldPath, String newPath) {
        // The source is checked to exist, be a regular readable file before any stream opens; each
        // failure logs and returns false. The target is created or truncated by FileOutputStream,
        // and it is copied in 1 KB chunks; any exception during copying returns false.
        try {
            int byteRead;
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            try (FileInputStream fileInputStream = new FileInputStream(oldPath);     //读入原文件
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];

                while ((byteRead = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recreates the destination folder, copies the file back, and deletes the vault copy only when
     * the copy succeeded. The result reflects the copy alone, so a failed delete still counts as
     * moved. A file already at the original path is overwritten.
     */
    private boolean moveFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        newFile.getParentFile().mkdirs();//原来的文件夹已不存在时重新创建
        boolean copied = copyFile(oldPath, newPath);
        if (copied && oldFile.delete()) {
            Log.i(TAG, "保险箱 - 移出成功");
        }
        Uri mediaUri = Uri.fromFile(newFile);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
        getContext().sendBroadcast(mediaScanIntent);
        return copied;
    }

    /**
     * Empty paths are skipped; the outcome of delete is only logged on success and never reported
     * to the caller.
     */
    private void deleteFile(String oldPath) {
        if (!oldPath.isEmpty()) {
            File oldFile = new File(oldPath);
            if (oldFile.delete()) {
                Log.i(TAG, "保险箱 - 删除成功");
            }
        }
    }

}
