/*
 * Models one entry in a tree: a folder flag, name, path, type, checked state, an optional original
 * path, and a list of child entries. The three constructors fill different subsets of these, and
 * fields a constructor does not take stay null. Serializable, so a nested tree can be serialized
 * as a whole, provided every list implementation is serializable.
 */
package com.obteza.applocker.ui.model;

import java.io.Serializable;
import java.util.List;

public class SafeItemBean implements Serializable {

    public boolean folderFlag;
    public String path, name, type;
    public boolean checked;
    /**
     * Child entries. Null unless the third constructor or setFileList supplies them.
     */
    public List<SafeItemBean> fileList;
    public String originalPath;

    /**
     * Takes name before path but sets both. fileList and originalPath stay null.
     */
    public SafeItemBean(boolean folderFlag, String name, String path, String type, boolean checked) {
        this.folderFlag = folderFlag;
        this.path = path;
        this.name = name;
        this.type = type;
        this.checked = checked;
    }

    /**
     * Same as the first constructor, but also records originalPath.
     */
    public SafeItemBean(boolean folderFlag, String name, String path, String type, boolean checked, String originalPath) {
        this.folderFlag = folderFlag;
        this.path = path;
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.originalPath = originalPath;
    }

    /**
     * Takes a child list in place of a path, so path and originalPath stay null. folderFlag is
     * still whatever the caller passes; it is not forced to true.
     */
    public SafeItemBean(boolean folderFlag, String name, List<SafeItemBean> fileList, String type, boolean checked) {
        this.folderFlag = folderFlag;
        this.name = name;
        this.fileList = fileList;
        this.type = type;
        this.checked = checked;
    }

    public List<SafeItemBean> getFileList() {
        return fileList;
    }

    public String getName() {
        return name;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFolderFlag() {
        return folderFlag;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFileList(List<SafeItemBean> fileList) {
        this.fileList = fileList;
    }

    public void setFolderFlag(boolean folderFlag) {
        this.folderFlag = folderFlag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }
}
