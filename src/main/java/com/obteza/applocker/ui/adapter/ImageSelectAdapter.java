/*
 * Shows image paths in a three-column grid, each cell a bitmap thumbnail with a check box. A tap
 * on a box is reported, with the box and the item position, to the OnImageCheckListener given to
 * setCheckListener.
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

public final class ImageSelectAdapter extends MyAdapter<String> {
    private List<String> selectedPaths;

    public ImageSelectAdapter(@NonNull Context context) {
        super(context);
    }

    public ImageSelectAdapter(@NonNull Context context, List<String> selectedPaths) {
        super(context);
        this.selectedPaths = selectedPaths;
    }

    /**
     * 图片状态点击变化监听
     */
    private OnImageCheckListener checkListener;

    /**
     * 图片状态点击变化监听设置
     *
     * @param listener          图片状态点击变化监听
     */
    public OnImageCheckListener setCheckListener(OnImageCheckListener listener) {
        // The value of the assignment is returned, so the caller gets back the same listener it
        // passed in.
        return checkListener = listener;
    }

    @NonNull
    @Override
    public ImageSelectAdapter.ImageSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageSelectAdapter.ImageSelectViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new GridLayoutManager(context, 3);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position,
        // along with the checked state its box carries.
        return position;
    }

    public interface OnImageCheckListener {

        /**
         * 选中或取消选中某张图片时回调
         *
         * @param view      勾选框
         * @param position  条目位置
         */
        void onCheck(CheckBox view, int position);
    }

    /**
     * 当前类用于显示 图片选择列表 的 item holder
     */
    public final class ImageSelectViewHolder extends ViewHolder {

        /**
         * 图片视图
         */
        private final ImageView imageView;

        /**
         * 勾选框
         */
        private final CheckBox checkBox;
        private ImageSelectViewHolder() {
            super(R.layout.item_image_select);
            imageView = findViewById(R.id.iv_image_select_image);
            checkBox = findViewById(R.id.iv_image_select_check);
        }

        @Override
        public void a(int position) {
            String path = getItem(position);
            // asBitmap decodes a single frame, so an animated file shows as a still image.
            Glide.with(getContext())
                    .asBitmap()
                    .load(path)
                    .into(imageView);

            /**
             * 勾选框点击事件处理
             */
            checkBox.setOnClickListener(v -> {
                if (checkListener != null) {
                    checkListener.onCheck(checkBox, position);
                }
            });

        }
    }
}
