/*
 * Scans for a QR or Aztec code with the back camera and hands the first decoded value to
 * CheckInWebViewActivity. CameraX binds a preview, an image analysis stage and an image capture to
 * this activity's lifecycle. Analysis frames run on a single-thread executor and go to an ML Kit
 * barcode scanner. The camera is bound in onCreate or after the permission is granted, unbound in
 * onPause and bound again in onResume. The scanFinished flag lets only one check-in screen open,
 * and onDestroy releases the executor and the scanner.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.qrcodescanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeCheckInActivity extends AppCompatActivity {

    /**
     * Intent extra key for the decoded value; CheckInWebViewActivity reads it through the same
     * constant.
     */
    public static final String EXTRA_DATA = "dataQRCode";
    /**
     * Compared in onRequestPermissionsResult to recognise the answer to the camera permission
     * request.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    private SurfaceHolder holder;
    private CameraDevice camera;
    private CameraCaptureSession activeSession;
    private CameraCaptureSession.CaptureCallback captureCallback;
    private ProcessCameraProvider cameraProvider;
    private CaptureRequest.Builder builderPreview;
    private Handler cameraHandler;
    private ImageReader imgReader;
    private SurfaceView surfaceView;
    private Size size;
    private String cameraId;
    private CameraManager manager;
    private PreviewView mPreviewView;

    /**
     * Set by the first decoded code so later frames, or further codes in the same frame, open no
     * more screens; it is not reset because the activity finishes right after.
     */
    private boolean scanFinished = false;

    private boolean isImageClosed = true;

    /**
     * A single thread handles analysis frames one at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * volatile because the scanner is created on the analysis thread and closed on the main thread
     * in onDestroy.
     */
    private volatile BarcodeScanner barcodeScanner;


    public QRCodeCheckInActivity() {
        captureCallback = null;
        cameraHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_code_check_in);

        findViewById(R.id.surfaceView);
        ThemeManager.getInstance().applyThemeToActionBar(this);
        mPreviewView = findViewById(R.id.surfaceView);

        // Without the permission, starting the camera waits for onRequestPermissionsResult.
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission can be withdrawn while the activity is in the background, so it is
        // checked again on each resume.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS);
        } else {
            // While the provider is still null, as on a resume before the first future has
            // completed, nothing happens here and the pending startCamera does the binding.
            if (cameraProvider != null) {
                // Unbinding first releases the use cases bound earlier, so they are not bound
                // twice.
                cameraProvider.unbindAll();
                startCamera();
            }
        }
    }

    private void stopCamera() {
        if (cameraProvider != null) {
            // Unbinding stops preview and analysis, so no more frames reach the analyzer; the
            // provider is kept for onResume.
            cameraProvider.unbindAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new frames but lets a frame already queued finish.
        executor.shutdown();
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
    }

    private void startCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor, so the
        // field is set and binding happens on the UI thread. Failures are only logged, leaving the
        // screen without a camera.
        ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                    bindPreview(cameraProvider);

                } catch (ExecutionException | InterruptedException e) {
                    Out.d("ERROR", e.getMessage());
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private boolean allPermissionsGranted() {
        // Returns false at the first missing permission; with the single CAMERA entry this is a
        // camera check.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        try {
            // If no back camera exists a dialog is shown, but the code carries on, and a failing
            // bind below shows a second dialog.
            if (!cameraProvider.hasCamera(cameraSelector)) {
                showCheckoutDialog("Ihr Gerät unterstützt das Scannen von QR-Codes nicht. Bitte nutzen Sie ein Gerät mit einer Kamera.");
            }
        } catch (CameraInfoUnavailableException e) {
            showCheckoutDialog("Ihr Gerät unterstützt das Scannen von QR-Codes nicht. Bitte nutzen Sie ein Gerät mit einer Kamera.");
            e.printStackTrace();
        }

        if (cameraSelector != null) {
            // configure to use the back camera

            ImageAnalysis imageAnalysis =
                    new ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();

            imageAnalysis.setAnalyzer(executor, new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    // CameraX delivers no new frame until the current ImageProxy is closed, which
                    // is why both the success and the failure listener close it.
                    if (imageProxy.getImage() != null) {
                        // The rotation is passed so that codes are read whatever the device
                        // orientation.
                        InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());

                        // The scanner client is made on the first frame and reused for every later one.
                        if (barcodeScanner == null) {
                            barcodeScanner = BarcodeScanning.getClient(
                                    new BarcodeScannerOptions.Builder()
                                            .setBarcodeFormats(Barcode.FORMAT_QR_CODE,
                                                    Barcode.FORMAT_AZTEC)
                                            .build());
                        }
                        BarcodeScanner scanner = barcodeScanner;

                        Task<List<Barcode>> task = scanner.process(image)
                                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                    @Override
                                    public void onSuccess(@NonNull List<Barcode> barcodes) {
                                        // An empty list only closes the frame and waits for the
                                        // next one; for each code found the camera is stopped and
                                        // openWebView called, where scanFinished lets only the
                                        // first one through.
                                        for (Barcode barcode : barcodes) {
                                            stopCamera();
                                            openWebView(barcode.getRawValue());
                                        }
                                        imageProxy.close();
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        e.printStackTrace();
                                        Out.d("FAILURE", String.valueOf(e.getCause()));
                                        imageProxy.close();
                                    }
                                });

                    }


                }
            });

            // The target rotation is the display rotation at bind time.
            ImageCapture imageCapture =
                    new ImageCapture.Builder()
                            .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                            .build();

            preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
            try {

                // Any exception from binding, for example an unsupported combination of use cases,
                // ends in an error dialog instead of a crash.
                cameraProvider.bindToLifecycle((LifecycleOwner) this, cameraSelector, preview, imageAnalysis, imageCapture);
            } catch (Exception exc) {
                showCheckoutDialog("Die Kamera konnte nicht gestartet werden.");
            }
        } else {
            showCheckoutDialog("Ihr Gerät unterstützt das Scannen von QR-Codes nicht. Bitte nutzen Sie ein Gerät mit einer Kamera.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read because one permission is requested: granted starts the
        // camera, denied closes the activity, and an empty array, as on a cancelled request, does
        // nothing.
        if (requestCode == REQUEST_CODE_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }else if(requestCode == REQUEST_CODE_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED){
            finish();
        }

    }

    /**
     * Uses the camera2 CameraManager in manager to return the output sizes of the first
     * back-facing camera and store its id in cameraId; returns null when no such camera or stream
     * map exists.
     */
    private Size[] findCameraFacingBack() {
        Size[] sizes = null;
        try {
            boolean found = false;
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Out.d("MainActivity",id + ": " + characteristics.toString());
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // only the first back-facing camera is taken
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && !found){
                    cameraId = id;
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null){
                        sizes = map.getOutputSizes(SurfaceHolder.class);
                    }
                    found = true;
                }
            }
        } catch (CameraAccessException e) {
            // On an access error a dialog is shown and the method returns the sizes found so far,
            // which may be null.
            showCheckoutDialog("Leider wurde keine Kamera erkannt");
            Out.e("MainActivity", "findCamerFacingBack " + e);
        }
        return sizes;
    }

    private void openWebView(String dataQRCode) {
        // Finishing after the start means that going back from the check-in screen skips the
        // scanner.
        if (!scanFinished) {
            scanFinished = true;
            Intent intent = new Intent(this, CheckInWebViewActivity.class);
            intent.putExtra(EXTRA_DATA, dataQRCode);
            startActivity(intent);
            finish();
        }
    }

    private void showCheckoutDialog(final String aDescription) {
        // The OK button only closes the dialog; the activity stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Fehler")
                .setMessage(aDescription)
                .setPositiveButton("OK", null)
                .show();
    }

}
