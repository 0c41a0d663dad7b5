/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * State of real-time document detection in the camera preview.
 */
public enum DocumentDetectionStatus {
    NOT_FOUND, SEARCHING, ABOUT_TO_TRIGGER, TRIGGER
}
