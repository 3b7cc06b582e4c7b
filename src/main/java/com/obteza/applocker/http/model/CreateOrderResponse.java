/*
 * Models the create-order reply as code, msg and a nested Data that holds orderId, readable only
 * through getters.
 */
package com.obteza.applocker.http.model;

/**
 * 创建订单结果
 */
public class CreateOrderResponse {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int orderId;

        public int getOrderId() {
            return orderId;
        }
    }
}
