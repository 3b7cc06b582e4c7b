/*
 * Grid of safe items, three per row, where each row shows one of three bodies. Folders get a
 * nested thumbnail grid, images and videos a Glide-loaded thumbnail, and any other file its type
 * text. An edit flag controls whether check boxes show, and leaving edit mode clears every item's
 * checked state. removeCheckedItems drops the checked items from the data, and both methods then
 * redraw the whole list.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.SafeItemBean;

import java.util.Iterator;

/**
 * 保险箱列表：文件夹显示前四个文件的缩略图，图片和视频显示缩略图，其他文件显示类型；
 * 编辑模式下每项显示选择框
 */
public final class SafeAdapter extends MyAdapter<SafeItemBean> {

    /** 是否处于编辑（选择）模式 */
    private boolean editMode;

    public SafeAdapter(Context context) {
        super(context);
    }

    /** 进入或退出编辑模式，退出时清除所有选中状态 */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Only leaving edit mode clears selections; entering it keeps any checked flags already on
        // the items.
        if (!editMode) {
            for (SafeItemBean bean : getData()) {
                bean.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /** 从列表中移除所有选中项 */
    public void removeCheckedItems() {
        Iterator<SafeItemBean> iterator = getData().iterator();
        // Removal goes through the iterator because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            if (iterator.next().isChecked()) {
                iterator.remove();
            }
        }
        // A full refresh, since the removed positions can be scattered through the list.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        // Returns a three-column grid layout manager.
        return new GridLayoutManager(context, 3);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SafeViewHolder();
    }

    public final class SafeViewHolder extends ViewHolder {

        private final ImageView imageView;
        private final RecyclerView folderView;
        private final TextView typeView;
        private final TextView nameView;
        private final CheckBox checkBox;

        private SafeViewHolder() {
            super(R.layout.item_safe);
            imageView = findViewById(R.id.iv_safe_image);
            folderView = findViewById(R.id.rv_safe_folder_thumbnails);
            typeView = findViewById(R.id.tv_safe_type);
            nameView = findViewById(R.id.tv_safe_name);
            checkBox = findViewById(R.id.cb_safe_select_check);
            // 缩略图列表不处理触摸，点击和长按交给条目本身
            folderView.setOnTouchListener((v, event) -> itemView.onTouchEvent(event));
        }

        @Override
        public void a(int position) {
            SafeItemBean bean = getItem(position);
            nameView.setText(bean.getName());
            // The checked state is set even while the box is hidden, so it is already correct when
            // edit mode shows it.
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(bean.isChecked());
            // All three bodies are hidden first because holders are reused: a row that last showed
            // a folder would otherwise keep its thumbnail grid when bound to an image.
            imageView.setVisibility(View.GONE);
            folderView.setVisibility(View.GONE);
            typeView.setVisibility(View.GONE);
            if (bean.isFolderFlag()) {
                folderView.setVisibility(View.VISIBLE);
                // A new thumbnail adapter, filled with the folder's file list, is made on every
                // bind.
                FolderThumbnailsAdapter thumbnailsAdapter = new FolderThumbnailsAdapter(getContext());
                thumbnailsAdapter.setData(bean.getFileList());
                folderView.setAdapter(thumbnailsAdapter);
            } else if ("image".equals(bean.getType()) || "video".equals(bean.getType())) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(bean.getPath()).into(imageView);
            } else {
                typeView.setVisibility(View.VISIBLE);
                // Any other type is shown as its raw type string.
                typeView.setText(bean.getType());
            }
        }
    }
}
