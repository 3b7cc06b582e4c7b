/*
 * Holds a string named safeJson and a boolean activityCall. The string is stored as given and
 * never parsed in this class. Either value can be replaced later through its setter.
 */
package com.obteza.applocker.ui.model;

public class SafeVideoCallBackBean {

    public String safeJson;
    public boolean activityCall;

    public SafeVideoCallBackBean(String safeJson, boolean activityCall) {
        this.safeJson = safeJson;
        this.activityCall = activityCall;
    }

    public String getSafeJson() {
        return safeJson;
    }

    public boolean isActivityCall() {
        return activityCall;
    }

    public void setActivityCall(boolean activityCall) {
        this.activityCall = activityCall;
    }

    public void setSafeJson(String safeJson) {
        this.safeJson = safeJson;
    }
}
