/*
 * Models the package-list reply as a code and a list of PackageInfo entries. Each entry has an id,
 * a name, price strings, a renewal flag, the allowed pay platforms and a label.
 */
package com.obteza.applocker.http.model;

import java.util.List;

/**
 * VIP套餐列表
 */
public class VipPackageListResponse {

    private int code;
    private List<PackageInfo> data;

    public int getCode() {
        return code;
    }

    public List<PackageInfo> getData() {
        return data;
    }

    public static class PackageInfo {
        private int packageId;
        private String packageName;
        /** 现价 */
        private String price;
        /** 原价 */
        private String originalPrice;
        /** 首期价格（自动续费套餐） */
        private String firstPrice;
        private String description;
        /** 1-自动续费套餐 */
        private int automaticRenewal;
        /** 可用的支付平台，如 "1,2"（1-微信 2-支付宝） */
        private String payPlatformList;
        private String label;

        public int getPackageId() {
            return packageId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getFirstPrice() {
            return firstPrice;
        }

        public String getDescription() {
            return description;
        }

        public int getAutomaticRenewal() {
            return automaticRenewal;
        }

        /**
         * Returns the raw comma-separated text; splitting it into platform codes is left to the
         * caller.
         */
        public String getPayPlatformList() {
            return payPlatformList;
        }

        public String getLabel() {
            return label;
        }
    }
}
