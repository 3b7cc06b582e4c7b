/*
 * Describes one installed app with its label, icon, package name, lock flag and a type number. It
 * implements Serializable, but the icon is transient, so a deserialized copy has a null icon until
 * setAppIcon is called.
 */
package com.obteza.applocker.ui.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 *    desc   : 已安装应用（名称、图标、包名、是否加锁）
 */
public class AppInfo implements Serializable {

    //app名
    public String appLabel;
    //app图标（不参与序列化）
    public transient Drawable appIcon;
    //app包名
    public String pkgName;
    //是否已加锁
    public boolean isOpened;
    //设置类型
    public int type;

    /**
     * Leaves the strings and the icon null, the flag false and the type 0.
     */
    public AppInfo() {}

    public AppInfo(String appLabel, Drawable appIcon, String pkgName, boolean isOpened, int type) {
        this.appLabel = appLabel;
        this.appIcon = appIcon;
        this.pkgName = pkgName;
        this.isOpened = isOpened;
        this.type = type;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
