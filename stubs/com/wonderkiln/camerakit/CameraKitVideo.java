// Stand-in for CameraKit's video event (not served; no video is ever recorded).
package com.wonderkiln.camerakit;

public class CameraKitVideo extends CameraKitEvent {
    public CameraKitVideo() {
        super("CameraKitVideo", "");
    }
}
