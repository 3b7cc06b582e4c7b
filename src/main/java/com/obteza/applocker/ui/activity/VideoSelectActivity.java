/*
 * Single-choice video picker. initData shows a loading state and scans the media store on a pool
 * thread through run, which posts the found paths back to fill the grid. Tapping an item or its
 * check box toggles the single selected path and shows or hides the confirm button. Confirming
 * returns the choice as a VideoBean list under the video extra, and the static start method turns
 * that result into listener calls.
 */
package com.obteza.applocker.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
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
import com.obteza.applocker.ui.model.VideoBean;
import com.obteza.applocker.widget.StatusLayout;
import com.permission.request.PermissionUtils;

import app.locker.core.action.StatusAction;
import app.locker.core.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 视频选择界面（单选）
 */
public final class VideoSelectActivity extends MyActivity implements StatusAction, Runnable,
        BaseAdapter.OnItemClickListener, BaseAdapter.OnChildClickListener {

    /**
     * 选择视频，结果为 VideoBean 列表
     */
    public static void start(BaseActivity activity, OnVideoSelectListener listener) {
        // The result callback reads the same video extra that onClick writes.
        activity.startActivityForResult(new Intent(activity, VideoSelectActivity.class), (resultCode, data) -> {
            // With a null listener or no result data nothing is called, not even onCancel.
            if (listener == null || data == null) {
                return;
            }
            ArrayList<VideoBean> videos = data.getParcelableArrayListExtra("video");
            // Anything other than RESULT_OK with at least one video counts as a cancel.
            if (resultCode == RESULT_OK && videos != null && !videos.isEmpty()) {
                listener.onVideoSelect(videos);
                return;
            }
            listener.onCancel();
        });
    }

    public final ArrayList<String> allPaths = new ArrayList<>();        // 全部的视频列表
    /**
     * Holds at most one path, which onChildClick enforces; the same list is handed to the adapter
     * at construction.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>();   // 选中的视频

    public StatusLayout statusLayout;
    public RecyclerView recyclerView;
    public FloatingActionButton floatingButton;
    public ImagesSelectAdapter videoAdapter;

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
        setTitle(R.string.video_select_title);
        statusLayout = findViewById(R.id.hl_image_select_hint);
        recyclerView = findViewById(R.id.rv_image_select_list);
        floatingButton = findViewById(R.id.fab_image_select_floating);
        setOnClickListener(floatingButton);

        videoAdapter = new ImagesSelectAdapter(getContext(), selectedPaths);
        videoAdapter.setOnChildClickListener(R.id.fl_image_select_check, this);
        videoAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setItemAnimator(null);
        // 3 dp converted to pixels for the current density, for example 9 px at a density of 3.0.
        recyclerView.addItemDecoration(new GridSpaceDecoration((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
    }

    @Override
    public void initData() {
        showLoading();
        // 在后台扫描媒体库中的视频
        ThreadPool.getInstance().execute(this);
    }

    @Override
    public void run() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = null;
        // Without the storage permission the query is skipped and the list ends up empty, which
        // shows the empty state.
        if (PermissionUtils.isGranted(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Uri uri = MediaStore.Files.getContentUri("external");
            // Only the file path column is read, limited to video rows with a positive size and
            // ordered newest-modified first.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        }
        if (cursor != null) {
            int pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                // 媒体库中的记录可能指向已删除的文件
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        // Views are touched only inside post, never on the scanning thread.
        post(() -> {
            allPaths.clear();
            allPaths.addAll(paths);
            videoAdapter.setData(allPaths);
            // Nothing is selected right after loading, so the confirm button starts hidden.
            floatingButton.hide();
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
            recyclerView.scheduleLayoutAnimation();
            if (allPaths.isEmpty()) {
                showEmpty();
            } else {
                showComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ignored while nothing is selected, so this path never returns an empty result.
        if (view == floatingButton && !selectedPaths.isEmpty()) {
            ArrayList<VideoBean> videos = new ArrayList<>();
            for (String path : selectedPaths) {
                videos.add(VideoBean.newInstance(path));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("video", videos));
            finish();
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping anywhere on the item behaves like tapping its check box.
        onChildClick(recyclerView, itemView.findViewById(R.id.fl_image_select_check), position);
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        String path = videoAdapter.getItem(position);
        // Position of the previous choice, looked up before the list changes so that row can be
        // redrawn unchecked.
        int oldIndex = selectedPaths.isEmpty() ? -1 : allPaths.indexOf(selectedPaths.get(0));
        // Suppose A at index 0 is selected and B at index 4 is tapped: oldIndex is 0 and the
        // remove fails, so B replaces A and rows 0 and 4 are refreshed. Tapping B again removes
        // it, leaves the list empty and hides the button.
        boolean wasSelected = selectedPaths.remove(path);
        if (!wasSelected) {
            // 单选：新选择替换原来的
            selectedPaths.clear();
            selectedPaths.add(path);
            if (oldIndex != -1) {
                videoAdapter.notifyItemChanged(oldIndex);
            }
        }
        if (selectedPaths.isEmpty()) {
            floatingButton.hide();
        } else {
            floatingButton.show();
        }
        videoAdapter.notifyItemChanged(position);
    }

    /**
     * 视频选择监听器
     */
    public interface OnVideoSelectListener {

        void onVideoSelect(List<VideoBean> data);

        /**
         * A no-op by default, so callers that only handle a selection need not implement it.
         */
        default void onCancel() {}
    }
}
