/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

import android.graphics.PointF;

/**
 * The four corners of a document in an image, in coordinates relative to the image size (0..1),
 * clockwise from the top left.
 */
public class Quadrangle {

    public final PointF[] points = {new PointF(), new PointF(), new PointF(), new PointF()};

    /**
     * Puts the corners on the image corners, so the whole image is kept.
     */
    public void setToFullImage() {
        points[0].set(0, 0);
        points[1].set(1, 0);
        points[2].set(1, 1);
        points[3].set(0, 1);
    }
}
