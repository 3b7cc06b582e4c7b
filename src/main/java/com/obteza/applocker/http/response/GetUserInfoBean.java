/*
 * Models the user-info reply. DataBean's fields are package-private with no getters, so
 * UserInfoConfig.saveUserInfo, in the same package, reads them directly.
 */
package com.obteza.applocker.http.response;

/**
 * 当前用户信息（GetUserInfoApi 的返回）
 */
public class GetUserInfoBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        String phone;
        String nickName;
        String avatar;
        /** 1-VIP */
        int isVip;
        /** 1-永久VIP */
        int isPermanent;
        /** 会员开始、结束时间，yyyy-MM-dd HH:mm:ss */
        String startTime;
        String endTime;
    }
}
