/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * One real-time detection result: its status and the document corners found, if any.
 */
public class DocumentDetectionResult {

    public DocumentDetectionStatus status;
    public Quadrangle resultQuadrangle;
}
