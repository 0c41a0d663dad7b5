/*
 * Shows the page's original image at reduced size, detects the document frame on the full-size
 * file in the background, and lets the user adjust or reset that quadrangle before handing the
 * page back to the hosting ScanActivity. The Page and ScanConfiguration come in through the
 * arguments bundle built by newInstance. onCreateView wires the views and colours. Each onResume
 * decodes the bitmap and shares it with the image view and the magnifier; the first one starts detection.
 * Detection stores its quadrangle on the page, the view draws it, and the expand and validate
 * buttons both act on that same page; any detection error ends the scan through finishWithError.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;

public class BorderDetectionFragment extends Fragment {

    private static final String TAG = BorderDetectionFragment.class.getSimpleName();

    private Page page;
    private ScanConfiguration scanConfiguration;

    private BorderDetectionImageView borderDisplayImageView;
    private ImageView validateButton;
    private ImageView fullImageButton;
    private MagnifierView magnifierView;
    private ProgressDialog progressDialog;
    private boolean detectionStarted;

    /**
     * The keys "page" and "scanConfiguration" must match the ones read back in onCreateView; the
     * page travels as a Parcelable and the configuration as a Serializable.
     */
    public static BorderDetectionFragment newInstance(Page page, ScanConfiguration scanConfiguration) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("page", page);
        bundle.putSerializable("scanConfiguration", scanConfiguration);
        BorderDetectionFragment fragment = new BorderDetectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.border_detection_fragment, container, false);
        // Must be read before applyCustomStyle at the end of this method, which reads its colours.
        scanConfiguration = (ScanConfiguration) getArguments().getSerializable("scanConfiguration");
        borderDisplayImageView = (BorderDetectionImageView) root.findViewById(R.id.image_view);
        magnifierView = (MagnifierView) root.findViewById(R.id.magnifier_view);
        validateButton = (ImageView) root.findViewById(R.id.validate_button);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePage();
            }
        });

        fullImageButton = (ImageView) root.findViewById(R.id.expand_button);
        fullImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuadrangleToFullImage();
            }
        });

        // The image view reports to a listener built around the magnifier, which is given the same
        // bitmap in onResume.
        borderDisplayImageView.setListener(new MagnifierBorderDetectionListener(magnifierView));
        page = getArguments().getParcelable("page");
        applyCustomStyle();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Display a sub-sampled version of the original image
        String originalImagePath = page.getOriginalImage().getAbsolutePath(getActivity());
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction, so a 4000x3000 file
        // decodes to 2000x1500, a quarter of the memory; detection below still reads the full file
        // by path.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(originalImagePath, options);
        borderDisplayImageView.setImageBitmap(bitmap);
        magnifierView.setBitmap(bitmap);
        // A dialog is created only when detection first starts, before startDetection shows it in onPreExecute.
        // Detection runs once per fragment, so later resumes keep whatever quadrangle the page holds.
        if (!detectionStarted) {
            detectionStarted = true;
            progressDialog = new ProgressDialog(getActivity());
            startDetection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void startDetection() {
        ThrowingAsyncTask task = new ThrowingAsyncTask() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected void doInBackground() throws Exception {
                // Runs off the UI thread; the result is stored on the page rather than returned,
                // and onPostExecute reads it back through addQuadrangleToView.
                String imagePath = page.getOriginalImage().getAbsolutePath(getActivity());
                Quadrangle quadrangle = GeniusScanLibrary.detectFrame(imagePath);
                page.setQuadrangle(quadrangle);
            }

            @Override
            protected void onPostExecute(Exception e) {
                progressDialog.dismiss();
                // Nothing is left to update once the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                // On failure the scan ends through the activity and no quadrangle is drawn.
                if (e != null) {
                    getScanActivity().finishWithError(e);
                    return;
                }
                addQuadrangleToView();
            }
        };
        task.execute();
    }

    void addQuadrangleToView() {
        Quadrangle quadrangle = page.getQuadrangle();
        borderDisplayImageView.setQuad(quadrangle);
        // Forces a redraw so the new corners appear at once.
        borderDisplayImageView.invalidate();
    }

    public void setQuadrangleToFullImage() {
        // Resets the page's quadrangle in place and only asks for a redraw; nothing reaches the
        // activity until the validate button is pressed.
        page.getQuadrangle().setToFullImage();
        borderDisplayImageView.invalidate();
    }

    private void validatePage() {
        // Passes the page, with the quadrangle as the user left it, on to the next step.
        getScanActivity().onBorderDetectionFragmentFinished(page);
    }

    private void applyCustomStyle() {
        borderDisplayImageView.setOverlayColor(scanConfiguration.highlightColor);
        ViewUtils.applyColor(validateButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
        ViewUtils.applyColor(fullImageButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
    }

    private ScanActivity getScanActivity() {
        // The cast requires the host to be a ScanActivity; any other host throws
        // ClassCastException.
        return (ScanActivity) getActivity();
    }
}
