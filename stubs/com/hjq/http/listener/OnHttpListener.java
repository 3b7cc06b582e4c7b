// 替身：EasyHttp（com.hjq.http）的请求监听器，只留应用调用的成员
package com.hjq.http.listener;

import okhttp3.Call;

/**
 * 请求结果监听，所有回调都在主线程
 */
public interface OnHttpListener<T> {

    /** 请求开始 */
    default void onStart(Call call) {
    }

    /** 请求成功，result 为服务器返回并解析好的对象 */
    void onSucceed(T result);

    /** 请求出错（网络、非 2xx 状态码、解析失败） */
    void onFail(Exception e);

    /** 请求结束（成功或失败之后） */
    default void onEnd(Call call) {
    }
}
