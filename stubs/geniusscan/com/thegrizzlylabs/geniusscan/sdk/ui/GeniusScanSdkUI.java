/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;

import java.io.File;

/**
 * Entry point of the scan flow. The licence check stays in force: no key is valid, so init always
 * throws LicenseException and scanWithConfiguration refuses to start a scan.
 */
public class GeniusScanSdkUI {

    private static final String TAG = GeniusScanSdkUI.class.getSimpleName();

    /**
     * Checks the licence key. This stand-in accepts none.
     */
    public static void init(Context context, String licenseKey) throws LicenseException {
        throw new LicenseException("The Genius Scan SDK licence key is not valid");
    }

    /**
     * Would start the scan flow for request code 42, ending with RESULT_OK and an Intent that
     * carries the PDF file. Scanning needs a licensed SDK, and init never succeeds here, so the
     * request is refused: nothing is started and no result comes back.
     */
    public static void scanWithConfiguration(Activity activity, ScanConfiguration configuration) {
        Log.w(TAG, "Scan refused: the Genius Scan SDK has no valid licence");
    }

    /**
     * Reads the result of a finished scan flow: the generated PDF is the File extra "pdfFile".
     */
    public static ScanResult getScanResultFromActivityResult(Intent data) {
        return new ScanResult((File) data.getSerializableExtra("pdfFile"));
    }
}
