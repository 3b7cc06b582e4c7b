/*
 * Completes a login. onLogin fetches the user's profile and stores it in UserInfoConfig when the
 * reply is good. Whether the fetch succeeds or fails, it then returns to HomeActivity on the Me
 * tab with a login_success flag. The Context is cast to both LifecycleOwner and OnHttpListener, so
 * callers must pass an object that implements both.
 */
package lib.shared.app.util;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.obteza.applocker.http.api.GetUserInfoApi;
import com.obteza.applocker.http.response.GetUserInfoBean;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.fragment.MeFragment;

/**
 *    desc   : 账号相关的公共操作
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** 登录成功（令牌已存）：拉取用户信息存入 UserInfoConfig，再回到首页的“我的” */
    public static void onLogin(Context context) {
        EasyHttp.get((LifecycleOwner) context)
                .api(new GetUserInfoApi())
                .request(new HttpCallback<GetUserInfoBean>((OnHttpListener) context) {
                    @Override
                    public void onSucceed(GetUserInfoBean bean) {
                        // The profile is saved only when code is 200 and data is present;
                        // otherwise the stored profile is left as it was, but navigation still
                        // happens.
                        if (bean.getCode() == 200 && bean.getData() != null) {
                            UserInfoConfig.getInstance().saveUserInfo(bean.getData());
                        }
                        backToMe(context);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The error is passed to the base callback first, then the user is taken
                        // back anyway.
                        super.onFail(e);
                        backToMe(context);
                    }
                });
    }

    private static void backToMe(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // The extra carries the Class object itself, which is Serializable, for HomeActivity to
        // read.
        intent.putExtra("index", MeFragment.class);
        intent.putExtra("login_success", true);
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing HomeActivity and
        // hands it this intent through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
