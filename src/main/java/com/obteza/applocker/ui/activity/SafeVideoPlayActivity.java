/*
 * Plays one video from the safe and lets the user delete it or move it to a path given by the
 * caller. Builder holds the playback options and is Parcelable so it can travel in the launching
 * Intent under "video". Its startPlay and startFolderPlay methods add that path, the item index
 * and optional folder indices. initData reads the Builder back and configures PlayerView, and the
 * OnPlayListener callbacks restore the start progress and loop playback when asked. Delete and
 * move post a VideoEditorCallBackBean, update the stored safe item list and close the activity.
 */
package com.obteza.applocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.model.SafeItemBean;
import com.obteza.applocker.ui.model.VideoEditorCallBackBean;
import com.obteza.applocker.widget.PlayerView;

import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SafeVideoPlayActivity extends MyActivity implements PlayerView.OnPlayListener {

    public final String tag = "SafeVideoPlayActivity";

    public PlayerView playerView;
    public TitleBar titleBar;
    public AppCompatTextView deleteView;
    public AppCompatTextView lockView;
    /**
     * Options rebuilt from the "video" extra in initData. onPlayStart and onPlayEnd read it again,
     * so it must be set before playback starts.
     */
    public Builder builder;
    /**
     * Path of the video being played, which the delete and move dialogs act on.
     */
    public String videoPath;
    /**
     * Set from the "folder_open_flag" extra. It chooses in updateSavedBeans between removing from
     * a folder's file list and removing from the top-level list.
     */
    public boolean folderOpenFlag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe_video_play;
    }

    @Override
    public void initView() {
        playerView = findViewById(R.id.pv_safe_video_play_view);
        // Giving the player this activity as lifecycle owner and listener routes its start, end
        // and back events to the callbacks below.
        playerView.setLifecycleOwner(this);
        playerView.setOnPlayListener(this);
        titleBar = findViewById(R.id.title_bar_safe_video_play);
        deleteView = findViewById(R.id.tv_video_preview_delete);
        lockView = findViewById(R.id.tv_video_preview_lock);

        setOnClickListener(deleteView, lockView);
    }

    @Override
    public void initData() {
        builder = getParcelable("video");
        // A missing "video" extra stops startup with IllegalArgumentException.
        if (builder == null) {
            throw new IllegalArgumentException("are you ok?");
        }

        playerView.setVideoTitle(builder.getTitle());
        playerView.setVideoSource(builder.getPath());

        playerView.setGestureEnabled(builder.isGestureEnabled());
        // Playback starts at once only when showLock is true, which is the Builder default.
        if (builder.isShowLock()) {
            playerView.start();
        }

        String newTitle = builder.getTitle();
        titleBar.setTitle(newTitle);

        videoPath = builder.getPath();

        folderOpenFlag = getBoolean("folder_open_flag", false);
    }

    @Override
    public void onClick(View view) {
        if (view == deleteView) {
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.safe_del_file)
                    .setAnimStyle(-1)
                    .setMessage(R.string.safe_del_tips)
                    .setConfirm(R.string.Common_del_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            LogUtils.log("SafeImagePreviewActivity", "图片预览 - 删除");
                            // An empty path counts as a failed delete. On success, listeners get
                            // true and the path, then the stored list is updated and the activity
                            // closes; on failure it stays open.
                            if (videoPath.isEmpty()) {
                                toast(R.string.failed_deletePicture);
                                return;
                            }
                            File file = new File(videoPath);
                            boolean deleted = file.delete();
                            if (deleted) {
                                toast(R.string.successfully_deleted);
                                EventBus.getDefault().post(new VideoEditorCallBackBean(true, videoPath));

                                updateSavedBeans();
                                finish();
                            } else {
                                toast(R.string.failed_deleteVideo);
                            }
                        }
                    })
                    .show();
        } else if (view == lockView) {

            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.safe_move)
                    .setAnimStyle(-1)
                    .setMessage(R.string.safe_move_tips)
                    .setConfirm(R.string.common_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // The "check_video_old_path" extra set by startPlay or startFolderPlay
                            // is the destination of the move.
                            String oldPath = SafeVideoPlayActivity.this.getIntent().getStringExtra("check_video_old_path");
                            moveFile(videoPath, oldPath);
                        }
                    })
                    .show();

        }
    }

    /** Removes the entry of the current video from the saved safe items. */
    private void updateSavedBeans() {
        Gson gson = new Gson();

        final String saveBeanStr = PreferenceUtils.get(getContext(), "safe_bean_str", "");

        // The list is stored as JSON under "safe_bean_str", and nothing is changed while that
        // value is the empty string.
        if(!"".equals(saveBeanStr)) {
            List<SafeItemBean> savedBeans = gson.fromJson(saveBeanStr, new TypeToken<List<SafeItemBean>>() {
            }.getType());
            // In folder mode the entry at "check_video_index" is removed from the file list of the
            // item at "folder_preview_edit_index", unless that list is empty. Otherwise the same
            // index is removed from the top-level list. remove(int) removes by position, so an
            // index outside the list throws IndexOutOfBoundsException.
            if (folderOpenFlag) {
                int safeCheckFolderIndex = getInt("folder_preview_edit_index");
                List<SafeItemBean> folderList = savedBeans.get(safeCheckFolderIndex).getFileList();
                if (folderList.size() != 0) {
                    folderList.remove(getInt("check_video_index"));
                }
            } else {
                if (savedBeans.size() != 0) {
                    savedBeans.remove(getInt("check_video_index"));
                }
            }
            // The list is written back even when nothing was removed, and "has_change" is set to
            // true.
            PreferenceUtils.put(getContext(), "safe_bean_str", gson.toJson(savedBeans));
            PreferenceUtils.put(getContext(), "has_change", true);
        }
    }

    /**
     * Copies oldPath to newPath and returns true on success. It returns false when the source is
     * missing, not a regular file or unreadable, or when any exception occurs. An existing file at
     * newPath is truncated and overwritten.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            int byteRead;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                if (!oldFile.isFile()) {
                    Log.e("--Method--", "copyFile:  oldFile not file.");
                    return false;
                } else if (!oldFile.canRead()) {
                    Log.e("--Method--", "copyFile:  oldFile cannot read.");
                    return false;
                }
            } else {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            }
            try (FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream outStream = new FileOutputStream(newPath)) {
                // Reads 1024-byte chunks until -1 marks end of file, writing only the byteRead
                // bytes filled by each read.
                byte[] buffer = new byte[1024 * 1];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteRead);
                }
                inStream.close();

                outStream.flush();
                outStream.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the video to newPath and then deletes the source. The toast, event, preference update
     * and finish run only when both succeed. A failed copy shows a failure toast, while a failed
     * delete after a good copy shows nothing. The media scanner broadcast for newPath is sent
     * after the copy attempt in both cases.
     */
    private void moveFile(String oldPath, String newPath) {
        if (oldPath.isEmpty() || newPath.isEmpty()) {
            toast(R.string.safe_move_fail);
            return;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        newFile.getParentFile().mkdirs(); //原来的文件夹已不存在时重新创建
        boolean copyResult = copyFile(oldPath, newPath);
        if (copyResult) {
            boolean deleteResult = oldFile.delete();
            if (deleteResult) {
                toast(R.string.safe_move_success);
                EventBus.getDefault().post(new VideoEditorCallBackBean(true, oldPath));
                LogUtils.log(tag, "保险箱 - 移出成功");

                updateSavedBeans();
                finish();
            }
        } else {
            toast(R.string.safe_move_fail);
        }

        Uri uri = Uri.fromFile(newFile);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    @Override
    public void onClickBack(PlayerView view) {
        onBackPressed();
    }

    /**
     * Seeks to the Builder's progress when it is above 0; 0 or less leaves playback at the start.
     */
    @Override
    public void onPlayStart(PlayerView view) {
        int progress = builder.getProgress();
        if (progress > 0) {
            playerView.setProgress(progress);
        }
    }

    @Override
    public void onPlayEnd(PlayerView view) {
        // With playing set, the video rewinds to 0 and restarts, so it loops. The GDTUtils call
        // after this branch runs at the end of every playback.
        if (builder.isPlaying()) {
            playerView.setProgress(0);
            playerView.start();
        } else {
            if (builder.isLockEnabled()) {
            }
        }
        GDTUtils.getInstance(getContext()).loadInterPopRandom(getActivity(), GDTUtils.interPopPercent, null);
    }

    /**
     * Carries the file and playback options into the player activity. Setters return this for
     * chaining, and the private getters are read only inside this activity. The item index for the
     * stored list travels as a separate extra passed to startPlay or startFolderPlay.
     */
    public static final class Builder implements Parcelable {

        public String path;
        public String title;
        public int progress;
        /**
         * Defaults are gestures on, no looping, immediate start through showLock, lockEnabled on
         * and progress 0.
         */
        public boolean gestureEnabled = true;
        public boolean playing = false;
        public boolean showLock = true;
        public boolean lockEnabled = true;
        public int index;

        public Builder() {
        }

        private String getPath() {
            return path;
        }

        private String getTitle() {
            return title;
        }

        private boolean isLockEnabled() {
            return lockEnabled;
        }

        private boolean isGestureEnabled() {
            return gestureEnabled;
        }

        private boolean isPlaying() {
            return playing;
        }

        private int getIndex() {
            return index;
        }

        /**
         * path is always replaced, but title is filled from the file name only when no title is
         * set yet, so setTitle called before setFile wins.
         */
        public Builder setFile(File file) {
            this.path = file.getPath();
            if (this.title == null) {
                this.title = file.getName();
            }
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setGestureEnabled(boolean gestureEnabled) {
            this.gestureEnabled = gestureEnabled;
            return this;
        }

        public Builder setPlaying(boolean playing) {
            this.playing = playing;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        private int getProgress() {
            return progress;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setShowLock(boolean showLock) {
            this.showLock = showLock;
            return this;
        }

        /**
         * Reads fields in the order writeToParcel writes them, with booleans carried as bytes
         * where nonzero means true. The two methods must change together.
         */
        public Builder(Parcel in) {
            this.path = in.readString();
            this.title = in.readString();
            this.progress = in.readInt();
            this.gestureEnabled = in.readByte() != 0;
            this.playing = in.readByte() != 0;
            this.showLock = in.readByte() != 0;
            this.lockEnabled = in.readByte() != 0;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public boolean isShowLock() {
            return showLock;
        }

        public Builder setLockEnabled(boolean lockEnabled) {
            this.lockEnabled = lockEnabled;
            return this;
        }


        public void startPlay(Context context, String oldPath, int index) {
            Intent intent = new Intent(context, SafeVideoPlayActivity.class);
            // The Builder is stored as a Parcelable extra, so the activity gets a copy rebuilt
            // through CREATOR.
            intent.putExtra("video", this);
            intent.putExtra("check_video_old_path", oldPath);
            intent.putExtra("check_video_index", index);

            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }

        /**
         * Same as startPlay, plus the folder flag and the folder's index in the saved list, which
         * updateSavedBeans uses to find the file list to edit.
         */
        public void startFolderPlay(Context context, String oldPath, int index, boolean folderOpenFlag,
                                    int selectIndex) {
            Intent intent = new Intent(context, SafeVideoPlayActivity.class);
            intent.putExtra("video", this);
            intent.putExtra("check_video_old_path", oldPath);
            intent.putExtra("check_video_index", index);
            intent.putExtra("folder_open_flag", folderOpenFlag);
            intent.putExtra("folder_preview_edit_index", selectIndex);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order here must match the Parcel constructor.
            parcel.writeString(path);
            parcel.writeString(title);
            parcel.writeInt(progress);
            parcel.writeByte((byte) (gestureEnabled ? 1 : 0));
            parcel.writeByte((byte) (playing ? 1 : 0));
            parcel.writeByte((byte) (showLock ? 1 : 0));
            parcel.writeByte((byte) (lockEnabled ? 1 : 0));
        }
    }

}
