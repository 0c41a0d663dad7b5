/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.camera.realtime;

import com.thegrizzlylabs.geniusscan.sdk.core.DocumentDetectionResult;

/**
 * Real-time document detection on camera preview frames.
 */
public class BorderDetector {

    /**
     * Receives one result per analysed frame, or the failure that stopped detection.
     */
    public interface BorderDetectorListener {
        void onBorderDetectionResult(DocumentDetectionResult result);

        void onBorderDetectionFailure(Exception cause);
    }
}
