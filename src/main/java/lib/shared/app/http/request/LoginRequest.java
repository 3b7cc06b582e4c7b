/*
 * Request body for phone-number login: phone and code are set through chained setters and posted
 * to the login endpoint.
 */
package lib.shared.app.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * 手机号验证码登录
 */
public final class LoginRequest implements IRequestApi {

    private String phone;
    private String code;

    @Override
    public String getApi() {
        return "/open/app/v1/user/login";
    }

    public LoginRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public LoginRequest setCode(String code) {
        this.code = code;
        return this;
    }
}
