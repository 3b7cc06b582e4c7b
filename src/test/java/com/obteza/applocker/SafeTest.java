/*
 * Robolectric tests that drive the safe page on the home screen, the safe folder screen, the
 * preview screens and the pickers through clicks, then check both the files on disk and the JSON
 * list kept in preferences under "safe_bean_str". Fixtures come from two helpers: media()
 * registers an image or video through the MediaStore content resolver and writes bytes at the path
 * it reports, while seed() writes safe items straight into preferences as if they had already been
 * added. choose() and pickFile() take the caller's next for-result intent, build the picker from
 * it and feed its result back through receiveResult, so the caller's add button must be clicked
 * first. waitFor() lets work that finishes after a click catch up by idling the main looper
 * between checks.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteza.applocker.ui.activity.FileSelectActivity;
import com.obteza.applocker.ui.activity.FileSettingActivity;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.ImagePreviewActivity;
import com.obteza.applocker.ui.activity.ImageSelectActivity;
import com.obteza.applocker.ui.activity.SafeFolderActivity;
import com.obteza.applocker.ui.activity.SafeImagePreviewActivity;
import com.obteza.applocker.ui.activity.SafeVideoPlayActivity;
import com.obteza.applocker.ui.activity.VideoSelectActivity;
import com.obteza.applocker.ui.fragment.SafeFragment;
import com.obteza.applocker.ui.model.SafeItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.locker.core.util.PreferenceUtils;

/** 作业 16-20：保险箱（加入、文件夹、移出与删除、预览、保留原文件） */
@RunWith(RobolectricTestRunner.class)
public class SafeTest {

