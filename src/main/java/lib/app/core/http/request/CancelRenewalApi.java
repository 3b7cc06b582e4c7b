/*
 * Request for the auto-renewal cancel endpoint. The token header is read from UserInfoConfig when
 * the object is constructed, so the request carries whatever token was stored at that moment.
 * autoRenewId must be set through the chained setter before sending.
 */
package lib.app.core.http.request;

import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 取消一个自动续费
 */
public final class CancelRenewalApi implements IRequestApi {

    @HttpHeader
    private String token = UserInfoConfig.getInstance().getToken();
    private int autoRenewId;

    @Override
    public String getApi() {
        return "/app/v1/vip/autoRenew/cancel";
    }

    public CancelRenewalApi setAutoRenewId(int autoRenewId) {
        this.autoRenewId = autoRenewId;
        return this;
    }
}
