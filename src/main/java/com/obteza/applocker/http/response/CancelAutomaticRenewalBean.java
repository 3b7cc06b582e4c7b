/*
 * Models the reply to cancelling an auto-renewal with just a status code and a message.
 */
package com.obteza.applocker.http.response;

/**
 * 取消自动续费结果
 */
public class CancelAutomaticRenewalBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
