// Stand-in for the CameraKit camera view (not served): no camera; a capture while started delivers a blank image to the listeners.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        for (CameraKitEventListener l : listeners) l.onEvent(new CameraKitEvent("CameraOpenedEvent", ""));
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void captureImage() {
        if (!started) {
            for (CameraKitEventListener l : listeners) l.onError(new CameraKitError("camera not started"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        CameraKitImage image = new CameraKitImage(out.toByteArray(), bitmap);
        for (CameraKitEventListener l : new ArrayList<>(listeners)) l.onImage(image);
    }
}
