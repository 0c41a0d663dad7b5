/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * The licensed image-processing core. The stand-in has no valid licence, so every call refuses
 * with a LicenseException; no processing is done.
 */
public class GeniusScanLibrary {

    private static final String NO_LICENSE = "The Genius Scan SDK has no valid licence";

    /**
     * Enhances the image at inPath into outPath (perspective correction, filter).
     */
    public static ProcessingParameters process(String inPath, String outPath, ProcessingParameters parameters) throws LicenseException {
        throw new LicenseException(NO_LICENSE);
    }

    /**
     * Detects the document corners in the image at imagePath.
     */
    public static Quadrangle detectFrame(String imagePath) throws LicenseException {
        throw new LicenseException(NO_LICENSE);
    }

    /**
     * Rotates the image at inPath into outPath (which may be the same file).
     */
    public static void rotateImage(String inPath, String outPath, RotationAngle angle) throws LicenseException {
        throw new LicenseException(NO_LICENSE);
    }
}
