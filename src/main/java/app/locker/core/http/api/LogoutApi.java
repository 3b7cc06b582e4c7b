/*
 * Describes the account logout request for the HTTP library: its path, a token header, and the
 * verification code set through a chained setter.
 */
package app.locker.core.http.api;

import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 注销账号，需要发到本人手机的验证码
 */
public final class LogoutApi implements IRequestApi {

    @HttpHeader
    private String token = UserInfoConfig.getInstance().getToken();
    private String code;

    @Override
    public String getApi() {
        return "/app/v1/user/logout";
    }

    public LogoutApi setCode(String code) {
        this.code = code;
        return this;
    }
}
