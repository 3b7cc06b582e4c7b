package ads.util;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * 交给穿山甲 SDK 的隐私控制器。
 */
public class CustomController extends TTCustomController {
}
