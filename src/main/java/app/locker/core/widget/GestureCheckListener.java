/*
 * Holds the callback interface of the gesture panel. Every method has an empty default, so
 * implementers override only the events they need.
 */
package app.locker.core.widget;

/**
 * 图案密码面板的回调
 */
public interface GestureCheckListener {

    interface Listener {
        /** 手指按下，开始绘制 */
        default void onGestureStart() {}

        /** 面板已清空 */
        default void onGestureCleared() {}

        /** 设置模式：绘制完成，返回连接的点 */
        default void onGestureComplete(String pwd) {}

        /** 验证模式：每连接一个点 */
        default void onInputChanged(String inputCode) {}

        /** 验证模式：图案正确 */
        default void onUnlockSuccess() {}

        /** 验证模式：图案错误 */
        default void checkedFail() {}
    }
}
