package ads.control.core;

import android.content.Context;

import com.obteza.applocker.http.response.EnumConstant;
import com.obteza.applocker.http.response.UserInfoConfig;

/**
 * 广告开关：VIP 用户不展示广告
 */
public final class AdSwitch {

    private static final AdSwitch INSTANCE = new AdSwitch();

    private AdSwitch() {}

    public static AdSwitch getInstance() {
        return INSTANCE;
    }

    /** 当前是否允许展示广告 */
    public boolean isAllowed(Context context) {
        Integer isVip = UserInfoConfig.getInstance().getIsVip();
        return isVip == null || isVip != EnumConstant.YesNo.YES.getStatus();
    }
}
