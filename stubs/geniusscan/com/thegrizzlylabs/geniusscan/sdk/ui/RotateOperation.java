/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.content.Context;
import android.graphics.PointF;

import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingException;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;

import java.io.IOException;

/**
 * Rotates a page: its original file and its quadrangle turn together, then the enhanced image is
 * made again from the rotated original.
 */
class RotateOperation {

    private final Context context;

    RotateOperation(Context context) {
        this.context = context;
    }

    void rotate(Page page, RotationAngle angle) throws LicenseException, IOException, ProcessingException {
        String originalImagePath = page.getOriginalImage().getAbsolutePath(context);
        GeniusScanLibrary.rotateImage(originalImagePath, originalImagePath, angle);

        // The ordinal is the number of clockwise quarter turns. One turn moves (x, y) to (1 - y, x),
        // and the former bottom-left corner becomes the top-left one.
        Quadrangle quadrangle = page.getQuadrangle();
        for (int turn = 0; turn < angle.ordinal(); turn++) {
            PointF[] old = new PointF[4];
            for (int i = 0; i < 4; i++) {
                old[i] = new PointF(quadrangle.points[i].x, quadrangle.points[i].y);
            }
            for (int i = 0; i < 4; i++) {
                PointF from = old[(i + 3) % 4];
                quadrangle.points[i].set(1 - from.y, from.x);
            }
        }

        new ScanProcessor().processPage(context, page);
    }
}
