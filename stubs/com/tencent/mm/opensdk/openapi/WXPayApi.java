// 替身：微信支付 SDK（不接真实微信）。sendPayReq 的结果总是“未支付”（errCode -2 用户取消），
// 只有测试自己调用 setNextErrCode 才能给出另一个结果（只用于下一次支付）；结果像真实 SDK 一样稍后在主线程回调
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

public final class WXPayApi {

    /** 支付成功 */
    public static final int ERR_OK = 0;
    /** 支付出错 */
    public static final int ERR_COMM = -1;
    /** 用户取消，未支付 */
    public static final int ERR_USER_CANCEL = -2;

    private static Integer nextErrCode;

    private WXPayApi() {
    }

    /** 仅供测试：下一次支付的结果码 */
    public static synchronized void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    /** 发起支付，结果回给 listener */
    public static void sendPayReq(String appId, String partnerId, String prepayId, String nonceStr,
                                  String timeStamp, String sign, PayListener listener) {
        int errCode;
        synchronized (WXPayApi.class) {
            errCode = nextErrCode != null ? nextErrCode : ERR_USER_CANCEL;
            nextErrCode = null;
        }
        String errStr = errCode == ERR_OK ? "" : errCode == ERR_USER_CANCEL ? "用户取消" : "支付出错";
        new Handler(Looper.getMainLooper()).post(() -> listener.onResp(errCode, errStr));
    }

    public interface PayListener {
        void onResp(int errCode, String errStr);
    }
}
