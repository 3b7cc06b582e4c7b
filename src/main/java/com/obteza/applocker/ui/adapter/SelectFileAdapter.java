/*
 * Binds FileBean items into single-column rows showing name and path. A check box is ticked only
 * on the row whose position matches the stored selection. The selection is plain adapter state
 * that is read during binding, so it affects rows only as they are bound.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.FileBean;

/**
 * 文件选择列表：文件名、路径，选中的一项打勾
 */
public final class SelectFileAdapter extends MyAdapter<FileBean> {

    /** 当前选中的位置，-1 表示没有 */
    private int selectedPosition = -1;

    public SelectFileAdapter(Context context) {
        super(context);
    }

    /**
     * No notify method is called, so rows already on screen keep their old tick until they are
     * rebound. Passing -1 clears the tick on every row, since positions start at 0 and none equals
     * it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        // Gives a vertical list, the LinearLayoutManager default orientation.
        return new LinearLayoutManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder();
    }

    public final class FileViewHolder extends ViewHolder {

        private final TextView nameView;
        private final TextView pathView;
        private final CheckBox checkBox;

        private FileViewHolder() {
            super(R.layout.item_select_file);
            nameView = findViewById(R.id.tv_select_file_name);
            pathView = findViewById(R.id.tv_select_file_path);
            checkBox = findViewById(R.id.cb_select_file_check);
        }

        @Override
        public void a(int position) {
            FileBean fileBean = getItem(position);
            nameView.setText(fileBean.getName());
            pathView.setText(fileBean.getPath());
            // The check box is set on every bind, true or false, so a recycled holder never
            // carries over another row's tick.
            checkBox.setChecked(position == selectedPosition);
        }
    }
}
