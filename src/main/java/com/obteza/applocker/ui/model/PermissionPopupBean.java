/*
 * Holds one int, accessRequest, which can be read through the getter and replaced through the
 * setter. No value is checked.
 */
package com.obteza.applocker.ui.model;

public class PermissionPopupBean {

    public int accessRequest;

    public PermissionPopupBean(int accessRequest) {
        this.accessRequest = accessRequest;
    }

    public int getAccessRequest() {
        return accessRequest;
    }

    public void setAccessRequest(int currentTimeMillis) {
        this.accessRequest = currentTimeMillis;
    }
}
