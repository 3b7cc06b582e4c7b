/*
 * Builds a confirm/cancel message box on top of UIDialog, adding a message line and an optional
 * icon. Button presses are forwarded to an optional listener.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 消息对话框
 */
public final class MessageDialog {

    /**
     * Unlike the other builders here, this one is not final, so RenewCancelDialog.Builder can
     * extend it and reuse its message handling and callbacks.
     */
    public static class Builder extends UIDialog.Builder<Builder> {

        private final TextView messageView;
        private final ImageView iconView;
        private MessageDialogListener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_message);
            messageView = findViewById(R.id.tv_message_message);
            iconView = findViewById(R.id.iv_message_icon);
            // These are the default button texts; a subclass can replace them after calling super.
            setCancel(R.string.common_cancel);
            setConfirm(R.string.common_confirm);
        }

        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        public Builder setIcon(int drawableId) {
            iconView.setImageResource(drawableId);
            // The icon becomes visible only here; without this call it keeps the visibility set in
            // the layout.
            iconView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setListener(MessageDialogListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        protected void onConfirm(BaseDialog dialog) {
            if (listener != null) {
                listener.onConfirm(dialog);
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            // UIDialog.Builder has already dismissed the dialog when this runs. Without a
            // listener, a press only closes the dialog.
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    public interface MessageDialogListener {

        /** 点击确定时回调 */
        void onConfirm(BaseDialog dialog);

        /** 点击取消时回调 */
        default void onCancel(BaseDialog dialog) {}
    }
}
