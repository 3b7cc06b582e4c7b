// 替身：支付宝 SDK 的 PayTask（未在 Maven 上提供，也不接真实支付宝）。payV2 总是答“未支付”（6001 用户中途取消），
// 只有测试自己调用 setNextResultStatus 才能给出另一个结果（只用于下一次支付）
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：下一次 payV2 返回的 resultStatus（如 9000 支付成功） */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** 同步支付，返回 resultStatus、result、memo */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            // Ignores orderInfo and showPayLoading, unlike the Alipay SDK, which runs the payment
            // for that order.
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "支付成功" : "用户中途取消");
        return result;
    }
}
