/*
 * Shows the locked apps as a vertical list, one row per AppInfo with its icon and label.
 * onCreateViewHolder returns the same holder type for every view type, and the holder's a(int)
 * fills the row from the item at that position.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.AppInfo;

/**
 *    desc   : 已加锁应用列表，点击条目解锁
 */
public final class LockedApplicationAdapter extends MyAdapter<AppInfo> {

    public LockedApplicationAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        // Returns a LinearLayoutManager with default settings, which lays the rows out vertically.
        return new LinearLayoutManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LockedViewHolder();
    }

    private final class LockedViewHolder extends MyAdapter<AppInfo>.ViewHolder {

        private final AppCompatImageView iconView;
        private final AppCompatTextView nameView;

        private LockedViewHolder() {
            // Inflates item_locked_app and keeps the icon and name views, so binding does not
            // search the layout again.
            super(R.layout.item_locked_app);
            iconView = findViewById(R.id.iv_locked_app_icon);
            nameView = findViewById(R.id.tv_locked_app_name);
        }

        @Override
        public void a(int position) {
            iconView.setImageDrawable(getItem(position).getAppIcon());
            nameView.setText(getItem(position).getAppLabel());
        }
    }
}
