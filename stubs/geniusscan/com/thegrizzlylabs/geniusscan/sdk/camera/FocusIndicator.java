/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks where the camera focuses; placed in the camera layout and handed to ScanFragment.
 */
public class FocusIndicator extends View {

    public FocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
