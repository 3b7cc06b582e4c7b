/*
 * Shows image paths in a three-column grid with a check box per cell. A box is ticked when its
 * path is in the selected list given at construction. The adapter only reads that list and sets no
 * click handling on the box.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;

import java.util.List;

public final class ImagesSelectAdapter extends MyAdapter<String> {

    /**
     * 保存已选中图片的路径
     */
    private final List<String> selectedPaths;
    /**
     * The list reference is stored, not copied, so paths the caller adds or removes later show on
     * the next bind. It must not be null, because bind calls contains on it.
     */
    public ImagesSelectAdapter(Context context, List<String> selectedPaths) {
        super(context);
        this.selectedPaths = selectedPaths;
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new GridLayoutManager(context, 3);
    }

    @NonNull
    @Override
    public ImagesSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImagesSelectViewHolder();
    }

    public final class ImagesSelectViewHolder extends ViewHolder {

        /**
         * 图片视图
         */
        private final ImageView imageView;

        /**
         * 勾选框
         */
        private final CheckBox checkBox;

        private ImagesSelectViewHolder() {
            super(R.layout.image_select_item);
            imageView = findViewById(R.id.iv_image_select_image);
            checkBox = findViewById(R.id.iv_image_select_check);
        }

        @Override
        public void a(int position) {
            String item = getItem(position);
            Glide.with(getContext())
                    .asBitmap()
                    .load(item)
                    .into(imageView);
            // Set on every bind, so a recycled holder never keeps the tick from its previous path.
            checkBox.setChecked(selectedPaths.contains(item));

        }
    }
}
