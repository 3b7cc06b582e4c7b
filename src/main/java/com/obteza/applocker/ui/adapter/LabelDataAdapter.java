package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.other.GridSpaceDecoration;
import com.obteza.applocker.ui.model.AppInfo;
import com.obteza.applocker.ui.model.GlobalMobileApplicationData;
import com.obteza.applocker.ui.model.LabelDataBean;

import lib.applock.app.util.PermissionUtils;

import java.util.List;

/**
 * Each row is a titled group whose apps are laid out by a nested LabelDataSpecificAdapter. Tapping
 * an app there locks or unlocks it.
 */
public class LabelDataAdapter extends MyAdapter<LabelDataBean> {
    /**
     * Read again from GlobalMobileApplicationData on every toggle, so that locks set in the other
     * tabs are kept. Every toggle edits this list and then passes it back to setLockList.
     */
    private List<String> lockList = GlobalMobileApplicationData.getInstance().getLockList();
    private OnLabelActionListener listener;
    /** 是否允许 refreshItems 刷新加锁状态 */
    private boolean updateEnabled = true;

    /**
     * 标签数据适配器
     * @param context                   上下文
     */
    public LabelDataAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * 标签点击监听设置
     *
     * @param listener          标签点击监听
     */
    public OnLabelActionListener setListener(OnLabelActionListener listener) {
        return this.listener = listener;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    /**
     * 按当前加锁列表重新标记每个应用的锁图标（其他页面改动后回显）
     */
    public void refreshItems() {
        if (!updateEnabled) {
            return;
        }
        List<String> locked = GlobalMobileApplicationData.getInstance().getLockList();
        for (LabelDataBean bean : getData()) {
            for (AppInfo appInfo : bean.getData()) {
                appInfo.setOpened(locked.contains(appInfo.getPkgName()));
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LabelDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelDataViewHolder();
    }

    public interface OnLabelActionListener {

        /**
         * 切换某个应用的加锁状态时回调
         *
         * @param appList           应用列表
         * @param adapter     LabelDataSpecificAdapter 适配器
         * @param lockIcon           LabelDataSpecificAdapter 适配器 holder 的加锁图标
         * @param isLock            加锁状态
         * @param position          条目位置
         */
        void onLabelAction(List<AppInfo> appList, LabelDataSpecificAdapter adapter, AppCompatImageView lockIcon,
                           Boolean isLock, int position);
    }

    public final class LabelDataViewHolder extends MyAdapter<LabelDataBean>.ViewHolder {
        private final AppCompatTextView pinyinText;
        private final RecyclerView recyclerView;
        private LabelDataSpecificAdapter specificAdapter;
        public LabelDataViewHolder() {
            super(R.layout.item_label_grid_lock_app);

            pinyinText = findViewById(R.id.tv_label_pinyin);
            recyclerView = findViewById(R.id.rl_label_data);

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void a(int position) {
            LabelDataBean labelDataBean = getItem(position);

            pinyinText.setText(labelDataBean.getLabelTitle());

            // Created once per holder and kept across rebinds; each bind only gives it new data.
            if (specificAdapter == null) {
                specificAdapter = new LabelDataSpecificAdapter(getContext());
            }
            // 将 3dp 转换为 px
            int pxValue = (int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

            // This check stops each rebind from adding another decoration, which would stack the
            // spacing. pxValue is truncated: at density 2.625, 3dp is 7.875, which becomes 7px.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new GridSpaceDecoration(pxValue));
            }
            recyclerView.setAdapter(specificAdapter);

            specificAdapter.setData(labelDataBean.getData());
            // Replaced on every bind, so edits go to this bind's labelDataBean. appPosition indexes
            // that group's data list.
            specificAdapter.setListener((imageView, isLock, appPosition) -> {
                AppInfo appInfo = specificAdapter.getItem(appPosition);
                lockList = GlobalMobileApplicationData.getInstance().getLockList();
                // isLock is the state before the tap. remove() drops only the first matching
                // package name.
                if (isLock) {
                    imageView.setVisibility(View.GONE);

                    /**
                     * 删除需要取消加锁的应用包名
                     */
                    lockList.remove(appInfo.getPkgName());
                    GlobalMobileApplicationData.getInstance().setLockList(lockList);
                    labelDataBean.getData().get(appPosition).setOpened(false);
                } else {
                    // An app is locked only when PermissionUtils.getPopupState returns 0. Otherwise the icon,
                    // the list and the item stay unchanged, but the data is still passed on below.
                    if (PermissionUtils.getPopupState(getContext()) == 0) {
                        imageView.setVisibility(View.VISIBLE);

                        /**
                         * 保存需要加锁的应用包名
                         */
                        lockList.add(appInfo.getPkgName());
                        GlobalMobileApplicationData.getInstance().setLockList(lockList);
                        labelDataBean.getData().get(appPosition).setOpened(true);
                    }
                }
                /**
                 * 加载锁图标
                 */
                specificAdapter.setData(labelDataBean.getData());
                if (listener != null) {
                    listener.onLabelAction(labelDataBean.getData(), specificAdapter, imageView, isLock, appPosition);
                }
            });
        }
    }
}
