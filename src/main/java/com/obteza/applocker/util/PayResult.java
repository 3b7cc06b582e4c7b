/*
 * Keeps only the "resultStatus" entry of a payment result map. A null map, or a map without that
 * key, leaves the status null.
 */
package com.obteza.applocker.util;

import java.util.Map;

/**
 *    desc   : 支付宝 PayTask.payV2 返回结果的解析（resultStatus 为 9000 代表支付成功）
 */
public final class PayResult {

    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
