package com.qq.e.adsa;

/**
 * 广告相关常量
 */
public class Constants {

    /** 切到后台超过这个秒数，回到前台时展示开屏广告 */
    public static final int SPLASH_SHOW_TIME = 30;

    /** 渠道名 */
    public static final String channel = "official";
}
