/*
 * Shows the contents of one vault folder and lets the user add, restore or delete its items. The
 * folder arrives as JSON in the launching intent. It is parsed on a background thread, and the
 * handler then loads it into the adapter on the main thread. Adding copies each picked file into a
 * vault directory and can delete the source. Restoring copies an item back to its recorded
 * original path. The inSelectMode, selectedCount and checked flags must stay in step across the
 * click handlers, and the folder is written into the stored JSON list before each preview and
 * returned as the activity result on back.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保险箱 - 文件夹展示界面
 */
public final class SafeFolderActivity extends MyActivity implements BaseAdapter.OnChildClickListener,
        BaseAdapter.OnItemClickListener, BaseAdapter.OnItemLongClickListener
{
    /**
     * Log tag used for the add, restore and delete messages below.
     */
    public static final String TAG = "SafeFolderActivity";

    /**
     * Read again from preferences in onResume and changed by the delete-original dialog; when
     * false, saveToSafeDir deletes the source after a successful copy.
     */
    public boolean originalSaveFlag;                                // 是否保留原文件
    /**
     * Parsed from the intent in loadFolderBean on the worker thread. It is read by the handler,
     * renamed by the rename dialog, written to preferences in saveFolderBean and returned in
     * onBackPressed.
     */
    public SafeItemBean folderBean;                                 // 存储当前文件夹数据，生成Bean
    public Gson gson;                                               // 用于转换Bean

    public BaseDialog waitDialog;                                   // 等待Dialog
    public LinearLayout addView;
    public AppCompatImageView addImage;
    public AppCompatImageView renameImage;
    public LinearLayout editView;
    public AppCompatTextView selectNowText;
    public AppCompatTextView selectAllText;
    public AppCompatTextView removeText;
    public AppCompatTextView deleteText;
    public RecyclerView recyclerView;
    public SafeAdapter adapter;
    public LinearLayout nullDataView;
    public LinearLayout selectItemView;
    public AppCompatTextView fileText;
    public AppCompatTextView photoText;
    public AppCompatTextView videoText;
    /**
     * Reused for each image preview; it is cleared and refilled with just the tapped image's path,
     * so the preview gets a one-element list.
     */
    public List<String> previewPaths;                               // 图片预览时用到
    /**
     * True between a long-press and exitSelectMode; it decides whether a tap toggles an item or
     * opens a preview, and whether back leaves select mode or closes the screen.
     */
    public boolean inSelectMode = false;                            // 当前是否处于选中模式
    /**
     * Kept equal to the number of checked items by the long-press, tap, checkbox and select-all
     * handlers, and compared with adapter.getItemCount() to switch the select-all label.
     */
    public int selectedCount = 0;                                   // 已选中的数量
    /**
     * Remembered so that the permission grant callback can resume the picker the user tapped
     * before the request was shown.
     */
    public int pickType = 0;                                        // 1->选择文件，2->选择图片，3->选择视频

    /**
     * 初始化
     */
    @Override
    public void initData()
    {
        // Creates the adapter and starts the background load; refreshList needs the adapter to
        // exist, so this must come first.
        initAdapterAndLoad();
        // The load is still running at this point, so the adapter is normally empty and the empty
        // view shows until the handler fills the list.
        refreshList();
    }

    @Override
    public void initView()
    {
        addView = findViewById(R.id.ll_safe_folder_add_view);
        addImage = findViewById(R.id.iv_safe_folder_add);
        renameImage = findViewById(R.id.iv_safe_folder_rename);
        editView = findViewById(R.id.ll_safe_folder_edit_view);
        selectNowText = findViewById(R.id.tv_safe_folder_select_now);
        selectAllText = findViewById(R.id.tv_safe_folder_select_all);
        removeText = findViewById(R.id.tv_safe_folder_remove);
        deleteText = findViewById(R.id.tv_safe_folder_del);
        recyclerView = findViewById(R.id.rv_safe_folder_list);
        nullDataView = findViewById(R.id.ll_null_data_view);
        selectItemView = findViewById(R.id.ll_select_item);
        fileText = findViewById(R.id.tv_safe_folder_file);
        photoText = findViewById(R.id.tv_safe_folder_photo);
        videoText = findViewById(R.id.tv_safe_folder_video);
        setOnClickListener(addImage, renameImage, selectAllText, removeText, deleteText,
                selectItemView, fileText, photoText, videoText);
    }

    /**
     * 获取布局id
     */
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_safe_folder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Read on every resume so that a choice made in the delete-original dialog is also picked
        // up here.
        originalSaveFlag = PreferenceUtils.getBoolean(getContext(), "original_save_flag", true);
        // Reloads the list from preferences if another screen has flagged a change since this one
        // was last shown.
        checkChanges();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops any pending load message, so handleMessage does not touch views or the dialog
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves select mode first; only a second press closes the screen and returns the
        // folder.
        if (inSelectMode)                                            // 如果处于选择模式
        {
            exitSelectMode();
        }
        else
        {
            // The caller gets the possibly renamed or changed folder as JSON, together with the
            // index it passed in start, so it can replace that entry.
            Intent intent = new Intent();
            intent.putExtra("folder_bean_str", gson.toJson(folderBean));
            // Echoes the folder_index extra from start; -1 if it was never set.
            intent.putExtra("folder_result_index", getIntent().getIntExtra("folder_index", -1));
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }

    }

    /**
     * 显示是否删除原文件弹窗
     */
    private void showDelOriginalDialog()
    {
        // The tips_original_del_flag preference gates the dialog; it defaults to true, so the
        // dialog shows until that flag is stored as false.
        if (PreferenceUtils.getBoolean(getContext(), "tips_original_del_flag", true))
        {
            new DelOriginalFileDialog.Builder(getContext())
                    .setTitle(R.string.reset_success_title)
                    .setConfirm(R.string.safe_dialog_y)
                    .setMessage(R.string.safe_dialog_next_tips)
                    .setCancel(R.string.safe_dialog_n)
                    .setListener(new DelOriginalFileDialog.DelOriginalFileListener()
                    {
                        @Override
                        public void onConfirm(BaseDialog dialog)
                        {
                            // Confirm keeps source files after they are copied into the vault.
                            PreferenceUtils.putBoolean(getContext(), "original_save_flag", true);
                            originalSaveFlag = true;
                        }

                        @Override
                        public void onDecline(BaseDialog dialog)
                        {
                            // Decline makes saveToSafeDir delete each source file once its copy
                            // has succeeded.
                            PreferenceUtils.putBoolean(getContext(), "original_save_flag", false);
                            originalSaveFlag = false;
                        }
                    })
                    .show();
        }
    }

    /**
     * 检查是否应该重新加载列表
     */
    private void checkChanges()
    {
        // has_change is only read and cleared here; once a reload has run, the flag is reset so
        // the next resume does not reload again.
        if (PreferenceUtils.getBoolean(getContext(), "has_change", false))
        {
            loadFilesFromSaved();
            refreshList();
            // Cleared after the reload so that one change triggers exactly one reload.
            PreferenceUtils.putBoolean(getContext(), "has_change", false);
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList()
    {
        // Shows either the list or the empty view, never both; notifyDataSetChanged runs only when
        // there is something to draw.
        if (adapter.getItemCount() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            nullDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        else
        {
            // With an empty adapter the list is hidden and the empty hint is shown instead.
            recyclerView.setVisibility(View.GONE);
            nullDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出选择模式
     */
    private void exitSelectMode()
    {
        // Resets the counter and the label; the adapter clears the checked flags.
        inSelectMode = false;
        // Swaps the edit bar back to the add bar, the same check that onItemLongClick uses to
        // decide whether select mode can start.
        addView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        selectAllText.setText(R.string.select_all);
        selectedCount = 0;
        adapter.setEditMode(false);
    }

    /**
     * 加载被存储的folderBean
     */
    private void loadFolderBean()
    {
        // 获取intent中的字符串并转换Bean
        String beanStr = getIntent().getStringExtra("folder_bean_str");
        // An absent extra gives null, and a present one is parsed into folderBean; the handler
        // then reads folderBean's name and file list.
        if (!"".equals(beanStr))                                    // 有东西
        {
            // A TypeToken gives Gson the concrete target type; for a plain class this is the same
            // as passing SafeItemBean.class.
            Type type = new TypeToken<SafeItemBean>(){}.getType();
            folderBean = gson.fromJson(beanStr, type);
        }
    }

    /**
     * 隐藏单独的选择item View
     */
    private void hideSelectItemView()
    {
        // Only animates when the panel is actually visible, so calling this with the panel already
        // hidden does nothing.
        if (selectItemView.getVisibility() == View.VISIBLE)
        {
            selectItemView.setVisibility(View.GONE);
            selectItemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
        }
    }

    /**
     * 初始化Adapter并加载数据
     */
    private void initAdapterAndLoad()
    {
        // The adapter and Gson are created before the thread starts, because loadFolderBean on
        // that thread uses gson and the handler then fills the adapter.
        adapter = new SafeAdapter(getContext());
        // Shared by loadFolderBean, saveFolderBean and loadFilesFromSaved, and by onBackPressed to
        // serialize the folder.
        gson = new Gson();

        // 读取被保存的数据需要时间，这里采用线程异步处理，界面显示加载框
        new Thread(() -> {
            // 在这里加载被保存的Bean
            loadFolderBean();

            // what = 1 is the only code the handler acts on; the message carries no data, because
            // the result is left in the folderBean field.
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }).start();

        // 显示加载框
        if (waitDialog == null)
        {
            // Built once and reused; it is shown while the worker thread parses the intent JSON
            // and dismissed in the handler.
            waitDialog = new WaitDialog.Builder(getContext())
                    .setMessage(getString(R.string.common_loading))
                    .create();
        }
        // Registers this activity for taps, long-presses and checkbox clicks; the select-mode
        // logic lives in those callbacks.
        if (!waitDialog.isShowing()) waitDialog.show();

        adapter.setOnItemClickListener(this);            // 短按事件
        adapter.setOnItemLongClickListener(this);    // 长按事件
        // 子控件点击事件
        adapter.setOnChildClickListener(R.id.cb_safe_select_check, this);                  // 选中框
        // Needs recyclerView, which initView binds from the layout, so the views must already be
        // bound when this runs.
        recyclerView.setAdapter(adapter);                           // 将Adapter填充
    }

    // 用于处理子线程的消息
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        // The no-argument Handler attaches to the looper of the thread that builds the activity,
        // so handleMessage runs on the main thread even though the message comes from the worker
        // thread.
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);
            // Shows the folder name as the title, hands its file list to the adapter, redraws, and
            // only then closes the loading dialog.
            if (msg.what == 1)
            {
                setTitle(folderBean.getName());                     // 界面只能在主线程修改
                adapter.setData(folderBean.getFileList());          // 加载当前文件夹下的内容至内存中
                refreshList();
                // 取消加载框
                waitDialog.dismiss();
            }
        }
    };

    @Override
    @OnClickView
    public void onClick(View view)
    {
        // Every tap on the add button may show the delete-original dialog, depending on its
        // preference flag, and then toggles the picker panel with a slide animation.
        if (view == addImage)
        {
            // 显示删除提示
            showDelOriginalDialog();

            // 显示添加布局
            if (selectItemView.getVisibility() == View.VISIBLE)
            {
                selectItemView.setVisibility(View.GONE);
                selectItemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
            }
            else
            {
                // The panel slides up with pop_up when shown and down with input_to_down when
                // hidden.
                selectItemView.setVisibility(View.VISIBLE);
                selectItemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pop_up));
            }
        }
        else if (view == renameImage)           // 修改标题
        {
            // Each confirmation renames folderBean and sets the title. The new name reaches the
            // caller only through onBackPressed or a later saveFolderBean.
            new InputDialog.Builder(getContext(), 1)
                    .setTitle(R.string.folder_rename)
                    .setHint(R.string.folder_enter_name)
                    .setContent(null)
                    .setConfirm(R.string.common_confirm)
                    .setListener((dialog, content) -> {
                        folderBean.setName(content);                        // folderBean重命名
                        setTitle(content);                                  // 修改界面标题
                    })
                    .addOnDismissListener(dialog -> refreshList())
                    .show();

            // The empty hint is hidden while renaming; the dismiss listener calls refreshList,
            // which sets the right view again.
            nullDataView.setVisibility(View.GONE);                          // 隐藏"没有文件,点击右上角添加"提示

            hideSelectItemView();                                                 // 隐藏选择弹出框
        }
        else if (view == selectAllText)                  // 全选
        {
            // Acts as a toggle. If fewer than all items are selected, it checks every item; if all
            // are selected, it clears them. For example, with 5 items and 2 checked, the label
            // reads "(5/5)" and the button switches to unselect all.
            if (selectedCount < adapter.getItemCount())
            {
                // Set directly to the item count, because every item's checked flag is set in the
                // loop below.
                selectedCount = adapter.getItemCount();
                selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount +
                        "/" + adapter.getItemCount() + ")");
                selectAllText.setText(R.string.unselect_all);
                for (SafeItemBean itemBean : adapter.getData())
                    itemBean.setChecked(true);
            }
            else if (selectedCount == adapter.getItemCount())
            {
                // Clearing resets the count to 0 and unchecks every item but stays in select mode.
                selectedCount = 0;
                selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount +
                        "/" + adapter.getItemCount() + ")");
                selectAllText.setText(R.string.select_all);
                for (SafeItemBean itemBean : adapter.getData())
                    itemBean.setChecked(false);
            }

            // Redraws every row so the checkboxes match the flags just changed.
            adapter.notifyDataSetChanged();
        }
        else if (view == removeText)             // 移出
        {
            // Restores the selected items to their original paths after confirmation; items whose
            // copy back fails stay checked-off in the list.
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.safe_move)
                    .setAnimStyle(-1)
                    .setMessage(R.string.safe_move_tips)
                    .setConfirm(R.string.common_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(new MessageDialog.MessageDialogListener()
                    {
                        @Override
                        public void onConfirm(BaseDialog dialog)
                        {
                            // With everything selected, every item is restored and leaves the
                            // list, except one whose copy fails.
                            if (selectedCount == adapter.getItemCount())   // 全部选中了
                            {
                                for (SafeItemBean itemBean : adapter.getData())
                                {
                                    String secretPath = itemBean.getPath();
                                    String originalPath = itemBean.getOriginalPath();

                                    itemBean.setChecked(restoreFile(secretPath, originalPath)); // 移出失败的不勾选，留在列表中
                                }

                                adapter.removeCheckedItems();              // 从列表中移除已移出的项
                            }
                            else                                            // 部分选中了
                            {
                                // Only checked items are copied back. Each one's flag is replaced
                                // by the copy result, so removeCheckedItems drops just the
                                // restored ones.
                                for (SafeItemBean itemBean : adapter.getData())
                                {
                                    if (itemBean.isChecked())
                                    {
                                        String secretPath = itemBean.getPath();
                                        String originalPath = itemBean.getOriginalPath();

                                        itemBean.setChecked(restoreFile(secretPath, originalPath)); // 移出失败的不勾选，留在列表中
                                    }
                                }
                                // Items whose copy failed were unchecked above and therefore stay
                                // in the vault list.
                                adapter.removeCheckedItems();              // 从列表中移除选中项
                            }

                            // Resets the counter and the bars after the operation, whichever
                            // branch ran.
                            exitSelectMode();                           // 退出并恢复布局
                            refreshList();                              // 刷新列表
                        }
                    })
                    .show();
        }
        else if (view == deleteText)                  // 删除
        {
            // Permanently removes the selected vault files after confirmation; nothing is copied
            // back.
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.safe_del_file)
                    .setAnimStyle(-1)
                    .setMessage(R.string.safe_del_tips)
                    .setConfirm(R.string.Common_del_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(new MessageDialog.MessageDialogListener()
                    {
                        @Override
                        public void onConfirm(BaseDialog dialog)
                        {
                            // With everything selected, each file is deleted and the whole list is
                            // cleared; the entries go whether or not File.delete succeeded.
                            if (selectedCount == adapter.getItemCount())    // 全部选中了
                            {
                                for (SafeItemBean itemBean : adapter.getData())
                                {
                                    String secretPath = itemBean.getPath();

                                    deleteSafeFile(secretPath);
                                }
                                // Empties the adapter in one call instead of removing checked
                                // items one by one.
                                adapter.clearData();                       // 清空列表
                            }
                            else                                            // 部分选中了
                            {
                                for (SafeItemBean itemBean : adapter.getData())
                                {
                                    if (itemBean.isChecked())
                                    {
                                        String secretPath = itemBean.getPath();

                                        deleteSafeFile(secretPath);
                                    }
                                }
                                // Only the checked entries leave the list; unchecked ones and
                                // their files stay.
                                adapter.removeCheckedItems();              // 从列表中移除选中项
                            }

                            exitSelectMode();                           // 退出并恢复布局
                            refreshList();                              // 刷新列表
                        }
                    })
                    .show();
        }
        else if (view == fileText)               // 文件添加
        {
            // Returns at once with the current grant state. When it is false, a request is started
            // and its grant callback opens the picker chosen by pickType.
            boolean permissionAvail = checkStoragePermission();         // 存储权限可用
            // Set before the picker opens, so the permission callback can tell which picker to
            // reopen. Values are 1 for file, 2 for image and 3 for video.
            pickType = 1;
            if (permissionAvail)
            {
                selectFiles();
            }
        }
        else if (view == photoText)              // 照片添加
        {
            boolean permissionAvail = checkStoragePermission();         // 存储权限可用
            pickType = 2;
            if (permissionAvail)
            {
                selectImages();
            }
        }
        else if (view == videoText)              // 视频添加
        {
            boolean permissionAvail = checkStoragePermission();         // 存储权限可用
            pickType = 3;
            if (permissionAvail)
            {
                selectVideos();
            }
        }
        else if (view == selectItemView)
        {
            hideSelectItemView();
        }
    }

    /**
     * 检查存储权限是否可用
     * @return true->已开启，false->未开启
     */
    private boolean checkStoragePermission()
    {
        // Both read and write external storage must already be granted for a true result.
        boolean permissionAvail = PermissionUtils.isGranted(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permissionAvail)
        {
            String hint = "权限使用说明: \n需要使用(文件存储/相机拍照)权限来完成拍摄入侵者并保存照片";
            // 显示Dialog
            BaseDialog hintDialog = new HintDialog.Builder(getContext())
                    .setMessage(hint)
                    .setDuration(180000)
                    .show();
            // The hint dialog stays up while the system prompt is shown and is dismissed in both
            // callbacks.
            PermissionUtils.with(getActivity()).newRequest()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new PermissionCallback()
                    {
                        @Override
                        public void onDenied(List<String> permissions, boolean never)
                        {
                            hintDialog.dismiss();
                            // never is true when the user has permanently denied the permission;
                            // the settings screen is then opened, because asking again would not
                            // show a prompt.
                            if (never)
                            {
                                // 被永久拒绝
                                PermissionUtils.openSettings(getActivity());
                                toast(R.string.intruder_permission);
                            }
                            else
                            {
                                toast(R.string.safe_permission_fail);
                            }
                        }

                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void onGranted(List<String> permissions, boolean all)
                        {
                            hintDialog.dismiss();
                            // After a grant, the picker matching pickType opens so the user does
                            // not have to tap again.
                            toast(R.string.safe_permission_success);

                            // 继续之前选择的操作
                            if (pickType == 1)
                            {
                                selectFiles();
                            }
                            else if (pickType == 2)
                            {
                                selectImages();
                            }
                            else if (pickType == 3)
                            {
                                selectVideos();
                            }
                        }
                    });
        }

        return permissionAvail;
    }

    /**
     * 文件选择操作
     */
    private void selectFiles()
    {
        // Each chosen path is copied into the vault. Unlike images and videos, no item is added up
        // front: saveToSafeDir appends the file entry itself only after a successful copy.
        FileSelectActivity.start(this, new FileSelectActivity.OnFileSelectListener()
        {
            @Override
            public void onFilesSelected(List<String> filePaths)
            {
                // The item keeps the file's name and takes its extension as the type, e.g. "plan.docx"
                // with type "docx". A path with no extension gets "txt".
                for (String absolutePath : filePaths)
                {
                    // 获取文件后缀
                    String extension = FileUtils.getFileExtension(absolutePath);
                    // A path with no extension gives null here, so the stored type falls back to
                    // "txt".
                    if (null == extension)
                        extension = "txt";

                    // 获取文件名
                    File file = new File(absolutePath);
                    String name = file.getName();

                    // Logs the chosen source path before it is copied.
                    Log.i(TAG, "选择了: " + absolutePath);
                    // 移入保险箱
                    if (saveToSafeDir(adapter.getItemCount() - 1, absolutePath, 1))
                    {
                        // After a successful save, the entry that saveToSafeDir appended is the
                        // last item, so its name and type are filled in by index count - 1.
                        adapter.getItem(adapter.getItemCount() - 1).setName(name);
                        adapter.getItem(adapter.getItemCount() - 1).setType(extension);
                    }
                }
                // One redraw after the whole batch rather than one for each file.
                refreshList();
            }

            @Override
            public void onCancel()
            {
                toast(R.string.common_cancelled);
            }
        });
        // Hides the picker panel without animation as soon as the picker is launched.
        selectItemView.setVisibility(View.GONE);
    }

    /**
     * 图片选择操作
     */
    private void selectImages()
    {
        ImageSelectActivity.start(this, new ImageSelectActivity.OnPhotoSelectListener()
        {
            @Override
            public void onPhotoSelect(List<String> data)
            {
                // Each image is added to the list first, with a timestamp name and type "image",
                // and saveToSafeDir then updates or removes that entry by its index.
                for (String absolutePath : data)
                {
                    // 获取文件后缀
                    String extension = FileUtils.getFileExtension(absolutePath);

                    // 基础文件名(当前时间),用于储存文件
                    String baseName = formatDate(System.currentTimeMillis()) + "." + extension;
                    // The entry is appended before copying, so its index is adapter.getItemCount()
                    // - 1 when saveToSafeDir is called just below.
                    adapter.addItem(new SafeItemBean(false,
                            baseName,
                            absolutePath,
                            "image",
                            false,
                            absolutePath));

                    // Logs the chosen source path before it is copied.
                    Log.i(TAG, "选择了: " + absolutePath);

                    // 移入保险箱
                    saveToSafeDir(adapter.getItemCount() - 1, absolutePath, 2);
                }
                // Redraws once after every picked image has been processed.
                refreshList();
            }

            @Override
            public void onCancel()
            {
                toast(R.string.common_cancelled);
            }
        });
        selectItemView.setVisibility(View.GONE);
    }

    /**
     * 视频选择操作
     */
    private void selectVideos()
    {
        VideoSelectActivity.start(this, new VideoSelectActivity.OnVideoSelectListener()
        {
            @Override
            public void onVideoSelect(List<VideoBean> result)
            {
                // Same flow as for images: each video is appended as type "video" and then copied,
                // and on a failed copy its entry is removed again.
                for (VideoBean videoBean : result)
                {
                    // 获取文件后缀
                    String extension = FileUtils.getFileExtension(videoBean.getVideoPath());

                    // 基础文件名(当前时间),用于储存文件
                    String baseName = formatDate(System.currentTimeMillis()) + "." + extension;
                    // The display name is the timestamp plus the video's extension, not the
                    // original file name.
                    adapter.addItem(new SafeItemBean(false,
                            baseName,
                            videoBean.getVideoPath(),
                            "video",
                            false,
                            videoBean.getVideoPath()));

                    // 移入保险箱
                    saveToSafeDir(adapter.getItemCount() - 1, videoBean.getVideoPath(), 3);
                }
                refreshList();
            }

            @Override
            public void onCancel()
            {
                toast(R.string.common_cancelled);
            }
        });
        selectItemView.setVisibility(View.GONE);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(long time)
    {
        // "MMddHHmmss" gives ten digits: month, day, hour, minute and second, each two digits.
        // Items picked within the same second get the same display name.
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("MMddHHmmss");
        return simpleFormatter.format(new Date(time));
    }

    /**
     * 模拟剪切操作将文件剪贴至安全目录下
     * @param index         当前文件在列表中的位置
     * @param absolutePath  文件路径
     * @param type          文件类型,1->文件，2->图片，3->视频
     */
    private boolean saveToSafeDir(int index, String absolutePath, int type)
    {
        // 目标路径
        String toPath = "";

        // 判断存储状态是否可写(即外存是否存在)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)    // 安卓10.0及以上的情况
        {
            // 判断文件类型
            if (type == 1)
                toPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + "/appLockerFast/safe/file/";           // 选择的是文件
            else if (type == 2)
                toPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + "/appLockerFast/safe/image/";                  // 选择的是照片
            else if (type == 3)
                toPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + "/appLockerFast/safe/video/";                  // 选择的是视频
        }
        else
        {
            // Android 10 and later use the app's external Pictures directory. Older versions use
            // the shared storage root when it is mounted, otherwise the internal files directory,
            // where image and video paths have no "safe" segment.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))   // 外存存在（可写状态）
            {
                // 判断文件类型
                if (type == 1)
                    toPath = Environment.getExternalStorageDirectory().getPath() +
                            "/appLockerFast/safe/file/";                                // 选择的是文件
                else if (type == 2)
                    toPath = Environment.getExternalStorageDirectory().getPath() +
                            "/appLockerFast/safe/image/";                               // 选择的是照片
                else if (type == 3)
                    toPath = Environment.getExternalStorageDirectory().getPath() +
                            "/appLockerFast/safe/video/";                               // 选择的是视频
            }
            else
            {
                // 判断文件类型
                if (type == 1)
                    toPath = getActivity().getApplicationContext().getFilesDir()
                            .getAbsolutePath() + "/appLockerFast/safe/";            // 选择的是文件
                else if (type == 2)
                    toPath = getActivity().getApplicationContext().getFilesDir()
                            .getAbsolutePath() + "/appLockerFast/image/";           // 选择的是照片
                else if (type == 3)
                    toPath = getActivity().getApplicationContext().getFilesDir()
                            .getAbsolutePath() + "/appLockerFast/video/";           // 选择的是视频
            }
        }

        // 原始位置
        File oldFile = new File(absolutePath);
        // 目标位置
        String filePath = toPath + oldFile.getName();
        // 保险箱中已有同名文件时，换一个未用的名字
        for (int i = 1; !absolutePath.equals(filePath) && new File(filePath).exists(); i++)
            filePath = toPath + i + "_" + oldFile.getName();
        // 确保目标路径存在
        File toDir = new File(toPath);
        // The target directory is created before the copy, because FileOutputStream does not
        // create missing parent folders.
        if (!toDir.exists()) toDir.mkdirs();

        // 只有路径不同时才可操作
        if (!absolutePath.equals(filePath))
        {
            // filePath differs from the source here. If "a.jpg" and "1_a.jpg" already exist in the
            // vault, the loop above picked "2_a.jpg". The copy is written to that free name.
            if (copyFile(absolutePath, filePath))
            {
                // 如果是文件则再在后面添加一个原路径暂时记录
                if (type == 1)
                {
                    // The file entry is appended only now, after the copy succeeded. Until the
                    // branch below runs, its path is the source path.
                    adapter.addItem(new SafeItemBean(false,
                            "",
                            absolutePath,
                            "",
                            false,
                            absolutePath));
                }

                // 判断是否要删除原文件
                if (!originalSaveFlag)
                {
                    // 删除原文件
                    if (oldFile.delete())
                    {
                        // 修改文件路径,type为1时是文件,路径在最后一个
                        if (type == 1)
                            adapter.getItem(adapter.getItemCount() - 1).setPath(filePath);
                        else
                            adapter.getItem(index).setPath(filePath);
                    }
                }
                else
                {
                    // When the source is kept, the entry's path points at the vault copy. The file
                    // entry is the last item; an image or video entry is found by index.
                    if (type == 1)
                        adapter.getItem(adapter.getItemCount() - 1).setPath(filePath);
                    else
                        adapter.getItem(index).setPath(filePath);
                }
            }
            else
            {
                // 复制失败（文件不可读、存储已满等）：没有加入保险箱，先加入列表的图片、视频条目也移除
                if (type != 1)
                    adapter.removeItem(index);
                // Returns false so selectFiles skips naming the entry. For images and videos, the
                // entry added up front has just been removed.
                return false;
            }

            // Asks the media scanner to rescan the source location, so a deleted original drops
            // out of the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile));
            getContext().sendBroadcast(intent);

            return true;
        }
        else
        {
            // Reached only when the collision loop stopped because the target equals the source,
            // that is, the picked file already sits in the vault directory under that name.
            toast(R.string.safe_in_safe_now);                            // 文件已在保险箱中,取消保存

            return false;
        }
    }

    /**
     * 模拟剪切操作将文件恢复至原目录下
     * @param secretPath        文件存储路径(安全目录下)
     * @param originalPath      原路径
     */
    private boolean restoreFile(String secretPath, String originalPath)
    {
        // The copy back goes to the recorded original path, and the vault file is deleted only if
        // that copy succeeded.
        File secretFile = new File(secretPath);
        File originalFile = new File(originalPath);

        // 1.复制文件至事先保存的路径（原来的文件夹已不存在时重新创建）
        originalFile.getParentFile().mkdirs();
        // An existing file at the original path is overwritten, because FileOutputStream truncates
        // it.
        boolean copied = copyFile(secretPath, originalPath);
        // The result is the copy result alone. A vault file that fails to delete still counts as
        // restored and leaves the list.
        if (copied)
        {
            // 2.删除安全目录下的原数据
            if (secretFile.delete())
            {
                Log.i(TAG, "保险箱 - 移出成功");
            }
        }


        // 3.刷新MediaStore
        Uri uri = Uri.fromFile(originalFile);
        // Rescans the original path so the restored file shows up again in media apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return copied;
    }

    /**
     * 将文件从保险箱目录中删除
     * @param secretPath 文件存储路径(安全目录下)
     */
    private void deleteSafeFile(String secretPath)
    {
        // An empty path means the item has no stored vault file, so nothing is deleted.
        if (secretPath.isEmpty())
            return;

        // A failed delete only skips the log line; the caller removes the list entry anyway.
        File secretFile = new File(secretPath);

        // 删除保险箱中的文件
        if(secretFile.delete())
        {
            Log.i(TAG, "保险箱 - 删除成功");
        }
    }

    /**
     * 复制文件
     *
     * @param oldPath 原文件路径
     * @param newPath 复制后路径
     * @return 复制成功返回true
     */
    public boolean copyFile(String oldPath, String newPath)
    {
        try
        {
            // A missing, non-regular or unreadable source returns false before any target file is
            // created.
            File oldFile = new File(oldPath);
            if (!oldFile.exists())
            {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            }
            else if (!oldFile.isFile())
            {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            }
            else if (!oldFile.canRead())
            {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            // Both streams are closed by try-with-resources even if read or write throws; an
            // exception is caught below and gives false.
            try (FileInputStream fileInputStream = new FileInputStream(oldPath);
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath))
            {
                // Copies in 1024-byte chunks. A 2500-byte file is written as 1024, 1024 and 452
                // bytes, and then read returns -1.
                byte[] buffer = new byte[1024];
                int byteRead;
                while (-1 != (byteRead = fileInputStream.read(buffer)))
                {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            // Reached only after the whole stream has been copied without an exception.
            return true;
        }
        catch (Exception e)
        {
            // Any I/O or runtime error is only printed, and the method falls through to return
            // false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 保存文件夹数据至SP中
     */
    private void saveFolderBean()
    {
        // 列表为空时不保存（只剩一项时也要保存，否则预览里删除、移出的是旧列表中的项）
        if (adapter.getItemCount() > 0)
        {
            // Starts empty, so the set call below needs a previously stored list that is long
            // enough for the folder index.
            List<SafeItemBean> folderBeanList = new ArrayList<>();
            // 获取已有的数据
            String listStr = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
            // 之前存过东西
            if (!listStr.equals(""))
            {
                // The whole vault is stored as one JSON array of folder beans under safe_bean_str.
                Type type = new TypeToken<List<SafeItemBean>>(){}.getType();
                folderBeanList = gson.fromJson(listStr, type);
            }

            // 替换当前文件夹的数据
            folderBeanList.set(getInt("folder_index"), folderBean);
            // The updated folder list is written back as one string, replacing the previous value.
            String newListStr = gson.toJson(folderBeanList);
            PreferenceUtils.putString(getContext(), "safe_bean_str", newListStr);
        }
    }

    /**
     * 从保存好的数据中加载(上一次)
     */
    private void loadFilesFromSaved()
    {
        // The list is cleared first, so with nothing stored the folder ends up empty instead of
        // keeping old entries.
        adapter.getData().clear();

        // 获取已有的数据
        String listStr = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
        // 之前存过东西
        if (!listStr.equals(""))
        {
            // Parses the whole stored vault and copies just this folder's file list into the
            // adapter's data.
            Type type = new TypeToken<List<SafeItemBean>>(){}.getType();
            List<SafeItemBean> folderBeanList = gson.fromJson(listStr, type);

            // 取出当前文件夹下的文件
            adapter.getData().addAll(folderBeanList.get(getInt("folder_index")).getFileList());
        }
    }

    @Override
    @OnClickView
    public void onItemClick(RecyclerView recyclerView, View itemView, int position)
    {
        // In select mode a tap toggles the item and adjusts the count by one. For example, with 4
        // items and 3 checked, ticking the last one gives "(4/4)" and the unselect-all label.
        if (inSelectMode)                                              // 选择模式
        {
            // Only the flag and this one row change; no file is touched until remove or delete is
            // confirmed.
            adapter.getItem(position).setChecked(!adapter.getItem(position).isChecked());
            if (adapter.getItem(position).isChecked())
                selectedCount++;
            else
                selectedCount--;
            // The label switches to unselect all exactly when every item is checked.
            if (selectedCount == adapter.getItemCount())
            {
                selectAllText.setText(R.string.unselect_all);
            }
            else if (selectedCount < adapter.getItemCount())
            {
                selectAllText.setText(R.string.select_all);
            }
            selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
            adapter.notifyItemChanged(position);
        }
        else                                                        // 非选择模式(进入大图模式)
        {
            // The folder is written to preferences before the preview opens, because the preview
            // screens work from the stored list at this folder's index.
            saveFolderBean();                                           // 保存当前文件夹数据
            // The type string chooses the viewer: "video" plays, "image" previews, and anything
            // else, such as file entries typed by extension, shows a toast.
            if (adapter.getItem(position).getType().equals("video"))    // 视频文件
            {
                // 打开视频播放
                SafeVideoPlayActivity.Builder builder = new SafeVideoPlayActivity.Builder().
                        setFile(new File(adapter.getItem(position).getPath())).
                        setTitle(adapter.getItem(position).getName());
                // Gets the playback position, the original path for restoring and the folder
                // index, here read with getInt.
                builder.startFolderPlay(getActivity(), adapter.getItem(position).getOriginalPath(),
                        position, true, getInt("folder_index"));
            }
            else if (adapter.getItem(position).getType().equals("image"))
            {
                // Created lazily on the first image tap and reused afterwards.
                if (previewPaths == null)
                {
                    previewPaths = new ArrayList<>();
                }

                // Cleared so that only the tapped image is passed to the preview.
                previewPaths.clear();

                // 预览图片
                previewPaths.add(adapter.getItem(position).getPath());
                // The folder index is read from the intent here, defaulting to -1 when the extra
                // is missing.
                SafeImagePreviewActivity.startFolderPreview(getContext(), previewPaths,
                        adapter.getItem(position).getOriginalPath(),
                        position, true, getIntent().getIntExtra("folder_index", -1));
            }
            else
            {
                toast("此类型文件暂不支持预览");
            }
        }
    }

    @Override
    @OnClickView
    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position)
    {
        // The add bar is visible only outside select mode, so a long-press while already selecting
        // does nothing but still consumes the event.
        if (addView.getVisibility() == View.VISIBLE)                   // 没有处于选择模式中
        {
            // 隐藏和显示部分View
            inSelectMode = true;
            // Puts the adapter into edit mode before the bars are swapped; exitSelectMode reverses
            // both.
            adapter.setEditMode(true);
            addView.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);

            // 将当前位置选项标记为选中状态
            selectedCount++;
            // The long-pressed item becomes the first selection. With 5 items, the counter shows
            // "(1/5)"; with a single item, the label switches straight to unselect all.
            adapter.getItem(position).setChecked(true);

            // The counter text has the form "<label>(selected/total)".
            selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
            if (selectedCount == adapter.getItemCount())
            {
                selectAllText.setText(R.string.unselect_all);
            }
            adapter.notifyDataSetChanged();
        }

        // 消费长按，松手时不再触发点击（否则会取消刚选中的条目）
        return true;
    }

    @Override
    @OnClickView
    public void onChildClick(RecyclerView recyclerView, View itemView, int position)
    {
        // Only the checkbox id registered in initAdapterAndLoad is handled; clicks on other child
        // views are ignored.
        if (itemView.getId() == R.id.cb_safe_select_check)
        {
            // Same toggle and counting as a tap in select mode, so selectedCount stays equal to
            // the number of checked items.
            adapter.getItem(position).setChecked(!adapter.getItem(position).isChecked());
            if (adapter.getItem(position).isChecked())
                selectedCount++;
            else
                selectedCount--;
            // For example, with 3 items and 2 checked, ticking the third gives "(3/3)" and the
            // unselect-all label.
            if (selectedCount == adapter.getItemCount())
            {
                selectAllText.setText(R.string.unselect_all);
            }
            else if (selectedCount < adapter.getItemCount())
            {
                selectAllText.setText(R.string.select_all);
            }
            selectNowText.setText(getText(R.string.safe_select) + "(" + selectedCount + "/" + adapter.getItemCount() + ")");
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 启动这个界面
     */
    public static void start(Context context, String folderBeanStr, int index)
    {
        // The folder JSON and index given here are what loadFolderBean parses and what
        // onBackPressed echoes back as folder_result_index.
        Intent intent = new Intent(context, SafeFolderActivity.class);
        intent.putExtra("folder_bean_str", folderBeanStr);
        intent.putExtra("folder_index", index);
        context.startActivity(intent);
    }
}
