/*
 * Shows picture paths from the safe in a swipeable pager and lets the user delete the current
 * picture or move it to a path given by the caller. The static start methods pack the paths, a
 * start index, that path and optional folder indices into the launching Intent. initData reads
 * them back and feeds the paths through ImagePreviewAdapter wrapped in RecyclerPagerAdapter, and
 * onPageSelected keeps the shared position field and the title in step with the pager. Delete and
 * move act on the picture at position, post a PhotoEditorCallBackBean on EventBus, rewrite the
 * stored safe item list in preferences and then close the activity.
 */
package com.obteza.applocker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.adapter.RecyclerPagerAdapter;
import com.obteza.applocker.ui.adapter.ImagePreviewAdapter;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.model.PhotoEditorCallBackBean;
import com.obteza.applocker.ui.model.SafeItemBean;

import app.core.base.helper.SingleClick;
import app.locker.core.aspect.PermissionAspect;
import com.obteza.applocker.aop.OnClickView;
import app.core.base.util.BitmapUtils;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SafeImagePreviewActivity extends MyActivity
        implements ViewPager.OnPageChangeListener, BaseAdapter.OnItemClickListener {

    public final String tag = "SafeImagePreviewActivity";

    public ViewPager viewPager;
    public TitleBar titleBar;

    public AppCompatTextView deleteView;
    public AppCompatTextView lockView;

    /**
     * Index of the page on screen, written by onPageSelected and read by the handler, the dialogs
     * and the posted events. It stays 0 when one picture is shown, because no page listener is
     * added then.
     */
    public int position;
    public ImagePreviewAdapter adapter;

    /**
     * Start index read from the "index" extra in initData; only set when more than one picture is
     * passed.
     */
    public int currentIndex;
    /**
     * Refreshed from the "original_save_flag" preference in each onResume, with true as the
     * default.
     */
    public boolean originalSaveFlag;

    /**
     * Set from the "folder_open_flag" extra. In updateSavedBeans it chooses between removing the
     * entry from a folder's file list and removing it from the top-level list.
     */
    public boolean folderOpenFlag;

    /** Redraws the current page with its picture transformed by the message's what value. */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        // The file at the current position is decoded again for each message, so each change
        // starts from the stored picture rather than from an earlier result. The result is loaded
        // by Glide into the view from getCurrentPageView, which must be a PhotoView; any
        // exception, including a failed cast, is only printed.
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                String picPath = adapter.getItem(position);
                LogUtils.log("selectPosition",  "位置 ：" + position);
                Bitmap in = BitmapFactory.decodeFile(picPath);
                Bitmap out = BitmapUtils.rotate(in, msg.what);
                View currentView = getCurrentPageView(viewPager);
                Glide.with(getContext()).load(out).into((PhotoView) currentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wraps the one path in a one-element list, so it takes the same launch path with start index
     * 0.
     */
    public static void startPreview(Context context, String imagePath, String oldPath) {
        List<String> picturesList = new ArrayList<>(1);
        picturesList.add(imagePath);
        startPreview(context, picturesList, oldPath);
    }

    public static void startPreview(Context context, List<String> pictures, String oldPath) {
        startPreviewAt(context, pictures, oldPath, 0);
    }

    /**
     * Does nothing on a null or empty list, so no activity is started.
     */
    @PermissionAspect
    public static void startPreviewAt(Context context, List<String> pictures, String oldPath, int index) {
        if (pictures == null || pictures.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, SafeImagePreviewActivity.class);
        // Above 2500 paths only the picture at index is sent, and index must then be valid for the
        // original list or get throws. For example, 3000 paths with index 10 send one path and
        // index 10. With one path, initData skips the index and shows that picture.
        if (pictures.size() > 2500) {
            pictures = Collections.singletonList(pictures.get(index));
        }
        // putExtra takes an ArrayList for a string list extra, so any other List type is copied
        // into one, including the singletonList made above.
        if (pictures instanceof ArrayList) {
            intent.putExtra("picture", (ArrayList<String>) pictures);
        } else {
            intent.putExtra("picture", new ArrayList<>(pictures));
        }

        intent.putExtra("index", index);

        intent.putExtra("check_photo_old_path", oldPath);

        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Packs the list like startPreviewAt. The start index goes under "check_photo_index", which
     * initData does not read because it reads "index". The folder flag and the folder's index in
     * the saved list are added for updateSavedBeans.
     */
    @PermissionAspect
    public static void startFolderPreview(Context context, List<String> pictures, String oldPath,
                                    int index, boolean folderOpenFlag, int folderCheckPhotoIndex) {
        if (pictures == null || pictures.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, SafeImagePreviewActivity.class);
        if (pictures.size() > 2500) {
            pictures = Collections.singletonList(pictures.get(index));
        }
        if (pictures instanceof ArrayList) {
            intent.putExtra("picture", (ArrayList<String>) pictures);
        } else {
            intent.putExtra("picture", new ArrayList<>(pictures));
        }

        intent.putExtra("check_photo_index", index);

        intent.putExtra("check_photo_old_path", oldPath);

        intent.putExtra("folder_open_flag", folderOpenFlag);
        intent.putExtra("folder_preview_edit_index", folderCheckPhotoIndex);


        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe_image_preview;
    }

    @Override
    public void initView() {
        // SingleClick is registered before the clicks are wired, and onDestroy unregisters it.
        SingleClick.register(this);
        viewPager = findViewById(R.id.vp_safe_image_preview_pager);
        titleBar = findViewById(R.id.title_bar_safe_Image_Preview);
        deleteView = findViewById(R.id.tv_image_preview_delete);
        lockView = findViewById(R.id.tv_image_preview_lock);

        setOnClickListener(deleteView, lockView);

        GDTUtils.getInstance(getContext()).loadInterPopRandom(getActivity(), GDTUtils.interPopPercent, null);
    }

    @Override
    public void initData() {
        List<String> picturesList = getStringArrayList("picture");
        // A missing or empty list ends the activity before the adapter exists, so the other
        // methods never see a null adapter from this path.
        if (picturesList == null || picturesList.isEmpty()) {
            finish();
            return;
        }

        adapter = new ImagePreviewAdapter(this);
        adapter.setData(picturesList);
        adapter.setOnItemClickListener(this);

        RecyclerPagerAdapter pagerAdapter = new RecyclerPagerAdapter(adapter);
        viewPager.setAdapter(pagerAdapter);

        // With one picture no page listener is added, and the pager stays on page 0. Otherwise the
        // saved index is applied only when it is under the list size. onPageSelected is called
        // directly so position and the title match the start page.
        if (picturesList.size() != 1 ) {
            viewPager.addOnPageChangeListener(this);

            currentIndex = getInt("index");

            if (currentIndex < picturesList.size()) {
                viewPager.setCurrentItem(currentIndex);
                onPageSelected(currentIndex);
            }
        }

        // The title is the text after the last '/', or the whole path when there is none, since
        // lastIndexOf gives -1 and substring then starts at 0. For example, "/safe/a/b.jpg" gives
        // "b.jpg".
        String picturePath = adapter.getItem(position);
        String newTitle = picturePath.substring(picturePath.lastIndexOf("/") + 1);
        titleBar.setTitle(newTitle);

        folderOpenFlag = getBoolean("folder_open_flag", false);
    }

    @Override
    public void onClick(View view) {
        // The path is fixed at click time, so the dialogs act on the page shown when the button
        // was pressed.
        String filePath = adapter.getItem(position);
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

                            LogUtils.log(tag, "图片预览 - 删除");
                            // An empty path counts as a failed delete and does not touch the file
                            // system.
                            if (filePath.isEmpty()) {
                                toast(R.string.failed_deletePicture);
                                return;
                            }
                            File file = new File(filePath);
                            boolean deleted = file.delete();
                            if (deleted) {
                                toast(R.string.successfully_deleted);
                                // Listeners get the page position, true and the deleted path. The
                                // stored list is updated before the activity closes, and a failed
                                // delete leaves preferences unchanged and the activity open.
                                EventBus.getDefault().post(new PhotoEditorCallBackBean(position, true,filePath));

                                updateSavedBeans();
                                finish();
                            } else {
                                toast(R.string.failed_deletePicture);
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
                            // The "check_photo_old_path" extra from the start methods is the
                            // destination of the move.
                            String oldPath = SafeImagePreviewActivity.this.getIntent().getStringExtra("check_photo_old_path");
                            moveFile(filePath, oldPath);
                        }
                    })
                    .show();

        }
    }

    /**
     * Moves by copying to newPath and then deleting the source. The toast, event, preference
     * update and finish run only when both steps succeed. A failed copy shows a failure toast,
     * while a good copy followed by a failed delete leaves both files and shows nothing. The media
     * scanner broadcast for newPath is sent after the copy attempt whatever its outcome.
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
                EventBus.getDefault().post(new PhotoEditorCallBackBean(position,true, oldPath));
                LogUtils.log(tag, "保险箱 - 移出成功");

                updateSavedBeans();
                finish();
            }
        } else {
            toast(R.string.safe_move_fail);
        }

        Uri uri = Uri.fromFile(newFile);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getContext().sendBroadcast(intent);
    }

    /** Removes the entry of the current picture from the saved safe items. */
    private void updateSavedBeans() {
        Gson gson = new Gson();

        final String saveBeanStr = PreferenceUtils.get(getContext(), "safe_bean_str", "");

        // The list is stored as JSON under "safe_bean_str", and nothing is changed while that
        // value is the empty string.
        if(!"".equals(saveBeanStr)) {
            List<SafeItemBean> savedBeans = gson.fromJson(saveBeanStr, new TypeToken<List<SafeItemBean>>() {
            }.getType());
            // In folder mode the entry at "check_photo_index" is removed from the file list of the
            // item at "folder_preview_edit_index". A value of -1 or an empty file list skips the
            // removal. Otherwise the top-level item at "index" is removed. remove(int) removes by
            // position, so an index outside the list throws IndexOutOfBoundsException.
            if (folderOpenFlag) {
                int safeCheckFolderIndex = getInt("folder_preview_edit_index");
                List<SafeItemBean> folderList = savedBeans.get(safeCheckFolderIndex).getFileList();
                if (getIntent().getIntExtra("check_photo_index", -1) != -1 && folderList.size() != 0) {
                    folderList.remove(getIntent().getIntExtra("check_photo_index", -1));
                }
            } else {
                if (savedBeans.size() != 0) {
                    savedBeans.remove(getInt("index"));
                }
            }
            // The list is written back even when nothing was removed, and "has_change" is set to
            // true.
            PreferenceUtils.put(getContext(), "safe_bean_str", gson.toJson(savedBeans));
            PreferenceUtils.put(getContext(), "has_change", true);
        }
    }

    /**
     * 复制单个文件
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            int byteRead;
            File oldFile = new File(oldPath);
            // The source must exist, be a regular file and be readable. Each failed check logs and
            // returns false before the destination is created.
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
            // FileOutputStream truncates an existing file at newPath, so the destination is
            // overwritten. Both streams are closed on success and on error.
            try (FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream outStream = new FileOutputStream(newPath)) {
                // Copies in 1024-byte chunks until read returns -1 at end of file. Only the
                // byteRead bytes of each chunk are written, and an empty source gives an empty
                // destination.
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


    @Override
    public void onDestroy() {
        SingleClick.unregister(this);
        super.onDestroy();
        // Pending handler messages are dropped, so no redraw runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps position equal to the pager's page, so later actions use the picture on screen.
        this.position = position;
        LogUtils.log("onPageSelected", "onPageSelected"  + this.position);
        String picturePath = adapter.getItem(position);
        String newTitle = picturePath.substring(picturePath.lastIndexOf("/") + 1);
        titleBar.setTitle(newTitle);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        originalSaveFlag = PreferenceUtils.get(getContext(), "original_save_flag", true);
    }

    /**
     * Returns the view of the page currently shown. The pager's children are not kept in page
     * order, so they are sorted by their left edge and the current page is picked from the
     * offscreen page limit.
     */
    public static View getCurrentPageView(ViewPager viewPager) {
        int childCount = viewPager.getChildCount();
        int count = viewPager.getAdapter().getCount();
        int position = viewPager.getCurrentItem();

        // With fewer than limit*2+1 children, near either end of the list, the current item is
        // kept as the index, except that it becomes limit when the child count differs from the
        // page count and the item is at least limit from the start. With a full set of children
        // the middle child, at limit, is taken. For example, with limit 1, 10 pages and item 5
        // there are 3 children, so index 1 is used.
        if (childCount < viewPager.getOffscreenPageLimit() * 2 + 1) {
            if (childCount != count && position - viewPager.getOffscreenPageLimit() >= 0) {
                position = viewPager.getOffscreenPageLimit();
            }
        } else {
            position = viewPager.getOffscreenPageLimit();
        }

        List<View> views = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            views.add(viewPager.getChildAt(i));
        }
        // Sorting by getLeft orders the children left to right as on screen, and equal left edges
        // compare as 0.
        Collections.sort(views, new Comparator<View>() {
            @Override
            public int compare(View view, View other) {
                if (view.getLeft() > other.getLeft()) {
                    return 1;
                } else if (view.getLeft() < other.getLeft()) {
                    return -1;
                }
                return 0;
            }
        });

        return views.get(position);
    }
}
