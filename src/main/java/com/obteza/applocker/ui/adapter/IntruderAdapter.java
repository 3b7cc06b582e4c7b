/*
 * Shows photos from path strings in a three-column grid of rounded image cells. Each cell loads
 * its image with Glide. A placeholder drawable shows while loading and an error drawable shows if
 * the load fails.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.view.ScaleImageView;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;

public class IntruderAdapter extends MyAdapter<String> {
    public IntruderAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new GridLayoutManager(context, 3);
    }

    @NonNull
    @Override
    public IntruderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IntruderViewHolder();
    }

    public final class IntruderViewHolder extends MyAdapter.ViewHolder {
        private final ScaleImageView photoView;

        private IntruderViewHolder() {
            super(R.layout.item_intruder_selfie);

            photoView = (ScaleImageView) findViewById(R.id.img_intruder_selfie_photo);
            /** 设置边框圆角点 */
            photoView.setClipToOutline(true);
            // Clipping is switched on before the provider is set. The outline spans the view's
            // current width and height with a corner radius of 20 pixels.
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20);
                }
            };
            photoView.setOutlineProvider(viewOutlineProvider);
        }

        @Override
        public void a(int position) {
            // Each bind starts a new request into the same view, which replaces any request still
            // running from the holder's previous position.
            com.bumptech.glide.Glide.with(getContext())
                    .load(getItem(position))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .into(photoView);
        }
    }
}
