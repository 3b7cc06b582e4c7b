/*
 * Groups an int index, a boolean state and a String path into one object. The constructor sets all
 * three together, and the setters change them one at a time. Nothing checks the index range or
 * whether the path is null.
 */
package com.obteza.applocker.ui.model;

public class PhotoEditorCallBackBean {

    public int index;
    public boolean state;
    public String path;

    public PhotoEditorCallBackBean(int index, boolean state, String path) {
        this.index = index;
        this.state = state;
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public boolean isState() {
        return state;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
