/*
 * Models the auto-renew list reply as a code and a list of entries. Each entry holds its id,
 * package name, next charge date, pay type and renewal price.
 */
package com.obteza.applocker.http.response;

import java.util.List;

/**
 * 当前用户的自动续费列表
 */
public class GetAutomaticRenewalListBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int autoRenewId;
        /** 套餐名 */
        private String mealName;
        /** 下次扣费日期 */
        private String nextDate;
        /** 1-微信 2-支付宝 */
        private int payType;
        /** 续费价格 */
        private String price;

        public int getAutoRenewId() {
            return autoRenewId;
        }

        public String getMealName() {
            return mealName;
        }

        /**
         * Returned as the raw string, with no date format enforced here.
         */
        public String getNextDate() {
            return nextDate;
        }

        public int getPayType() {
            return payType;
        }

        public String getPrice() {
            return price;
        }
    }
}
