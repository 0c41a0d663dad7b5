/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * What GeniusScanLibrary.process applies to an image: the document corners, the filter and
 * whether the perspective is corrected.
 */
public class ProcessingParameters {

    private final Quadrangle quadrangle;
    private final ImageType imageType;
    private final boolean distortionCorrection;

    public ProcessingParameters(Quadrangle quadrangle, ImageType imageType, boolean distortionCorrection) {
        this.quadrangle = quadrangle;
        this.imageType = imageType;
        this.distortionCorrection = distortionCorrection;
    }

    public Quadrangle getQuadrangle() {
        return quadrangle;
    }

    public ImageType getImageType() {
        return imageType;
    }
}
