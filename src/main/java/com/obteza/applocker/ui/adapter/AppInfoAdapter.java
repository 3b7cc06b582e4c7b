/*
 * Shows installed apps in a five-column grid, each cell with the app icon, its label and a lock
 * badge. A tap on a cell changes nothing by itself. It passes the item's lock state and position
 * to the OnLockToggleListener given to setListener. The badge only changes when the item's
 * isOpened value changes and the cell is bound again.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.AppInfo;

public final class AppInfoAdapter extends MyAdapter<AppInfo> {

    public AppInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new GridLayoutManager(context, 5);
    }

    /**
     * Optional; taps are ignored while it is null. The click lambda reads this field when the tap
     * happens, so the listener can be set or replaced at any time.
     */
    private OnLockToggleListener listener;

    public void setListener(OnLockToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView reuses
        // a holder only for the same position.
        return position;
    }

    @NonNull
    @Override
    public AppInfoAdapter.AppInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppInfoAdapter.AppInfoViewHolder();
    }

    public interface OnLockToggleListener {
        void onLockToggle(Boolean isLock, int position);
    }

    public final class AppInfoViewHolder extends MyAdapter<AppInfo>.ViewHolder {
        private final LinearLayout rootLayout;
        private final AppCompatImageView iconView;
        private final AppCompatTextView labelView;
        private final AppCompatImageView lockIcon;

        private AppInfoViewHolder() {
            super(R.layout.app_item);
            rootLayout = findViewById(R.id.ll_item);
            iconView = findViewById(R.id.iv_item_app_icon);
            labelView = findViewById(R.id.tv_item_app_name);
            lockIcon = findViewById(R.id.iv_lock_icon);

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void a(int position) {
            iconView.setImageDrawable(getItem(position).getAppIcon());
            labelView.setText(getItem(position).getAppLabel());

            // Read once per bind and captured by the click lambda, so a tap reports the state from
            // the last bind and not any later change to the item.
            final Boolean isLock = getItem(position).isOpened();
            if (isLock) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            rootLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLockToggle(isLock, position);
                }
            });
        }
    }
}
