// 替身：EasyHttp（com.hjq.http，未在 Maven 上提供）的请求接口，只留应用调用的成员
package com.hjq.http.config;

/**
 * 一个请求：接口路径加上字段（字段作为请求参数）
 */
public interface IRequestApi {

    /** 接口路径，拼在服务器地址之后 */
    String getApi();
}
