/*
 * Reuses the message layout inside UIDialog to report a payment result with a single acknowledge
 * button. The caller picks the success or failure text.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 支付结果弹窗：开通成功，或支付失败（套餐、金额、支付方式）
 */
public final class PayResultDialog {

    public static final class Builder extends UIDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_message);
            messageView = findViewById(R.id.tv_message_message);
            // null hides the cancel button, leaving only the confirm button.
            setCancel(null);
            setConfirm(R.string.vip_dialog_known);
        }

        /** 支付成功 */
        public Builder setSuccessInfo(String title, String content) {
            setTitle(title);
            messageView.setText(content);
            return this;
        }

        /** 支付失败；payType：1-微信支付，0-支付宝支付 */
        public Builder setFailInfo(String price, String packageName, int payType, int packageId) {
            setTitle(R.string.vip_dialog_pay_fail_title);
            // payType 1 names WeChat Pay; every other value, not only 0, names Alipay.
            messageView.setText(getContext().getString(R.string.vip_dialog_pay_fail_message, packageName, price,
                    getString(payType == 1 ? R.string.vip_pay_way_wechat : R.string.vip_pay_way_alipay)));
            return this;
        }

        /**
         * Both buttons only close the dialog, and UIDialog.Builder already does that before these
         * hooks are called.
         */
        @Override
        protected void onConfirm(BaseDialog dialog) {
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
        }
    }
}
