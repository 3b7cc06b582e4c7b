/*
 * Request for /app/v1/vip/order/create that carries packageId, with the cached token sent as a
 * header through the @HttpHeader field.
 */
package com.obteza.applocker.http.api;

import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 创建VIP套餐订单
 */
public final class CreateOrderApi implements IRequestApi {

    /**
     * Read when the object is built, so the request carries whatever token UserInfoConfig held at
     * that moment.
     */
    @HttpHeader
    private String token = UserInfoConfig.getInstance().getToken();
    /** 套餐id */
    private int packageId;

    @Override
    public String getApi() {
        return "/app/v1/vip/order/create";
    }

    public CreateOrderApi setPackageId(int packageId) {
        this.packageId = packageId;
        return this;
    }
}
