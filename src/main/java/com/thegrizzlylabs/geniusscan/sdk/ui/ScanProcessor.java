/*
 * Runs the imaging library over one page: it reads the page's original image file, writes the
 * processed result to its enhanced image file, and stores back the quadrangle and filter the
 * library returns.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.content.Context;

import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingException;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingParameters;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.io.IOException;

/**
 * Used to apply image post-processing according to {@link Page} attributes
 */

class ScanProcessor {

    @SuppressWarnings("unused")
    private static final String TAG = ScanProcessor.class.getSimpleName();

    /**
     * The container must be a Page, because the distortion-correction flag is read through a cast;
     * any other ScanContainer fails with a ClassCastException.
     */
    public void processPage(Context context, ScanContainer scanContainer) throws LicenseException, IOException, ProcessingException {
        String enhancedImagePath = scanContainer.getEnhancedImage().getAbsolutePath(context);
        String originalImagePath = scanContainer.getOriginalImage().getAbsolutePath(context);
        ImageType filter = scanContainer.getImageType();
        Quadrangle quadrangle = scanContainer.getQuadrangle();
        boolean applyDistortionCorrection = ((Page) scanContainer).isDistortionCorrectionEnabled();

        ProcessingParameters parameters = new ProcessingParameters(quadrangle, filter, applyDistortionCorrection);
        parameters = GeniusScanLibrary.process(originalImagePath, enhancedImagePath, parameters);

        // The quadrangle and filter returned by the library replace the container's values, so
        // later runs start from what this run used.
        scanContainer.setQuadrangle(parameters.getQuadrangle());
        scanContainer.setImageType(parameters.getImageType());
    }
}