    /**
     * The application whose preferences and content resolver every helper and assertion reads and
     * writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the copies held in the safe; the tests expect one subfolder per kind, such as
     * image/, video/ and file/.
     */
    private File safeDir;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        safeDir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "appLockerFast/safe");
    }

    /**
     * Polls at most 100 times, each round sleeping 20 ms of real time and then advancing the main
     * looper by 100 ms, which is at most about 2 s of wall time and 10 s of looper time. The sleep
     * gives other threads time to run, and the idle runs whatever they posted to the main thread.
     * If the condition is still false after the last round, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Makes the parent folders, then writes 2048 zero bytes, replacing any existing file. Some
     * tests also use it to put a plain file where the app expects a folder.
     */
    private static File file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /**
     * Resolves the name against the external storage root, so "Documents/notes.txt" lands in
     * <storage>/Documents.
     */
    private static File external(String name) throws IOException {
        return file(Environment.getExternalStorageDirectory(), name);
    }

    /** 经媒体库加入一张图片或一个视频（2 KB），返回它的文件 */
    private File media(boolean video, String dir, String name) throws IOException {
        // Inserts a row into the image or video collection with a display name, a relative folder
        // and a size of 2048, then sets media_type on it separately so that the pickers can tell
        // images from videos.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        values.put(MediaStore.MediaColumns.SIZE, 2048);
        ContentResolver resolver = app.getContentResolver();
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues type = new ContentValues();
        type.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        resolver.update(uri, type, null, null); // 此媒体库替身插入时不记录 media_type
        // The DATA column gives the absolute path the resolver assigned to the row; a real
        // 2048-byte file is then written there so that copying into the safe has something to
        // read.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            return file(file.getParentFile(), file.getName());
        }
    }

    /** 经 HomeActivity.start 打开首页的保险箱页，等应用页加载完、列表排好 */
    private ActivityController<HomeActivity> hostController() throws InterruptedException {
        // Opens home on the safe page and waits for the app list to load, because the safe list is
        // only checked once the loading dialog is gone and every item has a view.
        ActivityController<HomeActivity> controller = MeTest.home(SafeFragment.class);
        HomeTest.awaitAppsLoaded(controller.get());
        SafeFragment fragment = safe(controller.get());
        waitFor(() -> !fragment.waitDialog.isShowing() && shown(fragment.recyclerView));
        return controller;
    }

    private HomeActivity host() throws InterruptedException {
        return hostController().get();
    }

    private static SafeFragment safe(HomeActivity home) {
        // The cast relies on page 1 of the home fragment adapter being the safe page.
        return (SafeFragment) home.fragmentAdapter.getItem(1);
    }

    /** 按住条目超过长按时间再松手，如手指在设备上那样 */
    private static void longPress(View item) {
        // Both events share the same down time, and the looper is idled for the long-press timeout
        // plus 100 ms between them so that the long-press callback fires before ACTION_UP arrives,
        // as a held finger would trigger it.
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 列表的条目都已排好 */
    private static boolean shown(RecyclerView list) {
        // False while no adapter is set; otherwise true only when the number of child views equals
        // the number of adapter items, e.g. 3 items and 3 children.
        return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount();
    }

    private static void confirm(int buttonId) {
        // Clicks the given button in the most recently shown dialog, which the tests use to answer
        // a confirm prompt.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private static void input(String text) {
        // Types the text into the latest dialog's input field and presses its confirm button, as
        // used for naming and renaming folders.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_message)).setText(text);
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
    }

    /** 在 caller 打开的选择界面里点第 index 项（或其中的 clickId），确定后把结果交回 caller */
    private static Activity choose(Activity caller, Class<? extends Activity> picker, int listId, int index,
                                   int clickId, int confirmId) throws InterruptedException {
        // Asserts that the pending request targets the expected picker, then builds the picker
        // from that same intent so its extras reach it. After the row at index has been laid out,
        // it clicks the row itself when clickId is 0, or otherwise the child with clickId. It then
        // presses confirm, requires the picker to be finishing, and passes the picker's result
        // code and intent to the caller.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(picker, request.intent).setup().get();
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.getChildCount() > index && shown(list));
        View item = list.getChildAt(index);
        (clickId == 0 ? item : item.findViewById(clickId)).performClick();
        activity.findViewById(confirmId).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** 在 caller 打开的文件选择界面里点名为 name 的文件，确定后把结果交回 caller */
    private static void pickFile(Activity caller, String name) throws InterruptedException {
        // Unlike choose(), this neither checks the picker class nor requires it to finish. It
        // clicks every row whose label equals name, so two rows with the same name would both be
        // selected, and then confirms and forwards the result.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_select_file);
        waitFor(() -> list.getChildCount() > 0 && shown(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_select_file_name);
            if (name.equals(label.getText().toString())) list.getChildAt(i).performClick();
        }
        picker.findViewById(R.id.fab_file_select_floating).performClick();
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void pickImage(Activity caller) throws InterruptedException {
        // Selects the first image in the grid by clicking its check area rather than the cell
        // itself, since clicking the cell opens a preview (see job19).
        choose(caller, ImageSelectActivity.class, R.id.rv_image_select_list, 0, R.id.fl_image_select_check, R.id.fab_image_select_floating);
    }

    private List<SafeItemBean> saved() {
        // The "[]" default makes the result an empty list when nothing has been stored yet.
        return new Gson().fromJson(PreferenceUtils.getString(app, "safe_bean_str", "[]"),
                new TypeToken<List<SafeItemBean>>() {}.getType());
    }

    /** 保险箱里已有这些文件（原文件已不在原处） */
    private void seed(String... names) throws IOException {
        // The type is chosen by extension, so "v.mp4" becomes video and any other name becomes
        // image. The copy is written to safeDir/<type>/<name>. The original path points at
        // DCIM/<name>, which does not exist; DCIM itself is created empty so that later tests can
        // delete it.
        List<SafeItemBean> items = new ArrayList<>();
        for (String name : names) {
            String type = name.endsWith(".mp4") ? "video" : "image";
            File inSafe = file(new File(safeDir, type), name);
            File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
            dcim.mkdirs();
            String original = new File(dcim, name).getPath();
            items.add(new SafeItemBean(false, name, inSafe.getPath(), type, false, original));
        }
        // Replaces the whole stored list, so seeded items are the only entries in the safe.
        PreferenceUtils.putString(app, "safe_bean_str", new Gson().toJson(items));
    }

    @Test
    public void job16_filePhotoAndVideoAreCopiedIntoTheSafeAndListedAfterReload() throws Exception {
        // Covers all three add buttons. The first click on the add icon shows the original-file
        // question, and confirming it stores original_save_flag as true, which is why all three
        // originals are still present afterwards.
        File photo = media(false, "DCIM/Camera/", "p1.jpg");
        File text = external("Documents/notes.txt");
        File video = media(true, "Movies/", "v1.mp4");
        HomeActivity host = host();
        host.findViewById(R.id.iv_safe_add).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_select_item).getVisibility());
        confirm(R.id.tv_ui_confirm);
        assertTrue(PreferenceUtils.getBoolean(app, "original_save_flag", false));

        host.findViewById(R.id.tv_safe_photo).performClick();
        pickImage(host);
        host.findViewById(R.id.tv_safe_file).performClick();
        // The file picker is given clickId 0 because its rows are selected by clicking the row
        // itself; row 0 is notes.txt, the only file placed on external storage.
        choose(host, FileSelectActivity.class, R.id.rv_select_file, 0, 0, R.id.fab_file_select_floating);
        host.findViewById(R.id.tv_safe_video).performClick();
        choose(host, VideoSelectActivity.class, R.id.rv_image_select_list, 0, R.id.fl_image_select_check, R.id.fab_image_select_floating);

        assertTrue(photo.isFile() && text.isFile() && video.isFile());
        // A second host() builds a new HomeActivity, so this list is loaded from preferences
        // rather than taken from the first screen's memory.
        List<SafeItemBean> items = safe(host()).adapter.getData();
        assertEquals(3, items.size());
        // Items are expected in the order they were added, each with a type and a path under the
        // safe: images go to image/, videos to video/, and other files to file/ with their
        // extension as the type, e.g. "txt".
        String[][] expected = {{"image", "image/" + photo.getName()}, {"txt", "file/notes.txt"}, {"video", "video/" + video.getName()}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], items.get(i).getType());
            assertEquals(new File(safeDir, expected[i][1]).getPath(), items.get(i).getPath());
            assertTrue(new File(items.get(i).getPath()).isFile());
        }
        assertEquals(photo.getPath(), items.get(0).getOriginalPath());
        assertEquals("notes.txt", items.get(1).getName());
    }

    @Test
    public void job17_folderIsMadeFilledAndRenamed() throws Exception {
        // The folder is created through the name dialog and stored as a folder item. Opening it
        // starts SafeFolderActivity for a result, and the folder's contents and its new name only
        // reach preferences once that result has been handed back to home.
        File photo = media(false, "DCIM/Camera/", "p1.jpg");
        HomeActivity host = host();
        host.findViewById(R.id.iv_safe_new_folder).performClick();
        input("旅行");
        assertTrue(saved().get(0).isFolderFlag());
        RecyclerView list = host.findViewById(R.id.rv_safe);
        waitFor(() -> list.getChildCount() == 1);
        // The folder row is clicked after waitFor confirms the list holds exactly one child, the
        // new folder.
        list.getChildAt(0).performClick();

        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        SafeFolderActivity folder = Robolectric.buildActivity(SafeFolderActivity.class, request.intent).setup().get();
        waitFor(() -> !folder.waitDialog.isShowing());
        assertEquals("旅行", folder.getTitleBar().getTitle().toString());
        folder.findViewById(R.id.tv_safe_folder_photo).performClick();
        pickImage(folder);
        for (String name : new String[]{"notes.txt", "plan.docx"}) {
            external("Documents/" + name);
            folder.findViewById(R.id.tv_safe_folder_file).performClick();
            // Each file gets its own picker round, with the file created just before, so the
            // folder gains notes.txt and then plan.docx after the photo.
            pickFile(folder, name);
        }
        assertEquals(3, folder.adapter.getItemCount());
        assertEquals(Arrays.asList("notes.txt", "plan.docx"), names(folder.adapter.getData().subList(1, 3)));
        assertEquals("txt", folder.adapter.getItem(1).getType());
        assertEquals("docx", folder.adapter.getItem(2).getType());

        // 长按（按住再松手）进入选择，按下的条目被选中；返回退出选择
        RecyclerView files = folder.findViewById(R.id.rv_safe_folder_list);
        waitFor(() -> shown(files));
        // Long-pressing row 0 enters selection mode with that row checked, shown as 1 of the
        // folder's 3 items.
        longPress(files.getChildAt(0));
        assertEquals("已选择(1/3)", ((TextView) folder.findViewById(R.id.tv_safe_folder_select_now)).getText().toString());
        // This first back press only leaves selection mode, which is why the rename button can be
        // used next; the second back press below finishes the folder screen.
        folder.onBackPressed();
        folder.findViewById(R.id.iv_safe_folder_rename).performClick();
        input("家庭");
        assertEquals("家庭", folder.getTitleBar().getTitle().toString());
        folder.onBackPressed();
        // Forwards the folder's result to home, after which the renamed folder and its 3 files are
        // read back from preferences.
        shadowOf(host).receiveResult(request.intent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());

        SafeItemBean saved = saved().get(0);
        assertEquals("家庭", saved.getName());
        assertEquals(3, saved.getFileList().size());
        assertEquals(new File(safeDir, "image/" + photo.getName()).getPath(), saved.getFileList().get(0).getPath());
        assertTrue(new File(saved.getFileList().get(0).getPath()).isFile());
    }

    @Test
    public void job18_restorePutsTheFileBackAndDeleteRemovesIt() throws Exception {
        // Selection starts with a long press on row 0. Removing restores that file to its original
        // DCIM path and drops it from the safe, while deleting erases the copy without creating an
        // original.
        seed("a.jpg", "b.jpg", "c.jpg");
        HomeActivity host = host();
        RecyclerView list = host.findViewById(R.id.rv_safe);
        TextView counter = host.findViewById(R.id.tv_safe_select_now);
        longPress(list.getChildAt(0));
        assertEquals("已选择(1/3)", counter.getText().toString());
        host.findViewById(R.id.tv_safe_remove).performClick();
        confirm(R.id.tv_ui_confirm);
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        assertTrue(original.isFile());
        assertFalse(new File(safeDir, "image/a.jpg").exists());
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), names(saved()));
        // The item that stays in the safe is stored with its checked flag cleared, so selection
        // state is not persisted.
        assertFalse(saved().get(0).isChecked());

        // The list is rebuilt after the remove, so the long press waits until exactly 2 rows are
        // shown.
        waitFor(() -> list.getChildCount() == 2);
        longPress(list.getChildAt(0));
        TextView selectAll = host.findViewById(R.id.tv_safe_select_all);
        selectAll.performClick();
        assertEquals("已选择(2/2)", counter.getText().toString());
        // Tapping a row while everything is selected unchecks it, giving 1 of 2, and the label
        // reverts to the select-all text; a second select-all brings it back to 2 of 2.
        list.getChildAt(1).performClick();
        assertEquals("已选择(1/2)", counter.getText().toString());
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("已选择(2/2)", counter.getText().toString());
        host.findViewById(R.id.tv_safe_del).performClick();
        confirm(R.id.tv_ui_confirm);
        assertFalse(new File(safeDir, "image/b.jpg").exists() || new File(safeDir, "image/c.jpg").exists());
        // Deleting, unlike removing, must not create DCIM/b.jpg.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg").exists());
        assertTrue(saved().isEmpty());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_null_data_view).getVisibility());
    }

    /**
     * Collects item names in list order so that whole lists can be compared at once.
     */
    private static List<String> names(List<SafeItemBean> items) {
        List<String> names = new ArrayList<>();
        for (SafeItemBean item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void job19_previewsOpenOnTheChosenItem() throws Exception {
        seed("a.jpg", "v.mp4");
        ActivityController<HomeActivity> controller = hostController();
        HomeActivity host = controller.get();
        RecyclerView list = host.findViewById(R.id.rv_safe);
        list.getChildAt(0).performClick();
        SafeImagePreviewActivity image = Robolectric.buildActivity(SafeImagePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("a.jpg", image.titleBar.getTitle().toString());
        image.findViewById(R.id.tv_image_preview_lock).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(image.isFinishing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg").isFile());
        // Pausing and resuming home reloads the safe list, which now holds only the video.
        controller.pause().resume();
        waitFor(() -> shown(list));
        assertEquals(Arrays.asList("v.mp4"), names(safe(host).adapter.getData()));

        list.getChildAt(0).performClick();
        SafeVideoPlayActivity video = Robolectric.buildActivity(SafeVideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("v.mp4", video.titleBar.getTitle().toString());
        VideoView videoView = video.findViewById(R.id.vv_player_view_video);
        // The player is pointed at the copy inside the safe, not at the original location.
        assertEquals(new File(safeDir, "video/v.mp4").getPath(), shadowOf(videoView).getVideoPath());
        video.findViewById(R.id.tv_video_preview_delete).performClick();
        confirm(R.id.tv_ui_confirm);
        assertFalse(new File(safeDir, "video/v.mp4").exists());
        assertTrue(saved().isEmpty());

        media(false, "DCIM/", "c1.jpg");
        media(false, "DCIM/", "c2.jpg");
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_image_select_list);
        // The new picker is created with no extras; only the two images just registered are in the
        // grid, so the second cell is index 1.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp_image_preview_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ci_image_preview_indicator).getVisibility());
    }

    @Test
    public void job20_keepOriginalsSwitchDecidesWhetherTheOriginalIsDeleted() throws Exception {
        ActivityController<FileSettingActivity> setting = Robolectric.buildActivity(FileSettingActivity.class).setup();
        Switch keep = setting.get().findViewById(R.id.sw_btn_save_file);
        assertTrue(keep.isChecked());
        keep.setChecked(false);
        setting.pause();
        assertFalse(PreferenceUtils.getBoolean(app, "original_save_flag", true));

        File photo = media(false, "DCIM/Camera/", "p1.jpg");
        HomeActivity host = host();
        host.findViewById(R.id.tv_safe_photo).performClick();
        pickImage(host);
        assertFalse(photo.exists());
        assertTrue(new File(safeDir, "image/" + photo.getName()).isFile());
    }

    @Test
    public void originalFileQuestionIsAnsweredOnceWhenNoMoreTipsIsTicked() throws Exception {
        // Ticking the no-more-tips box and cancelling stores original_save_flag as false. Two
        // further clicks on the add icon then open no new dialog, so the latest dialog is still
        // the same object.
        HomeActivity host = host();
        host.findViewById(R.id.iv_safe_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_del_original_no_tips)).setChecked(true);
        dialog.findViewById(R.id.tv_ui_cancel).performClick();
        assertFalse(PreferenceUtils.getBoolean(app, "original_save_flag", true));
        host.findViewById(R.id.iv_safe_add).performClick();
        host.findViewById(R.id.iv_safe_add).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedCopyAddsNothingAndSameNameFilesBothStayInTheSafe() throws Exception {
        // Originals are set to be deleted, so the later check that both originals still exist
        // shows that nothing is deleted when a copy fails.
        PreferenceUtils.putBoolean(app, "original_save_flag", false);
        File text = external("Documents/notes.txt");
        File video = media(true, "Movies/", "v1.mp4");
        File fileDir = file(safeDir, "file");
        file(safeDir, "video"); // 保险箱的文件、视频文件夹被同名文件占着，复制失败
        HomeActivity host = host();
        host.findViewById(R.id.tv_safe_file).performClick();
        pickFile(host, "notes.txt");
        host.findViewById(R.id.tv_safe_video).performClick();
        choose(host, VideoSelectActivity.class, R.id.rv_image_select_list, 0, R.id.fl_image_select_check, R.id.fab_image_select_floating);
        // Neither failed copy adds an entry to the stored list.
        assertTrue(saved().isEmpty());
        assertTrue(text.isFile() && video.isFile());

        assertTrue(fileDir.delete()); // 不同文件夹里的两个 notes.txt 先后加入
        host.findViewById(R.id.tv_safe_file).performClick();
        pickFile(host, "notes.txt");
        external("Download/notes.txt");
        host.findViewById(R.id.tv_safe_file).performClick();
        // The second add happens after Download/notes.txt has been created; the check below
        // requires two entries whose copies sit at different paths, so the second notes.txt does
        // not overwrite the first.
        pickFile(host, "notes.txt");
        List<SafeItemBean> items = saved();
        assertEquals(2, items.size());
        assertNotEquals(items.get(0).getPath(), items.get(1).getPath());
        assertTrue(new File(items.get(0).getPath()).isFile() && new File(items.get(1).getPath()).isFile());
    }

    @Test
    public void restoreRecreatesTheOriginalFolderWhenItIsGone() throws Exception {
        seed("a.jpg");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        assertTrue(dcim.delete());
        HomeActivity host = host();
        longPress(((RecyclerView) host.findViewById(R.id.rv_safe)).getChildAt(0));
        host.findViewById(R.id.tv_safe_remove).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(new File(dcim, "a.jpg").isFile());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void filePickerTakesTheAskedCountAndShowsEmptyWhenStorageCannotBeListed() throws Exception {
        external("Documents/a.txt");
        external("Documents/b.txt");
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class,
                new Intent(app, FileSelectActivity.class).putExtra("amount", 2)).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_select_file);
        waitFor(() -> list.getChildCount() == 2 && shown(list));
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        picker.findViewById(R.id.fab_file_select_floating).performClick();
        assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("file").size());

        ShadowEnvironment.setExternalStorageDirectory(new File(safeDir, "missing").toPath());
        FileSelectActivity empty = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
        ArrayList<View> hints = new ArrayList<>();
        waitFor(() -> {
            // findViewsWithText appends to hints, so the list only ever grows and becomes
            // non-empty as soon as the text appears.
            empty.statusLayout.findViewsWithText(hints, app.getString(R.string.status_layout_no_data), View.FIND_VIEWS_WITH_TEXT);
            return !hints.isEmpty();
        });
    }

    @Test
    public void folderAddsNoFailedCopyKeepsSameNameFilesAndRestoresIntoAGoneFolder() throws Exception {
        PreferenceUtils.putBoolean(app, "original_save_flag", false);
        // Starts from an empty folder with originals set to be deleted. The blocked copy must add
        // nothing, two same-named files from different folders must both be kept, and removing one
        // must recreate its missing folder.
        SafeFolderActivity folder = folder(new ArrayList<>()).get();
        File text = external("Documents/notes.txt");
        File fileDir = file(safeDir, "file"); // 保险箱的文件文件夹被同名文件占着，复制失败
        folder.findViewById(R.id.tv_safe_folder_file).performClick();
        pickFile(folder, "notes.txt");
        assertEquals(0, folder.adapter.getItemCount());

        assertTrue(fileDir.delete()); // 不同文件夹里的两个 notes.txt 先后加入
        for (String path : new String[]{"Documents/notes.txt", "Download/notes.txt"}) {
            external(path);
            folder.findViewById(R.id.tv_safe_folder_file).performClick();
            pickFile(folder, "notes.txt");
        }
        assertEquals(2, folder.adapter.getItemCount());
        assertNotEquals(folder.adapter.getItem(0).getPath(), folder.adapter.getItem(1).getPath());

        // The delete succeeds only when Documents is empty, which also confirms that the first
        // added notes.txt original was removed because of original_save_flag false.
        assertTrue(text.getParentFile().delete()); // 原来的文件夹已不在，移出时重新创建
        RecyclerView files = folder.findViewById(R.id.rv_safe_folder_list);
        waitFor(() -> shown(files));
        longPress(files.getChildAt(0));
        folder.findViewById(R.id.tv_safe_folder_remove).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(text.isFile());
        // The entry left in the folder is the one whose original came from Download, so the
        // removed entry was the Documents one.
        assertEquals(Arrays.asList("Download/notes.txt"), Arrays.asList(
                folder.adapter.getItem(0).getOriginalPath().replace(Environment.getExternalStorageDirectory() + "/", "")));
    }

    /** 保险箱里只有一个装着 files 的文件夹，打开它，等它加载完 */
    private ActivityController<SafeFolderActivity> folder(List<SafeItemBean> files) throws InterruptedException {
        // Stores one folder item as the whole safe list and opens SafeFolderActivity with the same
        // JSON and index 0, so the screen and preferences agree on the contents. It returns once
        // the loading dialog is hidden.
        String json = new Gson().toJson(new SafeItemBean(true, "f", files, "folder", false));
        PreferenceUtils.putString(app, "safe_bean_str", "[" + json + "]");
        ActivityController<SafeFolderActivity> controller = Robolectric.buildActivity(SafeFolderActivity.class,
                new Intent(app, SafeFolderActivity.class).putExtra("folder_bean_str", json).putExtra("folder_index", 0)).setup();
        waitFor(() -> !controller.get().waitDialog.isShowing());
        return controller;
    }

    @Test
    public void lastPictureLeftInAFolderIsDeletedFromItsPreview() throws Exception {
        List<SafeItemBean> files = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            files.add(new SafeItemBean(false, name, file(new File(safeDir, "image"), name).getPath(), "image", false, name));
        }
        ActivityController<SafeFolderActivity> controller = folder(files);
        SafeFolderActivity folder = controller.get();
        RecyclerView list = folder.findViewById(R.id.rv_safe_folder_list);
        waitFor(() -> shown(list));
        longPress(list.getChildAt(0));
        folder.findViewById(R.id.tv_safe_folder_del).performClick();
        confirm(R.id.tv_ui_confirm);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        SafeImagePreviewActivity preview = Robolectric.buildActivity(SafeImagePreviewActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.tv_image_preview_delete).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(preview.isFinishing());
        controller.pause().resume();
        assertEquals(0, folder.adapter.getItemCount());
    }

    @Test
    public void previewsRestoreIntoAGoneOriginalFolder() throws Exception {
        seed("a.jpg", "v.mp4");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        assertTrue(dcim.delete());
        ActivityController<HomeActivity> controller = hostController();
        HomeActivity host = controller.get();
        RecyclerView list = host.findViewById(R.id.rv_safe);
        list.getChildAt(0).performClick();
        Robolectric.buildActivity(SafeImagePreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tv_image_preview_lock).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(new File(dcim, "a.jpg").delete() && dcim.delete());

        controller.pause().resume();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Robolectric.buildActivity(SafeVideoPlayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tv_video_preview_lock).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(new File(dcim, "v.mp4").isFile());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void restoreKeepsWhatCannotBeCopiedBack() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        file(dcim, "x"); // 原来的文件夹 DCIM/x 所在处现在是个文件，复制不回去
        File images = new File(safeDir, "image");
        List<SafeItemBean> files = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "x/b.jpg"}) {
            // Each copy is stored under image/ with its last path segment, e.g. "x/b.jpg" becomes
            // image/b.jpg, while the item name keeps the full relative form.
            files.add(new SafeItemBean(false, name, file(images, new File(name).getName()).getPath(), "image", false, new File(dcim, name).getPath()));
        }
        PreferenceUtils.putString(app, "safe_bean_str", new Gson().toJson(Arrays.asList(new SafeItemBean(true, "f", files, "folder", false),
                new SafeItemBean(false, "c.jpg", file(images, "c.jpg").getPath(), "image", false, new File(dcim, "x/c.jpg").getPath()))));
        HomeActivity host = host();
        longPress(((RecyclerView) host.findViewById(R.id.rv_safe)).getChildAt(0));
        host.findViewById(R.id.tv_safe_select_all).performClick();
        host.findViewById(R.id.tv_safe_remove).performClick();
        confirm(R.id.tv_ui_confirm);
        assertTrue(new File(dcim, "a.jpg").isFile());
        List<SafeItemBean> left = saved();
        assertEquals(Arrays.asList("f", "c.jpg"), names(left));
        assertEquals(Arrays.asList("x/b.jpg"), names(left.get(0).getFileList()));
    }
}
