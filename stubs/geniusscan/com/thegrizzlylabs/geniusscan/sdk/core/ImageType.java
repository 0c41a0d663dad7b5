/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * Enhancement filter applied to a scan.
 */
public enum ImageType {
    NONE, BLACK_WHITE, COLOR, PHOTO
}
