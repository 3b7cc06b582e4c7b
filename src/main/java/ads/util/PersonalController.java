/*
 * Privacy controller that carries a caller-supplied map of string extra data alongside the base
 * controller.
 */
package ads.util;

import java.util.Map;

/**
 * 允许个性化推荐时使用的控制器，带上附加数据。
 */
public class PersonalController extends CustomController {

    public final Map<String, String> extraData;

    public PersonalController(Map<String, String> extraData) {
        this.extraData = extraData;
    }
}
