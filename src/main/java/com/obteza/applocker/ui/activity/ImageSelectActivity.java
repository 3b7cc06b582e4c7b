/*
 * Lets the user pick up to a given number of images from the device's media store, grouped by
 * parent folder, and hands the chosen file paths back to a caller's listener. The static start
 * method launches the screen with the limit in the "amount" extra. Its result callback filters the
 * returned "picture" list down to files that still exist before calling onPhotoSelect or onCancel.
 * initData shows a loading state and hands run() to a thread pool; run fills allPaths and
 * albumPaths, then posts back after 500 ms to bind the adapter. selectedPaths is given to the
 * adapter at construction and is only mutated in place, never reassigned. The album dialog
 * switches the adapter between allPaths and one folder's list.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseAdapter;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.other.GridSpaceDecoration;
import com.obteza.applocker.ui.adapter.ImagesSelectAdapter;
import com.obteza.applocker.ui.dialog.AlbumDialog;
import com.obteza.applocker.ui.model.AlbumInfo;
import com.obteza.applocker.widget.StatusLayout;
import com.permission.request.PermissionUtils;

import app.locker.core.action.StatusAction;
import app.locker.core.aop.DebugLog;
import app.locker.core.annotation.PermissionRequest;
import com.obteza.applocker.aop.OnClickView;
import app.locker.core.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *    desc   : 图片选择界面
 */
