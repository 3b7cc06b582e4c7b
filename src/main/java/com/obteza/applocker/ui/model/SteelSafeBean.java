/*
 * Maps string keys to lists of strings and tags the map with an int saying whether the data is
 * photo or video, using the PHOTO and VIDEO constants. The int is never checked, so any other
 * number can be stored.
 */
package com.obteza.applocker.ui.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SteelSafeBean implements Serializable {

    //照片数据标识
    public static final int PHOTO = 0;
    //视频数据标识
    public static final int VIDEO = 1;
    //数据源
    public HashMap<String, List<String>> data;
    //数据源标识 用来标明数据属于照片还是视频
    public int dataSourceIdentification;

    public HashMap<String, List<String>> getData() {
        return data;
    }

    public int getDataSourceIdentification() {
        return dataSourceIdentification;
    }

    public void setData(HashMap<String, List<String>> data) {
        this.data = data;
    }

    public void setDataSourceIdentification(int dataSourceIdentification) {
        this.dataSourceIdentification = dataSourceIdentification;
    }


}
