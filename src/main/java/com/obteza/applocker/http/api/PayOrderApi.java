/*
 * Request for /app/v1/vip/order/pay that sends orderId and payType along with the token header;
 * the setters return this so calls can chain.
 */
package com.obteza.applocker.http.api;

import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 获取订单的支付参数
 */
public final class PayOrderApi implements IRequestApi {

    @HttpHeader
    private String token = UserInfoConfig.getInstance().getToken();
    /**
     * Both ints stay 0 unless their setters are called.
     */
    private int orderId;
    /** 1-微信 2-支付宝 */
    private int payType;

    @Override
    public String getApi() {
        return "/app/v1/vip/order/pay";
    }

    public PayOrderApi setOrderId(int orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayOrderApi setPayType(int payType) {
        this.payType = payType;
        return this;
    }
}
