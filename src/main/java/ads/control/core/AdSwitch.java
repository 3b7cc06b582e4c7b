/*
 * Decides whether ads may be shown from two inputs: a stored consent flag and the user's VIP
 * status held by UserInfoConfig. Callers reach it through the single eagerly created instance.
 */
package ads.control.core;

import android.content.Context;

import com.obteza.applocker.http.response.EnumConstant;
import com.obteza.applocker.http.response.UserInfoConfig;

import app.locker.core.util.PreferenceUtils;

/**
 * 广告开关：同意隐私政策与用户协议之前、VIP 用户不展示广告
 */
public final class AdSwitch {

    private static final AdSwitch INSTANCE = new AdSwitch();

    private AdSwitch() {}

    public static AdSwitch getInstance() {
        return INSTANCE;
    }

    /** 当前是否允许展示广告 */
    public boolean isAllowed(Context context) {
        // A null VIP status counts as non-VIP, and so does any value other than the YES status. In
        // both cases ads are allowed once consent has been stored as true.
        Integer isVip = UserInfoConfig.getInstance().getIsVip();
        return PreferenceUtils.getBoolean(context, "agreeToPrivacyAndUserAgreement", false)
                && (isVip == null || isVip != EnumConstant.YesNo.YES.getStatus());
    }
}
