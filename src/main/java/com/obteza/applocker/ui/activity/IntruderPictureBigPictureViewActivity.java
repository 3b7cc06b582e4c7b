/*
 * Shows one intruder snapshot full screen and lets the user either copy it into the gallery or
 * delete it after a confirmation dialog. The picture's path and the list of all snapshot paths
 * come from the launching intent, and the file name becomes the title. Each action starts a fresh
 * SaveOrDeleteTask, which shows a wait dialog, does the file work off the main thread and reports
 * 0 or -1. On success the screen hands the list back to the caller and closes. On failure it shows
 * a toast and stays open.
 */
package com.obteza.applocker.ui.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.ScaleImageView;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.dialog.WaitDialog;

import com.bumptech.glide.Glide;
import lib.shared.app.util.GalleryUtils;
import app.locker.core.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 入侵者成像图大图查看
 */
public class IntruderPictureBigPictureViewActivity extends MyActivity implements View.OnClickListener {

    public ScaleImageView pictureView;
    public RelativeLayout deleteLayout;
    public RelativeLayout saveLayout;

    /**
     * Read from the "IntruderSelfiePhoto" extra in initData, which needs it non-null to build the
     * title.
     */
    public String imagePath;
    public ArrayList<String> snapshotPaths; //所有的入侵者照片的路径

    /**
     * Chooses which job the task performs. It is set true when the user confirms deletion, false
     * on save, and is read both on the background thread and in onPostExecute.
     */
    public boolean deleting = false;
    /**
     * An AsyncTask runs only once, so each tap on save or confirmed delete makes a new one.
     */
    public SaveOrDeleteTask saveTask;

    public TitleBar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder_picture_big_picture_view;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_intruder);
        saveLayout = findViewById(R.id.rl_saveToGallery);
        deleteLayout = findViewById(R.id.rl_delete);
        pictureView = findViewById(R.id.image_lock);
        setOnClickListener(saveLayout, deleteLayout);
    }

    @Override
    public void initData() {
        saveTask = new SaveOrDeleteTask();
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("IntruderSelfiePhoto");
        snapshotPaths = intent.getStringArrayListExtra("snapshotImageData");
        // The title is the text after the last slash: "/a/b/x.jpg" gives index 4 and the title
        // "x.jpg". A path with no slash gives -1, so substring(0) keeps the whole path.
        int index = imagePath.lastIndexOf("/");
        String name = imagePath.substring(index+1);
        titleBar.setTitle(name);

        // Glide loads the image asynchronously, shows the placeholder until it is ready, and shows
        // the error drawable if loading fails.
        Glide.with(getContext())
                .load(imagePath)
                // 设置图片加载中的占位图
                .placeholder(R.drawable.placeholder)
                // 设置图片加载失败的占位图
                .error(R.drawable.error)
                .into(pictureView);
    }

    @Override
    public void onClick(View view) {
        if (view == saveLayout) {
            LogUtils.log("入侵者成像图", "保存到图库");
            // deleting false (again, after a failed delete) makes the task copy the picture to the gallery.
            deleting = false;
            saveTask = new SaveOrDeleteTask();
            saveTask.execute(imagePath);
        } else if (view == deleteLayout) {
            // The task only runs from onConfirm, so cancelling the dialog leaves the file and the
            // deleting flag untouched.
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.intruder_pic_clear)
                    .setMessage(R.string.intruder_pic_clear_tips)
                    .setCancel(R.string.email_think_again)
                    .setConfirm(R.string.Common_del_confirm)
                    .setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            LogUtils.log("入侵者成像图", "删除");
                            deleting = true;
                            saveTask = new SaveOrDeleteTask();
                            saveTask.execute(imagePath);
                        }
                    })
                    .show();

        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the wait
     * dialog created in the first is always the one dismissed in the second.
     */
    public class SaveOrDeleteTask extends AsyncTask<String, Integer, Integer> {
        public BaseDialog waitDialog;

        @Override
        public Integer doInBackground(String... params) {
            // 0 success; -1 failed
            String imgPath = params[0];
            // The flag was set on the main thread just before execute, so the branch matches the
            // button that started this task.
            if (IntruderPictureBigPictureViewActivity.this.deleting) {
                if (deleteImage(imgPath)) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                // decodeFile returns null when the file is missing or cannot be decoded, and that
                // case ends as -1 without touching the gallery.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                if (bitmap == null) {
                    return -1;
                }
                // The copy is always 600x900 with filtering, whatever the source's aspect ratio.
                // The millisecond timestamp gives each save its own file name.
                bitmap = Bitmap.createScaledBitmap(bitmap,600,900, true);
                if (GalleryUtils.saveToGallery(bitmap, System.currentTimeMillis() + ".jpg",
                        IntruderPictureBigPictureViewActivity.this.getContext())) {
                    return 0;
                }
                return -1;
            }
        }

        @Override
        public void onPreExecute() {
            waitDialog = new WaitDialog.Builder(getContext())
                    .setMessage(getString(R.string.common_loading))
                    .show();
        }

        @Override
        public void onPostExecute(Integer result) {
            // Both actions close the screen on success; only a delete hands back the list without
            // this path.
            if (result == 0) {
                removeAndFinish();
            } else {
                if (IntruderPictureBigPictureViewActivity.this.deleting) {
                    IntruderPictureBigPictureViewActivity.this.toast(R.string.failed_deletePicture);
                } else {
                    IntruderPictureBigPictureViewActivity.this.toast(R.string.save_failed);
                }
            }
            waitDialog.dismiss();
        }
    }

    /**
     * Tries the media store first and falls back to the file system. If a media row matches the
     * exact path, that row is deleted through its content URI. Otherwise the file itself is
     * deleted. Returns true only when that chosen step succeeds.
     */
    private boolean deleteImage(String imgPath)
    {
        boolean result = true;
        //从文件中删除
        ContentResolver contentResolver = getActivity().getContentResolver();
        //数据库
        Cursor cursor = MediaStore.Images.Media.query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=?",new String[] { imgPath }, null);
        // moveToFirst is false when no row has this path, which sends the call to the plain file
        // delete.
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id);
            LogUtils.log("deleteImage", "--deleteImage--uri:"+uri);
            // The cursor is closed before the delete, since only the id was needed.
            cursor.close();

            final int deletedRows =
                    getActivity().getContentResolver().delete(uri,null,null);
            // Success means exactly one row was removed. Zero rows, for example when the row
            // vanished in between, counts as failure.
            if (deletedRows != 1) {
                result = false;
            }
        } else {
            if (cursor != null) cursor.close();
            File file = new File(imgPath);
            // File.delete returns false if the file is already gone or cannot be removed.
            result = file.delete();
        }

        LogUtils.log("deleteImage", "--deleteImage--imgPath:"+imgPath+"--result:"+result);
        return result;

    }

    /**
     * Returns the caller's list under "respond" with RESULT_OK. After a delete, remove drops only
     * the first equal entry, and a path that isn't present leaves the list unchanged; a picture
     * saved to the gallery stays in the list.
     */
    private void removeAndFinish() {
        // 1. remove item from snapshotPaths
        // 2. return snapshotPaths
        if (deleting) snapshotPaths.remove(imagePath);

        Intent intent = new Intent();
        intent.putStringArrayListExtra("respond", snapshotPaths);
        setResult(RESULT_OK, intent);
        finish();
    }


}
