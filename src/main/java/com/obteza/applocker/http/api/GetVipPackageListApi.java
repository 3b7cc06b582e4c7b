/*
 * Request for /open/app/v1/vip/package/list with no token header and no body fields.
 */
package com.obteza.applocker.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * 获取VIP套餐列表
 */
public final class GetVipPackageListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/open/app/v1/vip/package/list";
    }
}
