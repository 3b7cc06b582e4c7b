/*
 * Holds only an empty Listener interface; the private constructor blocks instances.
 */
package com.obteza.applocker.ui.dialog;

/**
 *    desc   : 登录相关弹窗的回调声明（登录页保留一个该类型的回调字段）
 */
public final class LoginDialog {

    private LoginDialog() {
    }

    public interface Listener {
    }
}
