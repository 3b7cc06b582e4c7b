/*
 * Pairs one index heading with its app list. Both fields stay null until their setters are called.
 */
package com.obteza.applocker.ui.model;

import java.util.List;

/**
 *    desc   : 同一首字母下的一组应用
 */
public class LabelDataBean {

    public String labelTitle;
    public List<AppInfo> data;

    public String getLabelTitle() {
        return labelTitle;
    }

    public void setLabelTitle(String labelTitle) {
        this.labelTitle = labelTitle;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public void setData(List<AppInfo> data) {
        this.data = data;
    }
}
