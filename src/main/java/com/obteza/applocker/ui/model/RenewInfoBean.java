/*
 * Groups a renewal's name, next price, next date, payment way and an int id. Price and date are
 * plain strings, so no parsing, arithmetic or formatting happens here. Whatever text the caller
 * supplies is returned unchanged by the getters.
 */
package com.obteza.applocker.ui.model;

public class RenewInfoBean {

    public String name;
    public String nextPrice;
    public String  nextDate;
    public String payWay;
    public int autoRenewId;


    /**
     * Sets all five fields at once. The four String arguments share a type, so passing them in the
     * wrong order still compiles and silently stores values in the wrong fields.
     */
    public RenewInfoBean(String name, String nextPrice, String nextDate, String payWay, int autoRenewId) {
        this.name = name;
        this.nextPrice = nextPrice;
        this.nextDate = nextDate;
        this.payWay = payWay;
        this.autoRenewId = autoRenewId;
    }

    public int getAutoRenewId() {
        return autoRenewId;
    }

    public String getName() {
        return name;
    }

    public String getNextDate() {
        return nextDate;
    }

    public String getNextPrice() {
        return nextPrice;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setAutoRenewId(int autoRenewId) {
        this.autoRenewId = autoRenewId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public void setNextPrice(String nextPrice) {
        this.nextPrice = nextPrice;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
