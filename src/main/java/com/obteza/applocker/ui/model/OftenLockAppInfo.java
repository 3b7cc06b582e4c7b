/*
 * Describes one app entry by package name, display label, whether its switch is on, and an int
 * setting type. Serializable, so Java serialization can write and read the whole object.
 */
package com.obteza.applocker.ui.model;

import java.io.Serializable;

public class OftenLockAppInfo implements Serializable {

    //app包名
    public String pkgName;
    //app名
    public String appLabel;
    //app开关是否开启
    public boolean isOpened;
    //设置类型
    public int type;

    /**
     * The label comes first and the package name second, the reverse of field order. Both are
     * Strings, so swapping them still compiles but mixes up the two fields.
     */
    public OftenLockAppInfo(String appLabel, String pkgName, boolean isOpened, int type) {
        this.appLabel = appLabel;
        this.pkgName = pkgName;
        this.isOpened = isOpened;
        this.type = type;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }

    public boolean isOpened() {
        return isOpened;
    }


    public void setAppLabel(String appLabelName) {
        this.appLabel = appLabelName;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
