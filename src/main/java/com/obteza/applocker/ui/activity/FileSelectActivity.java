/*
 * Scans external storage on a background thread for files ending in .txt, .doc or .docx, then
 * hands the finished list to the main thread through the handler and shows it in a grid where the
 * user picks up to maxSelect paths. A search box filters the scanned list by file name, and
 * clearing the box restores the full list. selectedPaths is shared by item clicks, the confirm
 * button and onRestart, and it decides whether the confirm button is shown. The static start
 * method opens the screen for a result, drops returned paths that are no longer regular files, and
 * reports the rest to an OnFileSelectListener.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseAdapter;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.other.GridSpaceDecoration;
import com.obteza.applocker.ui.adapter.SelectFileAdapter;
import com.obteza.applocker.ui.model.FileBean;
import com.obteza.applocker.widget.StatusLayout;

import app.locker.core.action.StatusAction;
import app.locker.core.aspect.PermissionAspect;
import app.locker.core.annotation.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileSelectActivity extends MyActivity implements StatusAction,
        BaseAdapter.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Intent extra holding the selection limit; written by start and read in initData.
     */
    private static final String KEY_FILE_AMOUNT = "amount";
    /**
     * Result extra holding the chosen paths; written in onClick and read in the result callback
     * inside start.
     */
    private static final String KEY_FILES = "file";

    /**
     * The scan thread replaces this reference in one step once the scan is complete; volatile
     * makes the new reference visible to the main thread.
     */
    public volatile List<FileBean> allFiles = new ArrayList<>();
    /**
     * Paths in the order they were picked; onItemClick keeps its size at or below maxSelect.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>(); //已经被选择的路径
    public StatusLayout statusLayout;
    public AppCompatEditText fileNameInput;
    public LinearLayout notFoundLayout;
    public AppCompatImageView searchIcon;
    public RecyclerView fileList;
    public AppCompatImageView fabConfirm;

    public SelectFileAdapter adapter;
    /**
     * Stays null until the first search with a non-empty keyword; after that the same list is
     * cleared and refilled.
     */
    public List<FileBean> searchResults;


    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The only message sent is what 1, posted by the scan thread after scanExternalStorage
            // returns; an empty result switches the status layout to its empty state.
            if (msg.what == 1) {
                adapter.setData(allFiles);
                if (!allFiles.isEmpty()) {
                    showComplete();
                } else {
                    showEmpty();
                }
            }
        }
    };

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    /**
     * Stays 1 when the launching intent carries no limit, which means single selection.
     */
    public int maxSelect = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_file;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.sl_select_file);
        fileNameInput = findViewById(R.id.ed_enter_file_name);
        notFoundLayout = findViewById(R.id.ll_not_found);
        searchIcon = findViewById(R.id.iv_search);
        fileList = findViewById(R.id.rv_select_file);
        fabConfirm = findViewById(R.id.fab_file_select_floating);

        adapter = new SelectFileAdapter(getContext());
        adapter.setOnItemClickListener(this);
        fileList.setAdapter(adapter);
        // With no item animator, notifyItemChanged redraws a row without the default change
        // animation.
        fileList.setItemAnimator(null);
        // Converts 5dp to pixels for the grid spacing; for example, at density 3.0 this gives
        // 15px, and the int cast truncates any fraction.
        fileList.addItemDecoration(new GridSpaceDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics())));
        setOnClickListener(fabConfirm, searchIcon);

    }

    @Override
    public void initData() {
        // 读取启动时传入的最大选择数
        maxSelect = getIntent().getIntExtra(KEY_FILE_AMOUNT, maxSelect);
        // The scan walks the whole storage tree, so it runs off the main thread and signals the
        // handler only after it finishes.
        new Thread(() -> {
            scanExternalStorage();
            Message message = Message.obtain();
            message.what=1;
            handler.sendMessage(message);

        }).start();

        // Loading stays visible until the handler switches to the complete or the empty state.
        showLoading();
        postDelayed(() -> {
            fileList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
            fileList.scheduleLayoutAnimation();
        }, 500);

        fileNameInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        fileNameInput.setOnEditorActionListener(this);
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box changes the list here; typed text filters nothing until a
                // search is triggered by the icon or the keyboard.
                if (fileNameInput.getText().toString().trim().isEmpty()) {
                    notFoundLayout.setVisibility(View.GONE);
                    fileList.setVisibility(View.VISIBLE);
                    adapter.setData(allFiles);
                    if (searchResults!=null){
                        searchResults.clear();
                    }
                }
            }
        });



    }

    /**
     * Matching is a case-sensitive substring test on the name: "note" matches "notes.txt" but not
     * "Notes.txt". If the scan has not finished, allFiles is still empty and the not-found view
     * appears.
     */
    private void searchFiles() {
        String keyword = fileNameInput.getText().toString().trim();
        if (!keyword.isEmpty()) {
            if (searchResults == null) {
                searchResults = new ArrayList<>();
            }
            searchResults.clear();
            for (FileBean fileBean : allFiles) {
                if (fileBean.getName().contains(keyword)) {
                    searchResults.add(fileBean);
                }
            }
            //如果查询出的list为空的话，就显示未找到的界面
            if (!searchResults.isEmpty()) {
                adapter.setData(searchResults);
                notFoundLayout.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
            } else {
                notFoundLayout.setVisibility(View.VISIBLE);
                fileList.setVisibility(View.GONE);
            }
        } else {
            // An empty or blank keyword only shows a toast and leaves the list as it is.
            toast(R.string.logout_logged_result);
        }
    }
    //扫描文件
    private void scanExternalStorage(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File[] files = externalStorageDirectory.listFiles();
            allFiles = scanFiles(files, new ArrayList<>());//扫描完整后才替换界面所用的列表
        }

    }


    @Override
    public void onClick(View view) {
        // Confirm does nothing while no path is selected.
        if (view == fabConfirm) {
            if (selectedPaths.isEmpty()) {
                return;
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_FILES, selectedPaths));
            finish();
        } else if ((view == searchIcon)) {
            searchFiles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //点击输入法的搜索、发送或完成键时执行搜索
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Enter check covers hardware keyboards, where event is non-null; only key-down
        // triggers, so one press searches once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
            searchFiles();
        }
        return false;
    }

    //重新返回此页面时做的动画
    @Override
    public void onRestart() {
        super.onRestart();
        if (selectedPaths.isEmpty()) {
            fabConfirm.setVisibility(View.GONE);
            fabConfirm.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
        } else {
            fabConfirm.setVisibility(View.VISIBLE);
            fabConfirm.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pop_up));
        }
    }

    public static void start(BaseActivity activity, OnFileSelectListener listener) {
        FileSelectActivity.start(activity, 1, listener);
    }

    @PermissionAspect
    @PermissionRequest({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public static void start(BaseActivity activity, int maxSelect, OnFileSelectListener listener) {
        // A limit below 1 is rejected with an exception before anything is launched.
        if (maxSelect < 1) {
            throw new IllegalArgumentException("are you ok?");
        }
        Intent intent = new Intent(activity, FileSelectActivity.class);
        intent.putExtra(KEY_FILE_AMOUNT, maxSelect);
        activity.startActivityForResult(intent, (resultCode, data) -> {
            // With no listener, or no data (for example a plain back press), neither listener
            // method is called.
            if (listener == null || data == null) {
                return;
            }
            ArrayList<String> files = data.getStringArrayListExtra(KEY_FILES);
            if (files == null || files.isEmpty()) {
                listener.onCancel();
                return;
            }
            // 去掉已经不存在的文件
            Iterator<String> iterator = files.iterator();
            // Removing through the iterator avoids a ConcurrentModificationException. For example,
            // if two paths come back and one file was deleted in the meantime, the listener gets
            // only the other path; if both are gone, onCancel runs.
            while (iterator.hasNext()) {
                if (!new File(iterator.next()).isFile()) {
                    iterator.remove();
                }
            }
            if (resultCode == RESULT_OK && !files.isEmpty()) {
                listener.onFilesSelected(files);
            } else {
                listener.onCancel();
            }
        });
    }

    /**
     * Depth-first recursion that adds matches to the shared found list and returns that same list.
     * The extension test is case-sensitive, so "a.TXT" is skipped.
     */
    private List<FileBean> scanFiles(File[] files, List<FileBean> found){
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The return value is ignored because the recursive call fills the same found
                    // list.
                    scanFiles(file.listFiles(), found);
                } else {
                    String filename = file.getName();
                    if (filename.endsWith(".txt") || filename.endsWith(".doc") || filename.endsWith(".docx")) {
                        FileBean fileBean = new FileBean(file.getName(), file.getPath());
                        found.add(fileBean);
                    }
                }
            }

            return found;
        }
        return found;//无法列出（如没有权限）时不加入文件
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (recyclerView == fileList) {
            if (selectedPaths.contains(adapter.getItem(position).getPath())) {
                selectedPaths.remove(adapter.getItem(position).getPath());
                adapter.setSelectedPosition(-1);
                if (selectedPaths.isEmpty()) {
                    fabConfirm.setVisibility(View.GONE);
                    fabConfirm.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
                }
                adapter.notifyItemChanged(position);
                return;
            }

            // In single mode the previous path is removed and its row is looked up in the list
            // currently shown, which may be search results; if it is not shown, no extra row is
            // refreshed.
            if (maxSelect == 1 && selectedPaths.size() == 1) {
                List<FileBean> shownFiles = adapter.getData();
                if (shownFiles != null) {
                    String removedPath = selectedPaths.remove(0);
                    int index = -1;
                    for (int j = 0; j < shownFiles.size(); j++) {
                        if (removedPath.equals(shownFiles.get(j).getPath())) {
                            index = j;
                            break;
                        }
                    }
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                    }
                }
                selectedPaths.add(adapter.getItem(position).getPath());
                adapter.setSelectedPosition(position);
            } else if (selectedPaths.size() < maxSelect) {
                selectedPaths.add(adapter.getItem(position).getPath());
                adapter.setSelectedPosition(position);
                // The first added path makes the confirm button appear.
                if (selectedPaths.size() == 1) {
                    fabConfirm.setVisibility(View.VISIBLE);
                    fabConfirm.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pop_up));
                }
            } else {
                // Reached when the limit is full in multi mode, for example a third tap with
                // maxSelect 2.
                toast(String.format(getString(R.string.video_select_max_hint), maxSelect));
            }
            adapter.notifyItemChanged(position);

            if (selectedPaths.isEmpty()) {
                fabConfirm.setVisibility(View.GONE);
                fabConfirm.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.input_to_down));
            }
        }
    }

    //设置一个选择文件的监听接口
    public interface OnFileSelectListener {
        void onFilesSelected(List<String> data);

        default void onCancel() {
        }
    }
}
