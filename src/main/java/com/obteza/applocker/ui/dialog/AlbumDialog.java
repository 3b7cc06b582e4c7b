/*
 * Shows a bottom, full-width sheet that lists albums through an AlbumAdapter and reports which one
 * the user taps. The builder registers itself as the adapter's item-click listener. A tap
 * therefore dismisses the dialog and then forwards the position and the album at that position to
 * the optional OnListener.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;
import com.obteza.applocker.ui.adapter.AlbumAdapter;
import com.obteza.applocker.ui.model.AlbumInfo;

import java.util.List;

/**
 *    desc   : 相册选择对话框
 */
public final class AlbumDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements BaseAdapter.OnItemClickListener {

        private final AlbumAdapter adapter;
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_album);
            setGravity(Gravity.BOTTOM);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            RecyclerView recyclerView = findViewById(R.id.rv_album_list);
            adapter = new AlbumAdapter(context);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        public Builder setData(List<AlbumInfo> data) {
            // The adapter holds the list, and the album passed back on a tap is read from it by
            // position.
            adapter.setData(data);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // The dialog is dismissed before the callback, so the listener receives an already
            // closed dialog. With no listener set, a tap only closes the dialog.
            dismiss();
            if (listener != null) {
                listener.onSelected(getDialog(), position, adapter.getItem(position));
            }
        }
    }

    public interface OnListener {

        /** 选择了第 position 个相册 */
        void onSelected(BaseDialog dialog, int position, AlbumInfo data);
    }
}
