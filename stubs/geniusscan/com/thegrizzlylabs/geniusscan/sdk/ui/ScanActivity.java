/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;

/**
 * Hosts the scan flow for the ScanConfiguration in the Intent extra "scanConfiguration": camera,
 * then border detection, then post-processing of the page. Every failure ends the flow with
 * RESULT_CANCELED. The PDF that would follow needs the licensed library, which refuses here.
 */
public class ScanActivity extends FragmentActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    private ScanConfiguration scanConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanConfiguration = (ScanConfiguration) getIntent().getSerializableExtra("scanConfiguration");
        if (savedInstanceState == null) {
            show(CameraFragment.newInstance(scanConfiguration));
        }
    }

    public void onCameraFragmentFinished(Page page) {
        show(BorderDetectionFragment.newInstance(page, scanConfiguration));
    }

    public void onBorderDetectionFragmentFinished(Page page) {
        show(PostProcessingFragment.newInstance(page, scanConfiguration));
    }

    public void onPostProcessingFragmentFinished(Page page) {
        finishWithError(new LicenseException("PDF generation needs a valid Genius Scan SDK licence"));
    }

    public void finishWithError(Exception exception) {
        Log.e(TAG, "Scan flow failed", exception);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
