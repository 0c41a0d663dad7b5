/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.widget.ImageView;

/**
 * Colours of the scan screens' buttons.
 */
class ViewUtils {

    static void applyColor(ImageView imageView, int foregroundColor, int backgroundColor) {
        imageView.setColorFilter(foregroundColor);
        imageView.setBackgroundColor(backgroundColor);
    }
}
