/*
 * Starts a WeChat payment with the order parameters passed in and turns the SDK's result code into
 * one of three callbacks. One shared instance is created lazily by getInstance, which is
 * synchronized so concurrent first calls still yield a single object.
 */
package com.obteza.applocker.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.WXPayApi;

/**
 *    desc   : 微信支付：用服务器返回的支付参数发起支付，结果回给 Callback
 */
public final class WechatPay {

    private static WechatPay instance;

    private WechatPay() {
    }

    public static synchronized WechatPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new WechatPay();
        }
        return instance;
    }

    public void pay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                    String sign, Callback callback) {
        // Success maps to onPaySuccess and user cancellation to onPayFail; every other code goes
        // to onPayError with the SDK's code and text.
        WXPayApi.sendPayReq(appId, partnerId, prepayId, nonceStr, timeStamp, sign, (errCode, errStr) -> {
            if (errCode == WXPayApi.ERR_OK) {
                callback.onPaySuccess();
            } else if (errCode == WXPayApi.ERR_USER_CANCEL) {
                // 用户取消，订单未支付
                callback.onPayFail();
            } else {
                callback.onPayError(errCode, errStr);
            }
        });
    }

    public interface Callback {

        /** 支付出错 */
        void onPayError(int code, String message);

        /** 支付成功 */
        void onPaySuccess();

        /** 未支付（用户取消） */
        void onPayFail();
    }
}
