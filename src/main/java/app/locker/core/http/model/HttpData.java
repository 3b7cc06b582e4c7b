/*
 * Common server reply read by Gson: a numeric code, and a message taken from the JSON field "msg".
 */
package app.locker.core.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器的通用返回：状态码和提示
 */
public class HttpData {

    private int code;
    @SerializedName("msg")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
