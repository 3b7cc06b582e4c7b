/*
 * Groups a label, a package name, new, old and first prices as strings, a content string, a
 * payment platform list string, an int package id and an int auto-renewal value. The four
 * constructors set different subsets, and fields a constructor does not take stay null. Prices are
 * strings, so no arithmetic or formatting happens here.
 */
package com.obteza.applocker.ui.model;

public class VipPackageBean {
    public String label;
    public String packageName;
    public String newPrice;
    public String oldPrice;
    public String firstPrice;
    public String content;
    /**
     * A single string rather than a list type; this class never splits it.
     */
    public String payPlatformList;
    public int packageId;
    /**
     * A plain int with no range enforced here.
     */
    public int automaticRenewal;


    /**
     * Shortest form: firstPrice, content and payPlatformList stay null.
     */
    public VipPackageBean(String label, String packageName, String newPrice, String oldPrice, int packageId, int automaticRenewal) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
    }

    /**
     * Adds firstPrice before packageId. content and payPlatformList stay null.
     */
    public VipPackageBean(String label, String packageName, String newPrice, String oldPrice, String firstPrice, int packageId, int automaticRenewal) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.firstPrice = firstPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
    }

    /**
     * Adds content but not firstPrice, which stays null. Here content comes after the two ints,
     * unlike in the full constructor.
     */
    public VipPackageBean(String label, String packageName, String newPrice, String oldPrice, int packageId, int automaticRenewal, String content) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
        this.content = content;
    }

    /**
     * Sets every field. With this many adjacent Strings, an argument order mistake still compiles
     * and stores values in the wrong fields.
     */
    public VipPackageBean(String label, String packageName, String newPrice, String oldPrice, String firstPrice, int packageId, int automaticRenewal, String content, String payPlatformList) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.firstPrice = firstPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
        this.content = content;
        this.payPlatformList = payPlatformList;
    }
    public int getAutomaticRenewal() {
        return automaticRenewal;
    }

    public String getContent() {
        return content;
    }

    public String getFirstPrice() {
        return firstPrice;
    }

    public String getLabel() {
        return label;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPayPlatformList() {
        return payPlatformList;
    }

    public void setAutomaticRenewal(int automaticRenewal) {
        this.automaticRenewal = automaticRenewal;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirstPrice(String firstPrice) {
        this.firstPrice = firstPrice;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPayPlatformList(String payPlatformList) {
        this.payPlatformList = payPlatformList;
    }
}
