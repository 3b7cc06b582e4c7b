/*
 * Wraps the third-party sign-in SDK for WeChat and QQ. Both entry points go through login, which
 * turns the SDK's completion into the access token and its cancellation into null, delivered to
 * one AuthListener. handleActivityResult forwards activity results to the SDK, so the login screen
 * must route its onActivityResult through it for QQ sign-in to finish.
 */
package lib.shared.app;

import android.content.Context;
import android.content.Intent;

import com.tencent.auth.ThirdPartySignIn;

/**
 *    desc   : 微信、QQ 授权登录；授权成功回调凭证，取消时回调空值
 */
public final class AuthManager {

    private AuthManager() {
    }

    /** 微信授权 */
    public static void loginWeChat(Context context, AuthListener listener) {
        login(context, ThirdPartySignIn.WECHAT, listener);
    }

    /** QQ 授权 */
    public static void loginQQ(Context context, AuthListener listener) {
        login(context, ThirdPartySignIn.QQ, listener);
    }

    /** 登录页收到的界面结果交给授权 SDK（QQ 的授权页结果经此返回） */
    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        ThirdPartySignIn.onActivityResult(requestCode, resultCode, data);
    }

    private static void login(Context context, int platform, AuthListener listener) {
        ThirdPartySignIn.login(context, platform, new ThirdPartySignIn.SignInListener() {
            @Override
            public void onComplete(String accessToken) {
                listener.onAuthResult(accessToken);
            }

            @Override
            public void onCancel() {
                // Cancellation arrives as null, so every listener must null-check before using the
                // value as a token.
                listener.onAuthResult(null);
            }
        });
    }

    public interface AuthListener {

        /** 授权结果：凭证，取消时为空 */
        void onAuthResult(String data);
    }
}
