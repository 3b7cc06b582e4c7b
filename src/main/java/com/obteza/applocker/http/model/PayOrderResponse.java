/*
 * Models the pay-order reply as a code plus a Data block of payment parameters, each kept as a
 * string.
 */
package com.obteza.applocker.http.model;

/**
 * 订单支付参数：支付宝用 orderInfo，微信用其余字段
 */
public class PayOrderResponse {

    /**
     * code is the only status field; unlike CreateOrderResponse there is no msg.
     */
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String orderInfo;
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        /**
         * Held as a string, so the value is passed on as received rather than parsed as a number.
         */
        private String timeStamp;
        private String sign;

        public String getOrderInfo() {
            return orderInfo;
        }

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
