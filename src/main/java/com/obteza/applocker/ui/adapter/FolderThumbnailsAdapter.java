/*
 * Shows SafeItemBean entries in a two-column grid of cards with rounded corners. Images and videos
 * are drawn as thumbnails that Glide loads from the item's path. Any other type shows a file panel
 * labelled with its type string. Only positions 0 to 3 are filled on bind, so in a longer list the
 * later cells show the layout as inflated.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.SafeItemBean;

public class FolderThumbnailsAdapter extends MyAdapter<SafeItemBean> {
    public FolderThumbnailsAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new GridLayoutManager(context, 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder bound at position 0 is never reused for
        // position 5. This keeps the unfilled later cells from showing an earlier item's content.
        return position;
    }

    @NonNull
    @Override
    public FolderThumbnailsAdapter.FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder();
    }

    public final class FolderViewHolder extends ViewHolder {
        private final FrameLayout folderView;

        private final AppCompatImageView thumbnailView;

        private final RelativeLayout fileContainer;
        private final AppCompatTextView typeText;

        private FolderViewHolder() {
            super(R.layout.item_folder_thumbnails);
            folderView = findViewById(R.id.fl_folder_view);
            /** 设置边框圆角点 */
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Built from the view's current size each time the outline is requested. The
                    // 20 is a corner radius in pixels, not dp, so the corners look smaller on
                    // denser screens.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20);
                }
            };
            folderView.setClipToOutline(true);
            folderView.setOutlineProvider(viewOutlineProvider);

            thumbnailView = findViewById(R.id.iv_folder_thumbnails);
            fileContainer = findViewById(R.id.rl_folder_file_view);
            typeText = findViewById(R.id.tv_folder_type);
        }

        @Override
        public void a(int position) {
            if (position < 4) {
                // equals is called on the literal, so a null type falls to the file-panel branch
                // and does not throw. For example, a type of "pdf" shows the panel with the text
                // pdf.
                if ("video".equals(getItem(position).getType())  || "image".equals(getItem(position).getType())) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    fileContainer.setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(getContext())
                            .load(getItem(position).getPath())
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.error)
                            .into(thumbnailView);
                } else {
                    fileContainer.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.GONE);
                    typeText.setText(getItem(position).getType());
                }
            }
        }
    }
}
