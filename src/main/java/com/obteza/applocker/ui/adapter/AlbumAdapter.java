/*
 * Shows album entries in a three-column grid, one cell per AlbumInfo, with a cover image loaded
 * through Glide and two text lines. The adapter has a single holder type, which looks up its three
 * views once in its constructor and fills them from the item on each bind.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.AlbumInfo;

public class AlbumAdapter extends MyAdapter<AlbumInfo> {
    public AlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        // Three cells per row; the span count is fixed here and is not taken from the data.
        return new GridLayoutManager(context, 3);
    }

    @NonNull
    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumAdapter.AlbumViewHolder();
    }

    public final class AlbumViewHolder extends ViewHolder {

        /**
         * 封面头像
         */
        private final AppCompatImageView iconView;

        /**
         * 文件名和数量
         */
        private final AppCompatTextView quantityText;

        /**
         * 文件名
         */
        private final AppCompatTextView nameText;

        private AlbumViewHolder() {
            super(R.layout.item_image_select_photos_album);
            iconView = findViewById(R.id.img_select_album_photos);
            quantityText = findViewById(R.id.tv_select_album_name_quantity);
            nameText = findViewById(R.id.tv_select_album_name);
        }

        @Override
        public void a(int position) {
            // Loads the cover from getIcon through Glide, then writes getRemark into the quantity
            // line and getName into the name line, so every bind overwrites all three views.
            AlbumInfo albumInfo = getItem(position);
            Glide.with(getContext())
                    .load(albumInfo.getIcon())
                    .into(iconView);
            quantityText.setText(albumInfo.getRemark());
            nameText.setText(albumInfo.getName());
        }
    }
}
