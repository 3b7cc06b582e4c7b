/*
 * Keeps one lazily created instance whose fields mirror a JSON object stored under a single
 * preference key. getInstance loads it on first use. saveUserInfo and the setters change fields
 * and rewrite the whole object. clearUserInfo writes "{}" and reloads. Gson serializes this
 * instance, so the stored JSON uses this class's field names.
 */
package com.obteza.applocker.http.response;

import com.google.gson.Gson;

import app.locker.core.util.AppPreferences;

/**
 * 登录用户信息缓存：令牌、登录状态、手机号、昵称、头像、VIP 状态与有效期，以 JSON 存在 AppPreferences
 */
public final class UserInfoConfig {

    private static final String KEY = "user_info_cache";
    private static UserInfoConfig instance;

    private String token;
    private boolean isLoginState;
    private String phoneNum;
    private String nickName;
    private String avatar;
    /**
     * Start at 0 so that a fresh or cleared cache reads as non-VIP; the no-argument constructor
     * lets Gson keep these defaults for keys absent from the JSON.
     */
    private Integer isVip = 0;
    private Integer isPermanent = 0;
    private String startTime;
    private String endTime;

    /**
     * synchronized so that concurrent first calls build and load only one instance. The first call
     * reads preferences, so AppPreferences must already be initialized, as MyApplication.onCreate
     * does.
     */
    public static synchronized UserInfoConfig getInstance() {
        if (instance == null) {
            instance = new UserInfoConfig();
            instance.getUserInfoCache();
        }
        return instance;
    }

    /** 从缓存重新读取 */
    public void getUserInfoCache() {
        // Copies fields from a freshly parsed object instead of replacing the instance, so
        // references already held to it see the reloaded values.
        UserInfoConfig cache = new Gson().fromJson(AppPreferences.getInstance().getString(KEY, "{}"), UserInfoConfig.class);
        token = cache.token;
        isLoginState = cache.isLoginState;
        phoneNum = cache.phoneNum;
        nickName = cache.nickName;
        avatar = cache.avatar;
        isVip = cache.isVip;
        isPermanent = cache.isPermanent;
        startTime = cache.startTime;
        endTime = cache.endTime;
    }

    /** 存入 GetUserInfoApi 返回的用户信息 */
    public void saveUserInfo(GetUserInfoBean.DataBean data) {
        // The user-info reply has no token or login state, so those two fields keep their current
        // values.
        phoneNum = data.phone;
        nickName = data.nickName;
        avatar = data.avatar;
        isVip = data.isVip;
        isPermanent = data.isPermanent;
        startTime = data.startTime;
        endTime = data.endTime;
        save();
    }

    /** 退出登录：清空缓存 */
    public void clearUserInfo() {
        // Writing "{}" and then reloading resets every field to its default: null strings, a false
        // login state and 0 for both VIP flags.
        AppPreferences.getInstance().putString(KEY, "{}");
        getUserInfoCache();
    }

    private void save() {
        // Serializes the whole instance each time, so every setter rewrites all fields, not just
        // the one it changed.
        AppPreferences.getInstance().putString(KEY, new Gson().toJson(this));
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        save();
    }

    public void setIsLoginState(boolean isLoginState) {
        this.isLoginState = isLoginState;
        save();
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        save();
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getIsVip() {
        return isVip;
    }

    public Integer getIsPermanent() {
        return isPermanent;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
