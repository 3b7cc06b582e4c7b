/*
 * Groups three enums whose int status values are the ones exchanged with the server: login type,
 * credential type and yes/no.
 */
package com.obteza.applocker.http.response;

/**
 * 与服务器约定的取值
 */
public final class EnumConstant {

    /** 第三方登录类型 */
    public enum AUTH_TYPE {
        WE_CHAT(1),
        QQ(2);

        private final int status;

        /**
         * The int is kept in a final field, so getStatus gives the server value rather than the
         * ordinal; QQ has ordinal 1 but status 2.
         */
        AUTH_TYPE(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /** 第三方登录凭证类型 */
    public enum AuthModeType {
        ACCESS_TOKEN(1);

        private final int status;

        AuthModeType(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /** 是否 */
    public enum YesNo {
        /**
         * Here NO and YES happen to equal their ordinals, 0 and 1.
         */
        NO(0),
        YES(1);

        private final int status;

        YesNo(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
