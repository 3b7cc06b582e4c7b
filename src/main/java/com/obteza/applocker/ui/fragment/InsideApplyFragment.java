/*
 * Shows the device's third-party apps grouped by the first letter of their labels, with a letter
 * bar beside the list. loadAppList groups the shared app list on a worker thread. A main-thread
 * post then fills labelList and labelTitles, and a what-1 message hands labelList to the adapter
 * and dismisses the wait dialog. Touching a letter scrolls to that group and briefly shows the
 * letter in a small overlay window. onResume reloads while the lists are still empty, and
 * onDestroy drops pending handler work and removes the overlay.
 */
package com.obteza.applocker.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.adapter.LabelDataAdapter;
import com.obteza.applocker.ui.dialog.WaitDialog;
import com.obteza.applocker.ui.model.AppInfo;
import com.obteza.applocker.ui.model.GlobalMobileApplicationData;
import com.obteza.applocker.ui.model.LabelDataBean;
import com.obteza.applocker.widget.LetterListView;

import app.locker.core.text.letter.LetterUtils;
import app.locker.core.util.LogUtils;
import lib.applock.app.util.PermissionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InsideApplyFragment extends MyFragment<HomeActivity>
        implements LetterListView.OnTouchingLetterChangedListener {
    /**
     * Optional; when set, onResume calls onLoading before each reload it starts.
     */
    public LoadingCallback callback;      //用于通知宿主“Fragment是否正在加载”
    public TextView overlayText;
    public WindowManager windowManager;
    public LetterListView letterListView;  //右侧List（支持拖动对右侧List进行定位）
    public RecyclerView recyclerView;


    public LabelDataAdapter adapter;
    public BaseDialog waitDialog;  // WaitDialog的加载窗口

    // 首次加载标志
    public boolean firstLoad = true;

    public List<LabelDataBean> labelList;       // Map转List过程用的中间变量，因为Map不支持索引遍历，而List支持。主要代码中Map转List，为右侧表随RV滚动做准备
    public List<String> labelTitles;   // letterListView的初始化
    /**
     * Letter-to-apps map from the latest grouping, written on the worker thread and kept in the
     * order keys first appeared.
     */
    public Map<String, List<AppInfo>> appsByLabel;

    public Type listType;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; the adapter and dialog calls below rely on that being the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Queued after the post in loadAppList on this same handler, so labelList already
                // holds the new groups when this case runs.
                case 1:
                    //此时labelList已经加载好，可以放心使用啦（Handler发信号通知）
                    adapter.setData(labelList);
                    waitDialog.dismiss();  // WaitDialog消失
                    break;
            }
        }
    };

    public InsideApplyFragment() {}

    public static InsideApplyFragment newInstance() {
        return new InsideApplyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.inside_apply_fragment;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_inside_app_list);
        letterListView = findViewById(R.id.lv_inside_app_letters);
        letterListView.setOnTouchingLetterChangedListener(this);  //添加右侧listView滚动监听
    }

    @Override
    public void initData() {
        loadAppList();
        addOverlayView();
    }

    /**
     * Only the first call creates the adapter and both lists and attaches the adapter; later calls
     * empty the existing lists so the same adapter and list objects are reused.
     */
    private void loadAppList() {
        // 加入方式为Map<String, List<AppInfo>>的理由：
        // AppInfo中包含分组依赖数据App ie 首字母(AppInfo中有getAppLabel()方法)
        //      即按照特定依赖对AppInfo数据进行分组
        // 将App列表转化为map的过程就叫做分组，所以干脆直接加载成这种类型

        if (firstLoad) {
            adapter = new LabelDataAdapter(getContext());
            labelList = new ArrayList<>();
            labelTitles = new ArrayList<>();   // letterListView的初始化
            // 首次进入直接加载数据，之后只需要列表项目数据改变的时候刷新即可
            recyclerView.setAdapter(adapter);
            firstLoad = false;
        } else {
            labelList.clear();
            labelTitles.clear();
        }

        // 异步处理AppList加载与转化
        new Thread(() -> {
            // Grouping runs off the main thread into new lists. They replace the contents of the
            // shared lists on the main thread, and reach the adapter through the handler message
            // below.
            appsByLabel = groupAppsByLabel(GlobalMobileApplicationData.getInstance().getThirdPartyAppList());
            List<LabelDataBean> labels = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (Map.Entry<String, List<AppInfo>> entry : appsByLabel.entrySet()) {
                LabelDataBean labelDataBean = new LabelDataBean();
                labelDataBean.setLabelTitle(entry.getKey());
                labelDataBean.setData(entry.getValue());

                labels.add(labelDataBean);
                // letterListView的初始化
                titles.add(entry.getKey());
            }
            // Posted before the message below on the same handler, so the lists are filled before
            // the what-1 case reads labelList; swapping the two calls would give the adapter stale
            // contents.
            handler.post(() -> {
                labelList.clear();
                labelList.addAll(labels);
                labelTitles.clear();
                labelTitles.addAll(titles);
            });
            // 此时labels已经加载好，可以放心使用啦
            // 向主线程发送Handler
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }).start();

        // Building the dialog after the thread starts is still in time, because the thread's
        // message is only handled once this main-thread call has returned. The dialog is created
        // once and reused by later reloads.
        if (waitDialog == null) {
            waitDialog = new WaitDialog.Builder(getContext())
                    .setMessage(getString(R.string.common_loading))
                    .create();
        }
        // 如果Dialog没显示则显示之
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // Scrolls to the first group whose title equals the letter; that index matches the group's
        // place in labelList because both lists are filled in the same loop. For titles [A, C, W]
        // and letter C it scrolls to position 1. A letter with no group does nothing and shows no
        // overlay.
        if(labelTitles.contains(letter)) {
            for (int i = 0; i < labelTitles.size(); i++) {
                if (letter.equals(labelTitles.get(i))) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
            //设置悬浮窗letter
            overlayText.setText(letter);
            overlayText.setVisibility(View.VISIBLE);
            //延时隐藏悬浮窗
            postDelayed(() -> overlayText.setVisibility(View.GONE), 700);
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null && !adapter.isUpdateEnabled()) {
            adapter.setUpdateEnabled(true);
        }
        //将UI线程中的同类消息全部删除
        handler.removeCallbacksAndMessages(null);
        if(windowManager != null && overlayText != null) {
            // Removed before super.onDestroy so the overlay window added in initData does not
            // outlive the fragment.
            windowManager.removeViewImmediate(overlayText);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads when labelList is null or empty: initData may have loaded before
        // the app lists were read.
        if (!this.firstLoad) {
            if (this.labelList != null) {
                if (this.labelList.size() == 0) {
                    if (callback != null) {
                        // 声明Fragment正在加载
                        callback.onLoading();
                    }
                    loadAppList();
                }
            } else {
                if (callback != null) {
                    // 声明Fragment正在加载
                    callback.onLoading();
                }
                loadAppList();
            }
        }

        // Re-renders existing rows on each resume; skipped while the adapter has nothing to show.
        if (adapter.getData() != null && adapter.getItemCount() > 0) {
            adapter.refreshItems();
        }

        PermissionUtils.refreshState(getContext());
        if (!adapter.isUpdateEnabled()) {
            adapter.setUpdateEnabled(true);
        }
    }

    /**
     * Groups apps under the key LetterUtils.getFirstLetter returns for each label. LinkedHashMap
     * keeps keys in first-seen order, not sorted: if Maps, Alarm and Music map to M, A and M, the
     * result is M → [Maps, Music] then A → [Alarm]. An empty list gives an empty map.
     */
    private Map<String, List<AppInfo>> groupAppsByLabel(List<AppInfo> appList) {
        Map<String, List<AppInfo>> groupedApps = new LinkedHashMap<>();

        for (int i = 0; i < appList.size(); i++) {
            String firstChar = LetterUtils.getFirstLetter(appList.get(i).getAppLabel());
            LogUtils.log("Search", firstChar);

            // 如果包含、添加入List（list、map都是引用类型，方便）
            if (groupedApps.containsKey(firstChar)) {
                groupedApps.get(firstChar).add(appList.get(i));
            }
            // 否则直接put入该char组 -> List
            else {
                List<AppInfo> tmp = new ArrayList<>();
                tmp.add(appList.get(i));
                groupedApps.put(firstChar, tmp);
            }
        }

        return groupedApps;
    }

    /**
     * Adds a wrap-content window of application type that takes no touches or focus, so gestures
     * reach the letter bar and list beneath it. It starts invisible and is shown only by
     * onTouchingLetterChanged.
     */
    private void addOverlayView() {
        overlayText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayText, lp);
    }

    // 外部函数通知加载情况
    public void setCallback(LoadingCallback callback) {
        this.callback = callback;
    }

    // 声明回调接口
    public interface LoadingCallback {
        // 声明加载状态
        void onLoading();
    }
}
