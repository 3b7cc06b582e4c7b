// Stand-in for CameraKit's captured image (not served).
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class CameraKitImage extends CameraKitEvent {
    private final byte[] jpeg;
    private final Bitmap bitmap;

    public CameraKitImage(byte[] jpeg, Bitmap bitmap) {
        super("CameraKitImage", "");
        this.jpeg = jpeg;
        this.bitmap = bitmap;
    }

    public byte[] getJpeg() {
        return jpeg;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
