/*
 * Shows one group's apps in a four-column grid, each cell with a lock badge, the app icon loaded
 * by Glide and the app label. A tap does not change the item. It passes the badge view, the lock
 * state from the last bind and the position to the OnAppLockListener. In LabelDataAdapter that
 * listener shows or hides the badge itself and updates the stored lock list and the item's opened
 * flag. It then passes the group's list back through setData.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.AppInfo;

public class LabelDataSpecificAdapter extends MyAdapter<AppInfo> {
    private OnAppLockListener listener;

    public LabelDataSpecificAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LabelDataSpecificAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelDataSpecificAdapter.AppViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new GridLayoutManager(context, 4);
    }

    /**
     * Returns the listener just stored, and a later call replaces it. LabelDataAdapter sets a new
     * one each time it binds its row.
     */
    public OnAppLockListener setListener(OnAppLockListener listener) {
        return this.listener = listener;
    }

    public interface OnAppLockListener {

        /**
         * 切换某个应用的加锁状态时回调
         *
         * @param lockIcon           LabelDataSpecificAdapter 适配器 holder 的加锁图标
         * @param isLock            加锁状态
         * @param position          条目位置
         */
        void onLockToggle(AppCompatImageView lockIcon, Boolean isLock, int position);
    }

    public final class AppViewHolder extends ViewHolder {
        private final RelativeLayout itemContainer;
        private final AppCompatImageView lockIcon;
        private final AppCompatImageView appIcon;
        private final AppCompatTextView titleText;

        public AppViewHolder() {
            super(R.layout.item_all_lock_apps);
            itemContainer = findViewById(R.id.rl_item_child_lock_apps);
            lockIcon = findViewById(R.id.img_lock_icon);
            appIcon = findViewById(R.id.img_all_app_icon);
            titleText = findViewById(R.id.tv_all_app_title);
        }

        @Override
        public void a(int position) {
            AppInfo appInfo = getItem(position);

            // Captured by the click lambda below, so the listener gets the state as of this bind.
            // The item must be bound again before the next tap reports the new state.
            final Boolean isLock = appInfo.isOpened();
            if (isLock) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            com.bumptech.glide.Glide.with(getContext())
                    .load(appInfo.getAppIcon())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .into(appIcon);

            titleText.setText(appInfo.getAppLabel());

            itemContainer.setOnClickListener(v -> {
                if (listener != null) {
                    // The badge view is passed so the listener can show or hide it at once,
                    // without waiting for the cell to be bound again.
                    listener.onLockToggle(lockIcon, isLock, position);
                }
            });
        }
    }
}
