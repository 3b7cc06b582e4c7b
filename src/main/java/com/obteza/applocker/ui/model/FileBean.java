/*
 * Describes one selectable file by display name and path. Both are set in the constructor and
 * exposed as public fields and through getters.
 */
package com.obteza.applocker.ui.model;

/**
 * 文件选择列表中的一个文件：文件名与路径
 */
public class FileBean {

    public String name;
    public String path;

    public FileBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
