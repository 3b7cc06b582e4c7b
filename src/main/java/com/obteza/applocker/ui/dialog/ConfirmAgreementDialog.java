/*
 * Asks the user to accept the auto-renewal agreement for a package. On confirm it runs a chain:
 * create an order, request Alipay payment parameters for that order, and hand them to the Alipay
 * SDK. setPackageInfo must come first, because it fills the package id, prices, name and pay type
 * that onConfirm and the payment result read later. The payment call runs on a worker thread, and
 * its result is posted to the main thread, where a PayResultDialog reports it. The context is cast
 * to Activity, LifecycleOwner and OnHttpListener, so it must be all three.
 */
package com.obteza.applocker.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.alipay.sdk.app.PayTask;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.obteza.applocker.R;
import com.obteza.applocker.http.api.CreateOrderApi;
import com.obteza.applocker.http.api.PayOrderApi;
import com.obteza.applocker.http.model.CreateOrderResponse;
import com.obteza.applocker.http.model.PayOrderResponse;
import com.obteza.applocker.util.PayResult;
import com.qq.e.adsa.GDTUtils;

import java.util.Map;

import app.locker.core.util.PreferenceUtils;

/**
 *    desc   : 自动续费套餐的协议确认框：同意后创建订单并用支付宝支付，结果用 PayResultDialog 提示
 */
public final class ConfirmAgreementDialog {

    public static final class Builder extends UIDialog.Builder<Builder> {

        private final TextView messageView;
        /**
         * These package fields stay zero or null until setPackageInfo runs.
         */
        private int packageId;
        private int payType;
        private String newPrice;
        private String packageName;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_message);
            messageView = findViewById(R.id.tv_message_message);
            setTitle(R.string.vip_agreement_title);
            setCancel(R.string.common_cancel);
            setConfirm(R.string.vip_agreement_confirm);
        }

        public Builder setPackageInfo(int packageId, int payType, String firstPrice, String newPrice, String packageName) {
            this.packageId = packageId;
            this.payType = payType;
            this.newPrice = newPrice;
            this.packageName = packageName;
            // The message is formatted from packageName, firstPrice and newPrice, and the
            // agreement title inside it is then turned into a link.
            String text = getContext().getString(R.string.vip_agreement_message, packageName, firstPrice, newPrice);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The span runs from index to index + 8 because the bracketed title is eight
            // characters: two brackets plus six characters of text.
            int index = text.indexOf("《自动续费协议》");
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    GDTUtils.openVIPContinueURL(getContext());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super runs first so the default link paint is applied; the colour is then
                    // forced to a fixed red and the underline removed.
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FD3220"));
                    ds.setUnderlineText(false);
                }
            }, index, index + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
            // link would not respond.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(builder);
            return this;
        }

        @Override
        protected void onConfirm(BaseDialog dialog) {
            Context context = getContext();
            // 先创建订单，再取支付宝支付参数（2-支付宝）
            EasyHttp.post((LifecycleOwner) context)
                    .api(new CreateOrderApi().setPackageId(packageId))
                    .request(new HttpCallback<CreateOrderResponse>((OnHttpListener) context) {
                        @Override
                        public void onSucceed(CreateOrderResponse createOrderResponse) {
                            // Any code other than 200 is only logged and the flow stops, with no
                            // payment request and no dialog.
                            if (createOrderResponse.getCode() != 200) {
                                Log.i("ConfirmAgreementDialog", "自动续费下单 " + createOrderResponse.getCode() + " " + createOrderResponse.getMsg());
                                return;
                            }
                            // The second request reuses the new order id, and its pay type is
                            // fixed at 2, Alipay.
                            EasyHttp.post((LifecycleOwner) context)
                                    .api(new PayOrderApi().setOrderId(createOrderResponse.getData().getOrderId()).setPayType(2))
                                    .request(new HttpCallback<PayOrderResponse>((OnHttpListener) context) {
                                        @Override
                                        public void onSucceed(PayOrderResponse payOrderResponse) {
                                            // Only code 200 goes on to payment; any other code
                                            // ends the flow silently.
                                            if (payOrderResponse.getCode() == 200) {
                                                alipay(context, payOrderResponse.getData().getOrderInfo());
                                            }
                                        }
                                    });
                        }
                    });
        }

        /** payV2 会阻塞，必须在子线程调用；结果回到主线程弹出支付结果 */
        private void alipay(Context context, String orderInfo) {
            // The handler is bound to the main looper, so the result dialogs are built on the UI
            // thread while payV2 blocks the worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                handler.post(() -> {
                    // A result status of "9000" takes the success branch; every other status shows
                    // the failure dialog.
                    if ("9000".equals(new PayResult(result).getResultStatus())) {
                        new PayResultDialog.Builder(context)
                                .setCancelable(false)
                                .setSuccessInfo(context.getString(R.string.vip_dialog_opened_title), "升级为" + packageName)
                                .show();
                        // The VIP status check flag is stored only on the success branch.
                        PreferenceUtils.putBoolean(context, "needCheckVipStatus", true);
                    } else {
                        // The failure text shows newPrice rather than the first-period price, and
                        // the stored payType picks the payment method name.
                        new PayResultDialog.Builder(context)
                                .setFailInfo(newPrice, packageName, payType, packageId)
                                .show();
                    }
                });
            }).start();
        }

        /**
         * Nothing extra happens on cancel; UIDialog.Builder has already dismissed the dialog.
         */
        @Override
        protected void onCancel(BaseDialog dialog) {
        }
    }
}
