package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 取消自动续费的确认框；取消成功后同一个框改为成功提示
 */
public final class RenewCancelDialog {

    public static final class Builder extends UIDialog.Builder<Builder> {

        private final TextView messageView;
        private RenewCancelListener listener;

        public Builder(Context context, String nextDate) {
            super(context);
            setCustomView(R.layout.dialog_message);
            messageView = findViewById(R.id.tv_message_message);
            setTitle(R.string.vip_renew_cancel_title);
            messageView.setText(context.getString(R.string.vip_renew_cancel_message, nextDate));
            setCancel(R.string.vip_renew_cancel_keep);
            setConfirm(R.string.vip_renew_cancel_confirm);
        }

        public Builder setListener(RenewCancelListener listener) {
            this.listener = listener;
            return this;
        }

        /** 改为“已取消”提示，只留一个按钮 */
        public Builder setCancelSucceeded() {
            setTitle(R.string.vip_renew_cancel_success);
            messageView.setText(R.string.vip_renew_cancel_success_message);
            setCancel(null);
            setConfirm(R.string.vip_dialog_known);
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
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    public interface RenewCancelListener {

        /** 确认取消续费 */
        void onConfirm(BaseDialog dialog);

        /** 保留续费 */
        void onCancel(BaseDialog dialog);
    }
}
