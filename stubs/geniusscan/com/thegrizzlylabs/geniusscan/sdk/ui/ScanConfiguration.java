/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Options of a scan flow; travels to the scan fragments in their argument bundles.
 */
public class ScanConfiguration implements Serializable {

    /**
     * Size of the PDF pages; FIT makes each page the size of its image.
     */
    public enum PdfPageSize {
        FIT
    }

    /**
     * Actions offered on the post-processing screen.
     */
    public enum Action {
        EDIT_FILTER, ROTATE, CORRECT_DISTORTION
    }

    /**
     * Camera flash mode, with the mode number the ScanFragment uses and the icon of the flash button.
     */
    public enum FlashMode {
        AUTO(0, R.drawable.ic_flash_auto_white_24dp);

        public final int internalFlashMode;
        public final int iconResId;

        FlashMode(int internalFlashMode, int iconResId) {
            this.internalFlashMode = internalFlashMode;
            this.iconResId = iconResId;
        }

        public static FlashMode fromInternalFlashMode(int internalFlashMode) {
            for (FlashMode flashMode : values()) {
                if (flashMode.internalFlashMode == internalFlashMode) {
                    return flashMode;
                }
            }
            throw new IllegalArgumentException("Unknown flash mode " + internalFlashMode);
        }
    }

    /**
     * Filter applied to a new page before the user picks one.
     */
    public enum Filter {
        NONE(ImageType.NONE), BLACK_WHITE(ImageType.BLACK_WHITE), COLOR(ImageType.COLOR), PHOTO(ImageType.PHOTO);

        private final ImageType imageType;

        Filter(ImageType imageType) {
            this.imageType = imageType;
        }

        public ImageType toImageType() {
            return imageType;
        }
    }

    public boolean multiPage;
    public PdfPageSize pdfPageSize = PdfPageSize.FIT;
    public int pdfMaxScanDimension;
    /** JPEG quality (1-100) of the images in the PDF. */
    public int jpegQuality;
    public EnumSet<Action> postProcessingActions = EnumSet.allOf(Action.class);
    public boolean flashButtonHidden;
    public FlashMode defaultFlashMode = FlashMode.AUTO;
    public int backgroundColor;
    public int foregroundColor;
    public int highlightColor;
    /** Null leaves the filter unset. */
    public Filter defaultFilter;
}
