/*
 * Holds the three base URLs as mutable statics. When the applocker.server system property is set
 * at class load, setServer points all three at that one address.
 */
package com.obteza.applocker.http;

/**
 * 服务器地址设置：默认为代码里写的域名。运行或测试时用 setServer（或启动参数 -Dapplocker.server=地址）
 * 指向本机的后台替身（stubs/server）
 */
public final class ServerConfig {

    /** 账号、VIP、邮件验证码接口（EasyHttp 也用它） */
    public static String serviceUrl = "https://service.example/baseapi";
    /** 广告商品接口 */
    public static String apiUrl = "https://api.example/baseapi";
    /** 协议地址配置 */
    public static String updatesUrl = "http://updates.example";

    static {
        // Read only once, in the static initializer, so setting the property after the class loads
        // has no effect.
        String server = System.getProperty("applocker.server");
        if (server != null) {
            setServer(server);
        }
    }

    private ServerConfig() {
    }

    /** 三个地址都指向同一台服务器，如 http://127.0.0.1:8089 */
    public static void setServer(String url) {
        serviceUrl = url;
        apiUrl = url;
        updatesUrl = url;
    }
}
