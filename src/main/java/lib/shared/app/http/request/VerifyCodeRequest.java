/*
 * Request for the send-code endpoint that carries only the phone number; setPhone returns this so
 * calls can be chained.
 */
package lib.shared.app.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * 发送短信验证码
 */
public final class VerifyCodeRequest implements IRequestApi {

    private String phone;

    @Override
    public String getApi() {
        return "/open/app/v1/user/sendCode";
    }

    public VerifyCodeRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
