/*
 * Hosts the camera preview through a child ScanFragment and captures one page, either on a shutter
 * tap or when real-time border detection reports TRIGGER, then hands that page to the
 * ScanActivity. onCreateView configures the ScanFragment, creates the empty Page that capture
 * fills, and asks for camera permission if it is missing. onResume opens the camera only when
 * permission is known to be granted, then sets up the flash. Detection results drive both
 * auto-capture and the guidance text. Once the picture is taken, a background task rotates the
 * saved original by the reported angle before the activity receives the page. Failures in
 * detection or rotation end the scan through finishWithError.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.thegrizzlylabs.geniusscan.sdk.camera.CameraManager;
import com.thegrizzlylabs.geniusscan.sdk.camera.FocusIndicator;
import com.thegrizzlylabs.geniusscan.sdk.camera.ScanFragment;
import com.thegrizzlylabs.geniusscan.sdk.camera.realtime.BorderDetector;
import com.thegrizzlylabs.geniusscan.sdk.core.DocumentDetectionResult;
import com.thegrizzlylabs.geniusscan.sdk.core.DocumentDetectionStatus;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

public class CameraFragment extends Fragment implements ScanFragment.CameraCallbackProvider {

    /**
     * Any value works, as long as the request and onRequestPermissionsResult use the same one.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = CameraFragment.class.getSimpleName();

    private Page page;
    private ScanConfiguration scanConfiguration;
    private ScanFragment scanFragment;

    private ShutterButton captureButton;
    private ImageButton flashButton;
    private TextView userGuidanceTextView;

    /**
     * Stays null on devices without a flash; otherwise it mirrors the mode the ScanFragment
     * reports.
     */
    private ScanConfiguration.FlashMode flashMode;
    private boolean cameraPermissionGranted = false;

    public static CameraFragment newInstance(ScanConfiguration scanConfiguration) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("scanConfiguration", scanConfiguration);
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.camera_fragment, container, false);
        scanConfiguration = (ScanConfiguration) getArguments().getSerializable("scanConfiguration");

        captureButton = (ShutterButton) root.findViewById(R.id.capture_button);

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        flashButton = (ImageButton) root.findViewById(R.id.flash_button);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        userGuidanceTextView = (TextView) root.findViewById(R.id.user_guidance);
        FocusIndicator focusIndicator = (FocusIndicator) root.findViewById(R.id.focus_indicator);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The ScanFragment comes from the inflated layout, so it is looked up in the child manager
        // after inflation rather than created here.
        scanFragment = (ScanFragment) childFragmentManager.findFragmentById(R.id.scan_fragment);
        scanFragment.setOverlayColor(scanConfiguration.highlightColor);
        scanFragment.setPreviewAspectFill(false);
        scanFragment.setRealTimeDetectionEnabled(true);
        scanFragment.setFocusIndicator(focusIndicator);
        scanFragment.setAutoTriggerAnimationEnabled(true);
        scanFragment.setBorderDetectorListener(new BorderDetector.BorderDetectorListener() {
            @Override
            public void onBorderDetectionResult(DocumentDetectionResult result) {
                // A TRIGGER result captures straight away; the guidance text is still updated for
                // that same result.
                if (result.status == DocumentDetectionStatus.TRIGGER) {
                    takePicture();
                }
                updateUserGuidance(result);
            }

            @Override
            public void onBorderDetectionFailure(Exception cause) {
                getScanActivity().finishWithError(cause);
                // Stops the preview after the failure is reported, so no further frames are
                // analysed.
                scanFragment.setPreviewEnabled(false);
            }
        });

        // There is one Page per fragment instance: takePicture fills it, rotation rewrites its
        // file, and the same object goes to the activity.
        page = new Page();

        // Without permission the camera is not opened here; the flag is set by
        // onRequestPermissionsResult, and the resume that follows the permission dialog then opens
        // the camera.
        cameraPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!cameraPermissionGranted) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }

        applyCustomStyle();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraPermissionGranted) {
            scanFragment.initializeCamera();
        }
        initializeFlash();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only CAMERA is requested; a cancelled request
        // gives an empty array and leaves the flag false.
        cameraPermissionGranted = requestCode == PERMISSION_REQUEST_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    private void takePicture() {
        scanFragment.takePicture(page);
        // Keeps the shutter's search animation in step with whether real-time detection is on.
        updateCaptureButtonAnimation();
    }

    private void updateUserGuidance(DocumentDetectionResult result) {
        int messageResId = getUserGuidanceResId(result);
        // 0 means "no message"; INVISIBLE hides the text but keeps its space in the layout.
        if (messageResId == 0) {
            userGuidanceTextView.setVisibility(View.INVISIBLE);
        } else {
            userGuidanceTextView.setVisibility(View.VISIBLE);
            userGuidanceTextView.setText(messageResId);
        }
    }

    private int getUserGuidanceResId(DocumentDetectionResult result) {
        // NOT_FOUND or a null quadrangle shows "searching"; SEARCHING or ABOUT_TO_TRIGGER with a
        // quadrangle shows "found"; any other status with a quadrangle, such as TRIGGER, returns 0
        // and hides the text.
        if (result.status != DocumentDetectionStatus.NOT_FOUND && result.resultQuadrangle != null) {
            if (result.status == DocumentDetectionStatus.SEARCHING
                    || result.status == DocumentDetectionStatus.ABOUT_TO_TRIGGER) {
                return R.string.detection_status_found;
            } else {
                return 0;
            }
        } else {
            return R.string.detection_status_searching;
        }
    }

    private void updateCaptureButtonAnimation() {
        captureButton.setSearchAnimationEnabled(scanFragment.isRealTimeBorderDetectionEnabled());
    }

    private void initializeFlash() {
        boolean hasFlashFeature = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // A hidden button still lets the configured default mode be applied whenever the device
        // has a flash.
        boolean showFlashButton = hasFlashFeature && !scanConfiguration.flashButtonHidden;
        flashButton.setVisibility(showFlashButton ? View.VISIBLE : View.GONE);
        // Without a flash feature, flashMode stays null and the ScanFragment's flash mode is left
        // alone.
        if (hasFlashFeature) {
            flashMode = scanConfiguration.defaultFlashMode;
            updateFlashButton();
            scanFragment.setFlashMode(flashMode.internalFlashMode);
        }
    }

    private void toggleFlash() {
        // The ScanFragment picks the next mode; this fragment only maps the returned int back to a
        // FlashMode to choose the icon.
        int flashModeInt = scanFragment.toggleFlashMode();
        this.flashMode = ScanConfiguration.FlashMode.fromInternalFlashMode(flashModeInt);
        updateFlashButton();
    }

    private void updateFlashButton() {
        flashButton.setImageResource(flashMode.iconResId);
    }

    @Override
    public CameraManager.Callback getCameraManagerCallback() {
        // Each call returns a new callback; only onCameraReady and onPictureTaken act.
        return new CameraManager.Callback() {
            @Override
            public void onCameraReady(CameraManager cameraManager, Camera camera) {
                updateCaptureButtonAnimation();
            }

            @Override
            public void onCameraFailure(CameraManager cameraManager) {

            }

            @Override
            public void onShutterTriggered(CameraManager cameraManager) {

            }

            @Override
            public void onPictureTaken(CameraManager cameraManager, int imageRotation, ScanContainer scanContainer) {
                // The rotation arrives in degrees and is turned into a RotationAngle before the
                // background work starts.
                rotatePageAndFinish(RotationAngle.fromDegrees(imageRotation));
            }
        };
    }

    private void rotatePageAndFinish(final RotationAngle rotationAngle) {
        // A new dialog is made for each capture and captured by the task below.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        ThrowingAsyncTask task = new ThrowingAsyncTask() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            void doInBackground() throws Exception {
                // ROTATION_0 skips the file work; any other angle rewrites the original in place,
                // using the same path as input and output.
                if (rotationAngle != RotationAngle.ROTATION_0) {
                    String originalImagePath = page.getOriginalImage().getAbsolutePath(getActivity());
                    GeniusScanLibrary.rotateImage(originalImagePath, originalImagePath, rotationAngle);
                }
            }

            @Override
            void onPostExecute(Exception exception) {
                progressDialog.dismiss();
                if (exception != null) {
                    getScanActivity().finishWithError(exception);
                } else {
                    // The activity receives the page only after any rotation has succeeded.
                    getScanActivity().onCameraFragmentFinished(page);
                }
            }
        };

        task.execute();
    }

    private void applyCustomStyle() {
        // The arc and the inner circle both take the foreground colour.
        captureButton.setButtonArcColor(scanConfiguration.foregroundColor);
        captureButton.setInnerCircleColor(scanConfiguration.foregroundColor);
        ViewUtils.applyColor(flashButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
    }

    private ScanActivity getScanActivity() {
        return (ScanActivity) getActivity();
    }
}
