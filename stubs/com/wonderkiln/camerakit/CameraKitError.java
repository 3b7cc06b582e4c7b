// Stand-in for CameraKit's error event (not served).
package com.wonderkiln.camerakit;

public class CameraKitError extends CameraKitEvent {
    public CameraKitError(String message) {
        super("CameraKitError", message);
    }
}
