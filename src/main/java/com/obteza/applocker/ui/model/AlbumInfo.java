/*
 * Holds one album's cover, name, remark text and whether it is the selected album. The fields are
 * public and mutable; the getters only read them.
 */
package com.obteza.applocker.ui.model;

/**
 * 相册信息：封面、名称、备注（数量）与是否为当前选中的相册
 */
public class AlbumInfo {

    public String icon;
    public String name;
    public String remark;
    public boolean select;

    public AlbumInfo(String icon, String name, String remark, boolean select) {
        this.icon = icon;
        this.name = name;
        this.remark = remark;
        this.select = select;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isSelect() {
        return select;
    }
}
