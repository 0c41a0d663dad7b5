/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.camera;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.geniusscan.sdk.camera.realtime.BorderDetector;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

/**
 * Camera preview with real-time border detection, placed in a layout as a child fragment. Its
 * camera events go to the parent fragment (or else the activity), which must implement
 * CameraCallbackProvider. The camera is not rebuilt in this stand-in: initializeCamera reports
 * onCameraFailure, so no preview frame or picture ever arrives.
 */
public class ScanFragment extends Fragment {

    /**
     * Implemented by the host that receives the camera events.
     */
    public interface CameraCallbackProvider {
        CameraManager.Callback getCameraManagerCallback();
    }

    private int overlayColor;
    private boolean previewAspectFill;
    private boolean realTimeDetectionEnabled;
    private FocusIndicator focusIndicator;
    private boolean autoTriggerAnimationEnabled;
    private BorderDetector.BorderDetectorListener borderDetectorListener;
    private boolean previewEnabled = true;
    private int flashMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preview area stays black: there is no camera picture to show.
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    public void initializeCamera() {
        CameraCallbackProvider provider = getParentFragment() instanceof CameraCallbackProvider
                ? (CameraCallbackProvider) getParentFragment()
                : (CameraCallbackProvider) getActivity();
        new CameraManager(provider.getCameraManagerCallback()).open();
    }

    /**
     * Would capture into the container's original image; without a camera nothing is captured.
     */
    public void takePicture(ScanContainer scanContainer) {
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void setPreviewAspectFill(boolean previewAspectFill) {
        this.previewAspectFill = previewAspectFill;
    }

    public void setRealTimeDetectionEnabled(boolean realTimeDetectionEnabled) {
        this.realTimeDetectionEnabled = realTimeDetectionEnabled;
    }

    public boolean isRealTimeBorderDetectionEnabled() {
        return realTimeDetectionEnabled;
    }

    public void setFocusIndicator(FocusIndicator focusIndicator) {
        this.focusIndicator = focusIndicator;
    }

    public void setAutoTriggerAnimationEnabled(boolean autoTriggerAnimationEnabled) {
        this.autoTriggerAnimationEnabled = autoTriggerAnimationEnabled;
    }

    public void setBorderDetectorListener(BorderDetector.BorderDetectorListener borderDetectorListener) {
        this.borderDetectorListener = borderDetectorListener;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Switches to the next flash mode the camera supports and returns it. Without a camera no other
     * mode is known, so the current one is kept.
     */
    public int toggleFlashMode() {
        return flashMode;
    }
}
