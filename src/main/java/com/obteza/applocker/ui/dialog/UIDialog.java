/*
 * Supplies the shared frame for the app's two-button dialogs: a title, a container for a
 * subclass's layout, and cancel and confirm buttons, at 80% of screen width. Subclasses call
 * setCustomView and the setters in their constructors and implement onConfirm and onCancel. A
 * click on either button dismisses the dialog first, then calls the matching hook.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 带标题、取消、确定按钮的对话框基类
 */
public final class UIDialog {

    private UIDialog() {}

    /**
     * B is the concrete builder type, so chained setters return the subclass. The casts to B are
     * unchecked and rely on each subclass naming itself as B.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        private final TextView titleView;
        private final TextView cancelView;
        private final TextView confirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_ui);
            setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
            titleView = findViewById(R.id.tv_ui_title);
            cancelView = findViewById(R.id.tv_ui_cancel);
            confirmView = findViewById(R.id.tv_ui_confirm);
            setOnClickListener(cancelView, confirmView);
        }

        /** 把自定义内容放入对话框 */
        public B setCustomView(int layoutId) {
            FrameLayout container = findViewById(R.id.fl_ui_container);
            // The container is passed as the root, so the inflated layout is attached to it;
            // calling this again adds a second layout alongside the first.
            View.inflate(getContext(), layoutId, container);
            return (B) this;
        }

        public B setTitle(int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            titleView.setText(text);
            titleView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setCancel(int id) {
            return setCancel(getString(id));
        }

        public B setCancel(CharSequence text) {
            cancelView.setText(text);
            // Null or empty text hides the cancel button, which is how single-button dialogs are
            // made; setConfirm has no such check.
            cancelView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            confirmView.setText(text);
            return (B) this;
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the hook runs, so handlers see a closed dialog and
            // need not dismiss it themselves.
            dismiss();
            if (view == confirmView) {
                onConfirm(getDialog());
            } else if (view == cancelView) {
                onCancel(getDialog());
            }
        }

        protected abstract void onConfirm(BaseDialog dialog);

        protected abstract void onCancel(BaseDialog dialog);
    }
}
