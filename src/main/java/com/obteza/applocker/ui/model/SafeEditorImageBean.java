/*
 * Holds an image url and a check flag that starts false.
 */
package com.obteza.applocker.ui.model;

public class SafeEditorImageBean {

    public String url;
    public boolean isCheck;

    public SafeEditorImageBean(String url) {
        this.url = url;
    }
}
