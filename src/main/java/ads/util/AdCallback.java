package ads.util;

/**
 * 激励视频回调。
 */
public interface AdCallback {

    /** 广告开始展示 */
    void onShow();

    /** 广告关闭，rewarded 表示是否已拿到奖励 */
    void goNext(boolean rewarded);

    /** 奖励校验结果 */
    void reward(boolean rewardVerify, int rewardAmount, String rewardName);

    /** 加载失败，code 为调用方约定的错误码 */
    void onError(int code);
}
