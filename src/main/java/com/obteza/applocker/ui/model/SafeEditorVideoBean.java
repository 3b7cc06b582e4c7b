/*
 * Holds a video url and a check flag that starts false.
 */
package com.obteza.applocker.ui.model;

public class SafeEditorVideoBean {

    public String url;
    public boolean isCheck;

    public SafeEditorVideoBean(String url) {
        this.url = url;
    }
}
