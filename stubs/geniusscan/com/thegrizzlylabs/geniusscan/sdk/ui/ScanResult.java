/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import java.io.File;

/**
 * Result of a scan flow: the multi-page PDF it generated.
 */
public class ScanResult {

    public final File pdfFile;

    public ScanResult(File pdfFile) {
        this.pdfFile = pdfFile;
    }
}
