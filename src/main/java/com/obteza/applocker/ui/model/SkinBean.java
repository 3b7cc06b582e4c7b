/*
 * Holds one Bitmap; the getter returns the same Bitmap object, not a copy.
 */
package com.obteza.applocker.ui.model;

import android.graphics.Bitmap;

/**
 * 皮肤数据
 */
public class SkinBean {

    public Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
