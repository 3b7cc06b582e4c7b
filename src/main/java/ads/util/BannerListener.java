package ads.util;

/**
 * 广告展示结果回调（开屏、横幅、信息流、激励视频共用）
 */
public interface BannerListener {

    /** 加载或展示失败 */
    default void onError(int code) {}

    /** 广告已展示 */
    default void onShow() {}

    /** 广告结束，继续后面的流程 */
    default void goNext() {}
}
