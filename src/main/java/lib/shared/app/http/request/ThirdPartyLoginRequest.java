/*
 * Request that submits a credential obtained from third-party authorization to the third-party
 * login endpoint. authType and authMode hold the EnumConstant codes named in their field comments,
 * and token holds the credential. Any setter that is skipped leaves its field at 0 or null.
 */
package lib.shared.app.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * 微信、QQ 登录：提交第三方授权得到的凭证
 */
public final class ThirdPartyLoginRequest implements IRequestApi {

    /** EnumConstant.AUTH_TYPE */
    private int authType;
    /** EnumConstant.AuthModeType */
    private int authMode;
    private String token;

    @Override
    public String getApi() {
        return "/open/app/v1/user/thirdLogin";
    }

    public ThirdPartyLoginRequest setAuthType(int authType) {
        this.authType = authType;
        return this;
    }

    public ThirdPartyLoginRequest setAuthMode(int authMode) {
        this.authMode = authMode;
        return this;
    }

    public ThirdPartyLoginRequest setToken(String token) {
        this.token = token;
        return this;
    }
}
