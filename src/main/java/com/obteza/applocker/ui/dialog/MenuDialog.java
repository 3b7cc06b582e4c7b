/*
 * Shows a titled single-choice list at 80% of screen width, with a cancel button. setList stores
 * the items and fills a ListView through an ArrayAdapter, which displays each item's toString. A
 * tap on a row or on cancel dismisses the dialog first and then tells the optional listener.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

import java.util.List;

/**
 *    desc   : 单选菜单对话框
 */
public final class MenuDialog {

    public static final class Builder<T> extends BaseDialog.Builder<Builder<T>> {

        private final TextView titleView;
        private final ListView listView;
        private List<T> data;
        private OnListener<T> listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_menu);
            // A 1080 px wide screen gives 864 px; the int cast drops any fraction.
            setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
            titleView = findViewById(R.id.tv_menu_title);
            listView = findViewById(R.id.lv_menu_list);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                dismiss();
                if (listener != null) {
                    // data is read when the row is tapped, so it returns the item stored by the
                    // latest setList call.
                    listener.onSelected(getDialog(), position, data.get(position));
                }
            });
            TextView cancelView = findViewById(R.id.tv_menu_cancel);
            cancelView.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            });
        }

        public Builder<T> setTitle(CharSequence text) {
            titleView.setText(text);
            // Only null hides the title; any other text, even an empty one, keeps it visible.
            titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }

        /** 设置选项及当前选中的位置 */
        public Builder<T> setList(List<T> data, int selected) {
            this.data = data;
            listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_menu, data));
            // The chosen row is marked through the single-choice mode set in the constructor.
            listView.setItemChecked(selected, true);
            return this;
        }

        public Builder<T> setListener(OnListener<T> listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnListener<T> {

        /** 选择了第 position 项 */
        void onSelected(BaseDialog dialog, int position, T data);

        /** 点击取消时回调 */
        default void onCancel(BaseDialog dialog) {}
    }
}
