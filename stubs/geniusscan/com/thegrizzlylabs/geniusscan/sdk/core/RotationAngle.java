/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * Rotation applied to an image file.
 */
public enum RotationAngle {
    ROTATION_0, ROTATION_90_CW, ROTATION_180, ROTATION_90_CCW;

    /**
     * Maps a clockwise rotation in degrees (any multiple of 90, also negative) to its angle.
     */
    public static RotationAngle fromDegrees(int degrees) {
        return values()[Math.floorMod(degrees / 90, 4)];
    }
}
