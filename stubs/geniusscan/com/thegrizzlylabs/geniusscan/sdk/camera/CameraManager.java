/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.camera;

import android.hardware.Camera;

import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

/**
 * Opens the device camera for ScanFragment. The camera is a device this stand-in does not rebuild:
 * opening always reports onCameraFailure.
 */
public class CameraManager {

    /**
     * Camera events, delivered to the CameraCallbackProvider that hosts the ScanFragment.
     */
    public interface Callback {
        void onCameraReady(CameraManager cameraManager, Camera camera);

        void onCameraFailure(CameraManager cameraManager);

        void onShutterTriggered(CameraManager cameraManager);

        /**
         * @param imageRotation clockwise degrees the saved image must be turned to be upright
         */
        void onPictureTaken(CameraManager cameraManager, int imageRotation, ScanContainer scanContainer);
    }

    private final Callback callback;

    public CameraManager(Callback callback) {
        this.callback = callback;
    }

    public void open() {
        callback.onCameraFailure(this);
    }
}
