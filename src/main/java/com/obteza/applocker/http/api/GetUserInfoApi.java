/*
 * Request for /app/v1/user/info that sends, as a header, the token UserInfoConfig holds when this
 * object is created.
 */
package com.obteza.applocker.http.api;

import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 获取当前用户信息（登录后存入 UserInfoConfig）
 */
public final class GetUserInfoApi implements IRequestApi {

    @HttpHeader
    private String token = UserInfoConfig.getInstance().getToken();

    @Override
    public String getApi() {
        return "/app/v1/user/info";
    }
}
