/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

import android.content.Context;

import java.io.File;

/**
 * An image file kept in the app's files directory.
 */
public class Scan {

    private final String fileName;

    public Scan(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAbsolutePath(Context context) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }
}
