/*
 * Shows one zoomable PhotoView per path string and loads each image with Glide; no layout manager
 * override is given here.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;

/**
 *
 * 该类用于显示图片预览的 Adapter 类
 *
 */
public final class ImagePreviewAdapter extends MyAdapter<String> {

    public ImagePreviewAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ImagePreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImagePreviewViewHolder();
    }

    public final class ImagePreviewViewHolder extends MyAdapter.ViewHolder {

        /**
         * 缩放图片视图
         */
        private final PhotoView photoView;

        private ImagePreviewViewHolder() {
            super(R.layout.item_image_preview);
            // The cast requires the returned view to be a PhotoView; any other view type throws
            // ClassCastException when the holder is built.
            photoView = (PhotoView) a();
        }

        @Override
        public void a(int position) {
            String path = getItem(position);
            // Glide ties the request to the holder's context and replaces any load still pending
            // into the same view.
            Glide.with(getContext()).load(path).into(photoView);

        }
    }
}