public final class ImageSelectActivity extends MyActivity implements StatusAction,
        Runnable, BaseAdapter.OnItemClickListener, BaseAdapter.OnItemLongClickListener, BaseAdapter.OnChildClickListener {

    /**
     * 选择图片
     */
    public static void start(BaseActivity baseActivity, OnPhotoSelectListener listener) {
        // Delegates with a selection limit of one image.
        start(baseActivity, 1, listener);
    }


    @DebugLog
    @PermissionRequest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public static void start(BaseActivity activity, int maxSelect, OnPhotoSelectListener listener) {
        // Rejects a zero or negative limit before anything is launched.
        if (maxSelect < 1) throw new IllegalArgumentException("are you ok?");
        // The limit travels as "amount", which initData reads back; the callback receives the
        // "picture" list that onClick puts in the result.
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class)
                .putExtra("amount", maxSelect), (resultCode, data) -> {
            // A null listener or a missing result intent ends silently, without calling onCancel.
            if (listener == null || data == null) {
                return;
            }
            ArrayList<String> paths = data.getStringArrayListExtra("picture");
            if (paths == null || paths.isEmpty()) {
                listener.onCancel();
                return;
            }
            // Drops paths whose files disappeared while the screen was open; for example, three
            // returned paths with one deleted leaves two for the listener.
            Iterator<String> iterator = paths.iterator();
            while (iterator.hasNext()) {
                File file = new File(iterator.next());
                if (!file.isFile()) {
                    iterator.remove();
                }
            }
            // Cancel is reported when the result code is not OK or when every returned file was
            // gone.
            if (resultCode == RESULT_OK && !paths.isEmpty()) {
                listener.onPhotoSelect(paths);
                return;
            }
            listener.onCancel();
        });
    }

    /**
     *    desc   : 图片最大选择数
     */
    public int maxSelect = 3;
    /**
     * Keyed by parent folder name alone, so two folders with the same name in different locations
     * share one list.
     */
    public final HashMap<String, List<String>> albumPaths;    // 每个相册的图片列表
    public final ArrayList<String> allPaths;                  // 全部的图片列表
    /**
     * Filled by onChildClick, pruned of deleted files by onRestart and returned by onClick.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>();   // 选中的图片列表

    public StatusLayout statusLayout;
    public RecyclerView recyclerView;

    public FloatingActionButton floatingButton;

    public ImagesSelectAdapter imageAdapter;
    /**
     * Built on the first right-title click and reused afterwards, so its listener is attached only
     * once.
     */
    public AlbumDialog.Builder albumBuilder;

    {
        albumPaths = new HashMap<>();
        allPaths = new ArrayList<>();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_select_activity;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_image_select_hint);
        recyclerView = findViewById(R.id.rv_image_select_list);
        floatingButton = findViewById(R.id.fab_image_select_floating);
        setOnClickListener(floatingButton);

        imageAdapter = new ImagesSelectAdapter(getContext(), selectedPaths);
        imageAdapter.setOnChildClickListener(R.id.fl_image_select_check, this);
        imageAdapter.setOnItemClickListener(this);
        imageAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setItemAnimator(null);
        // Converts 3dp to pixels for the grid spacing; at a density of 2.0 this gives 6 px.
        recyclerView.addItemDecoration(new GridSpaceDecoration((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
    }

    @Override
    public void initData() {
        // 读取启动时传入的最大选择数
        maxSelect = getIntent().getIntExtra("amount", maxSelect);
        // The media query and the file checks run off the main thread; run() posts the UI work
        // back when it finishes.
        showLoading();
        ThreadPool.getInstance().execute(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 检查已选中的图片是否已被删除
        if (!selectedPaths.isEmpty()) {
            // Only selected entries are rechecked here; unselected images whose files disappeared
            // stay listed.
            Iterator<String> iterator = selectedPaths.iterator();
            while (iterator.hasNext()) {
                String imagePath = iterator.next();
                File file = new File(imagePath);
                if (!file.isFile()) {
                    iterator.remove();
                    allPaths.remove(imagePath);
                    // Finds the album list through the same parent-folder name that run() used as
                    // the key.
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        List<String> imagePathList = albumPaths.get(parentFile.getName());
                        if (imagePathList != null) {
                            imagePathList.remove(imagePath);
                        }
                        imageAdapter.notifyDataSetChanged();
                        if (selectedPaths.isEmpty()) {
                            floatingButton.hide();
                        } else {
                            floatingButton.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    @OnClickView
    public void onClick(View v) {
        if (v.getId() == R.id.fab_image_select_floating) {
            // With nothing selected the button does nothing, so an empty result is never returned
            // from here.
            if (selectedPaths.isEmpty()) {
                return;
            }
            // Returns the selection under "picture", the key the start callback reads.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("picture", selectedPaths));
            finish();
        }
    }

    @Override
    @OnClickView
    public void onRightClick(View v) {
        // No menu is shown before the scan has found an image, which also keeps allPaths.get(0)
        // below valid.
        if (allPaths.isEmpty()) {
            return;
        }
        // One slot per folder, plus the "all" entry inserted at index 0.
        ArrayList<AlbumInfo> menuData = new ArrayList<>(albumPaths.size() + 1);
        int totalCount = 0;
        for (String key : albumPaths.keySet()) {
            List<String> paths = albumPaths.get(key);
            // Folders left empty, for example by onRestart, are left out of both the menu and the
            // total.
            if (paths == null || paths.isEmpty()) {
                continue;
            }
            totalCount += paths.size();
            // The folder's first path serves as its cover, which is the newest image given the
            // query order. The entry is marked as current when the adapter holds that exact list
            // object, compared by reference.
            menuData.add(new AlbumInfo(paths.get(0), key, String.format(getString(R.string.image_select_total), paths.size()), imageAdapter.getData() == paths));
        }
        // The "all" entry's count is the sum of the listed folder sizes; folders of 4 and 6 images
        // give 10.
        menuData.add(0, new AlbumInfo(allPaths.get(0), getString(R.string.image_select_all), String.format(getString(R.string.image_select_total), totalCount), imageAdapter.getData() == allPaths));
        if (albumBuilder == null) {
            albumBuilder = new AlbumDialog.Builder(this)
                    .setListener((dialog, position, item) -> {
                        setRightTitle(item.getName());
                        // 滚动到顶部
                        recyclerView.scrollToPosition(0);
                        // Position 0 is always the "all" entry because it was inserted at the
                        // front; other entries are looked up by folder name.
                        if (position == 0) {
                            imageAdapter.setData(allPaths);
                        }else {
                            imageAdapter.setData(albumPaths.get(item.getName()));
                        }
                        // 列表加载动画
                        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.from_right_layout));
                        recyclerView.scheduleLayoutAnimation();
                    });
        }
        // The menu data is rebuilt on every click, so the counts reflect removals made since the
        // last time.
        albumBuilder.setData(menuData).show();
    }


    @Override
    public void run() {
        // 清除数据集合和全部列表的数据
        albumPaths.clear();
        // Both collections are cleared first so that a repeated scan does not duplicate entries.
        allPaths.clear();
        // 扫描所有图片
        Uri uri = MediaStore.Files.getContentUri("external");
        ContentResolver contentResolver = getContentResolver();
        String[] projections = {MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.MediaColumns.SIZE};

        Cursor cursor = null;
        // Without both storage permissions no query is made; the cursor stays null and the empty
        // state is shown.
        if (PermissionUtils.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Selects only image rows with a positive size, newest modification first, so allPaths
            // and each folder list start with the most recent image.
            cursor = contentResolver.query(uri, projections, "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)}, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        }
        if (cursor != null && cursor.moveToFirst()) {
            long size;
            File file;
            // Column indexes are looked up once, before the loop, instead of on every row.
            int pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            do {
                size = cursor.getLong(sizeIndex);
                // Rows under 1024 bytes are skipped on top of the query's size filter; a 900-byte
                // image is not listed.
                if (size < 1024) {
                    continue;
                }
                String mimeType = cursor.getString(mimeTypeIndex);
                String path = cursor.getString(pathIndex);

                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)) {
                    continue;
                }
                file = new File(path);
                // Drops rows whose file no longer exists on disk even though the media index still
                // lists it.
                if (!file.exists() || !file.isFile()) {
                    continue;
                }
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    continue;
                }
                String parentName = parentFile.getName();
                // A folder's list is created lazily, when its first image is found.
                List<String> albumImages = albumPaths.get(parentName);
                if (albumImages == null) {
                    albumImages = new ArrayList<>();
                    albumPaths.put(parentName, albumImages);
                }
                albumImages.add(path);
                allPaths.add(path);
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
        // Posts the UI updates with a 500 ms delay; both collections are complete before the post.
        postDelayed(() -> {
            // 滚动到顶部
            recyclerView.scrollToPosition(0);
            imageAdapter.setData(allPaths);
            if (selectedPaths.isEmpty()) {
                floatingButton.hide();
            }else{
                floatingButton.show();
            }
            // 列表加载动画
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
            recyclerView.scheduleLayoutAnimation();

            // No images gives the empty state and no right title; otherwise the title names the
            // "all" album.
            if (allPaths.isEmpty()) {
                showEmpty();
                setRightTitle(null);
            } else {
                showComplete();
                setRightTitle(R.string.image_select_all);
            }
        }, 500);

    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
        // 未达到最大选择数时，长按等同于点击选择框
        if (selectedPaths.size() < maxSelect) {
            // Reuses the check child's click so that the same selection logic in onChildClick
            // runs; at the limit the long press is not consumed.
            return itemView.findViewById(R.id.fl_image_select_check).performClick();
        }
        return false;
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View itemView, int position) {
        // Here itemView is the clicked child, which is why it is compared against the check box
        // id.
        if (itemView.getId() == R.id.fl_image_select_check) {
            String path = imageAdapter.getItem(position);
            // 判断图片的文件是否存在
            File file = new File(path);
            // A file deleted since the scan is removed from the adapter with an error toast, and
            // nothing is selected.
            if (!file.isFile()) {
                imageAdapter.removeItem(position);
                toast(R.string.image_select_error);
                return;
            }
            // Tapping a selected image deselects it; the button hides once the selection becomes
            // empty.
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
                if (selectedPaths.isEmpty()) {
                    floatingButton.hide();
                }
                imageAdapter.notifyItemChanged(position);
                return;
            }
            // With a limit of one, picking another image replaces the previous choice. The old
            // item is refreshed only if it appears in the list now shown, which may not be the
            // case if it was picked in another folder.
            if(maxSelect == 1 && selectedPaths.size() == 1){
                List<String> shownPaths = imageAdapter.getData();
                if(shownPaths != null){
                    int oldIndex = shownPaths.indexOf(selectedPaths.remove(0));
                    if(oldIndex != -1){
                        // UI列表刷新原来选择的item
                        imageAdapter.notifyItemChanged(oldIndex);
                    }
                }
                selectedPaths.add(path);
            }else if (selectedPaths.size() < maxSelect) {
                selectedPaths.add(path);
                if (selectedPaths.size() == 1) {
                    floatingButton.show();
                }
            } else {
                // At the limit the selection is left unchanged and the toast shows the limit.
                toast(String.format(getString(R.string.image_select_max_hint), maxSelect));
            }
            imageAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Opens the preview with the whole list now shown and the tapped position.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // 跳转图片预览界面
        ImagePreviewActivity.launchAt(getActivity(), imageAdapter.getData(), position);

    }

    /**
     * 图片选择监听器
     */
    public interface OnPhotoSelectListener {
        /**
         * 选择图片：成功与取消的回调
         */
        void onPhotoSelect(List<String> data);

        /**
         * The empty default lets callers implement only onPhotoSelect; it runs for empty,
         * all-missing or non-OK results.
         */
        default void onCancel() {
        }
    }
}
