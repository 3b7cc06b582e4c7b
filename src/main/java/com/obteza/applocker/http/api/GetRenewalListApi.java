/*
 * Request for /app/v1/vip/autoRenew/list; the token read from UserInfoConfig at construction is
 * sent as a header.
 */
package com.obteza.applocker.http.api;

import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 获取当前用户的自动续费列表
 */
public final class GetRenewalListApi implements IRequestApi {

    @HttpHeader
    private String token = UserInfoConfig.getInstance().getToken();

    @Override
    public String getApi() {
        return "/app/v1/vip/autoRenew/list";
    }
}
