/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Magnifier of the border detection screen; it is given the same bitmap as the image view.
 */
public class MagnifierView extends View {

    private Bitmap bitmap;

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
