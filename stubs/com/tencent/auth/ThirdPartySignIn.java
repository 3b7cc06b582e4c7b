// 替身：微信、QQ 登录 SDK（不接真实服务）。login 总是答“已取消”，只有测试自己调用 handToken 才交出授权凭证
// （只用于下一次登录）；结果稍后在主线程回调
package com.tencent.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class ThirdPartySignIn {

    public static final int WECHAT = 1;
    public static final int QQ = 2;

    private static final Map<Integer, String> handedTokens = new HashMap<>();

    private ThirdPartySignIn() {
    }

    /** 仅供测试：下一次该平台登录交出的授权凭证 */
    public static synchronized void handToken(int platform, String accessToken) {
        handedTokens.put(platform, accessToken);
    }

    /** 拉起授权 */
    public static void login(Context context, int platform, SignInListener listener) {
        String token;
        synchronized (ThirdPartySignIn.class) {
            token = handedTokens.remove(platform);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                listener.onComplete(token);
            } else {
                listener.onCancel();
            }
        });
    }

    /** 授权页的结果：替身不打开授权页，没有要处理的结果 */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface SignInListener {
        void onComplete(String accessToken);

        void onCancel();
    }
}
