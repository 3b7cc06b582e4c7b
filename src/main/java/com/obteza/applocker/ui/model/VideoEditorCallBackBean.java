/*
 * Pairs a boolean state with a String path. The constructor sets both together, and each setter
 * replaces one of them.
 */
package com.obteza.applocker.ui.model;

public class VideoEditorCallBackBean {

    public boolean state;
    public String path;

    public VideoEditorCallBackBean(boolean state, String path) {
        this.state = state;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isState() {
        return state;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
