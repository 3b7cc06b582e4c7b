package ads.util;

/**
 * 关闭个性化推荐时使用的控制器，不带任何附加数据。
 */
public class NoPersonalController extends CustomController {
}
