// Stand-in for CameraKit's event type (not served).
package com.wonderkiln.camerakit;

public class CameraKitEvent {
    private final String type;
    private final String message;

    public CameraKitEvent(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
