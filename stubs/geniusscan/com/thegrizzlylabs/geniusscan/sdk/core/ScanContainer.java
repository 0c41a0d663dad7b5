/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * A scanned page: the original camera image, the enhanced image made from it, and the filter and
 * document corners used for the enhancement.
 */
public class ScanContainer {

    private final Scan originalImage;
    private final Scan enhancedImage;
    private ImageType imageType;
    private Quadrangle quadrangle;

    public ScanContainer(Scan originalImage, Scan enhancedImage) {
        this.originalImage = originalImage;
        this.enhancedImage = enhancedImage;
    }

    public Scan getOriginalImage() {
        return originalImage;
    }

    public Scan getEnhancedImage() {
        return enhancedImage;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public Quadrangle getQuadrangle() {
        return quadrangle;
    }

    public void setQuadrangle(Quadrangle quadrangle) {
        this.quadrangle = quadrangle;
    }
}
