/*
 * Gson model of the login reply: the JSON field msg maps to message, and the token sits inside a
 * nested data object.
 */
package lib.shared.app.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * 登录结果，成功时带令牌
 */
public class LoginResponse {

    private int code;
    @SerializedName("msg")
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        // A reply with no data object yields a null token instead of throwing.
        return data == null ? null : data.token;
    }

    private static class Data {
        private String token;
    }
}
