/*
 * Asks the user to confirm cancelling auto-renewal, reusing MessageDialog's layout and listener.
 * The same box can then be rewritten into a success notice with a single button.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;

import com.obteza.applocker.R;

/**
 *    desc   : 取消自动续费的确认框；取消成功后同一个框改为成功提示
 */
public final class RenewCancelDialog {

    public static final class Builder extends MessageDialog.Builder {

        public Builder(Context context, String nextDate) {
            super(context);
            setTitle(R.string.vip_renew_cancel_title);
            // nextDate is inserted into the message as given, with no formatting.
            setMessage(context.getString(R.string.vip_renew_cancel_message, nextDate));
            setCancel(R.string.vip_renew_cancel_keep);
            setConfirm(R.string.vip_renew_cancel_confirm);
        }

        /** 改为“已取消”提示，只留一个按钮 */
        public Builder setCancelSucceeded() {
            setTitle(R.string.vip_renew_cancel_success);
            setMessage(R.string.vip_renew_cancel_success_message);
            // null hides cancel, so only the acknowledge button remains.
            setCancel(null);
            setConfirm(R.string.vip_dialog_known);
            return this;
        }
    }

    /** 确认取消续费（onConfirm）或保留续费（onCancel） */
    public interface RenewCancelListener extends MessageDialog.MessageDialogListener {}
}
