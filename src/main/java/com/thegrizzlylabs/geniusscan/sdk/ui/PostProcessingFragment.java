/*
 * Shows a captured page and lets the user rotate it, pick an enhancement filter, toggle distortion
 * correction and confirm it, re-running processing after each change. The page and scan
 * configuration travel in the fragment arguments and are read back in onCreateView, which also
 * wires the buttons and hides those whose actions the configuration does not list. Each change
 * mutates the shared page and starts a PostProcessingTask, which shows the shared progress dialog
 * while image files are rewritten in the background. When the task ends it dismisses the dialog
 * and either shows the enhanced image or reports the error to the hosting ScanActivity. Confirming
 * hands the page to that activity.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;

public class PostProcessingFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = PostProcessingFragment.class.getSimpleName();

    private ImageView imageView;
    private ImageView rotationButton;
    private ImageView editFilterButton;
    private ImageView distortionCorrectionButton;
    private ImageView validateButton;

    /**
     * The page is mutated in place by every action and is what validatePage finally passes on.
     */
    private Page page;
    private ScanConfiguration scanConfiguration;
    /**
     * The click handlers call show() on this dialog directly, so they rely on onResume having
     * created it first.
     */
    private ProgressDialog progressDialog;

    /**
     * The argument keys must match those read in onCreateView, so renaming one side breaks the
     * other.
     */
    public static PostProcessingFragment newInstance(Page page, ScanConfiguration scanConfiguration) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("page", page);
        arguments.putSerializable("scanConfiguration", scanConfiguration);

        PostProcessingFragment fragment = new PostProcessingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = getArguments().getParcelable("page");
        scanConfiguration = (ScanConfiguration) getArguments().getSerializable("scanConfiguration");

        View fragment = inflater.inflate(R.layout.post_processing_fragment, container, false);

        imageView = (ImageView) fragment.findViewById(R.id.image_view);

        rotationButton = (ImageView) fragment.findViewById(R.id.rotate_left_button);
        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateLeft();
            }
        });

        editFilterButton = (ImageView) fragment.findViewById(R.id.edit_filter_button);
        editFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEnhancement();
            }
        });

        distortionCorrectionButton = (ImageView) fragment.findViewById(R.id.distortion_correction_button);
        distortionCorrectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDistortionCorrection();
            }
        });

        validateButton = (ImageView) fragment.findViewById(R.id.validate_button);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validatePage();
            }
        });

        initializeButtons();
        applyCustomStyle();

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDistortionCorrectionButton();
        displayScan(page.getOriginalImage());
        // A new dialog is created on every resume and is shown while processing runs; any earlier
        // one is dismissed first.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        enhance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The validate button is not handled here, so it keeps the visibility set by the layout.
     */
    private void initializeButtons() {
        rotationButton.setVisibility(scanConfiguration.postProcessingActions.contains(ScanConfiguration.Action.ROTATE)
                ? View.VISIBLE : View.GONE);
        editFilterButton.setVisibility(scanConfiguration.postProcessingActions.contains(ScanConfiguration.Action.EDIT_FILTER)
                ? View.VISIBLE : View.GONE);
        distortionCorrectionButton.setVisibility(scanConfiguration.postProcessingActions.contains(ScanConfiguration.Action.CORRECT_DISTORTION)
                ? View.VISIBLE : View.GONE);
    }

    private void updateDistortionCorrectionButton() {
        // Called on resume and right after each toggle, so the icon tracks the page flag before
        // processing finishes.
        int drawableId = page.isDistortionCorrectionEnabled() ? R.drawable.ic_grid_on_white_24dp : R.drawable.ic_grid_off_white_24dp;
        distortionCorrectionButton.setImageResource(drawableId);
    }


    /**
     * Only the rotation runs here, with no call to enhance; on success the enhanced image is shown
     * again.
     */
    private void rotate(final RotationAngle angle) {
        (new PostProcessingTask() {
            @Override
            void doInBackground() throws Exception {
                (new RotateOperation(getActivity())).rotate(page, angle);
            }
        }).execute();
    }

    private void enhance() {
        // A filter already on the page, such as one picked from the dialog, is kept; the
        // configured default applies only when the page has none.
        if (page.getImageType() == null && scanConfiguration.defaultFilter != null) {
            page.setImageType(scanConfiguration.defaultFilter.toImageType());
        }

        (new PostProcessingTask() {
            @Override
            void doInBackground() throws Exception {
                (new ScanProcessor()).processPage(getActivity(), page);
            }
        }).execute();
    }


    private void displayEnhancedScan() {
        displayScan(page.getEnhancedImage());
    }

    private void displayScan(Scan scan) {

        // Decode at half resolution
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With a sample size of 2, each dimension is halved, so a 4000x3000 image decodes as
        // 2000x1500, a quarter of the pixels.
        options.inSampleSize = 2;

        // The scan's file path is resolved against the current activity, so this needs the
        // fragment to be attached.
        Bitmap bitmap = BitmapFactory.decodeFile(scan.getAbsolutePath(getActivity()), options);
        imageView.setImageBitmap(bitmap);
        imageView.invalidate();
    }

    private void changeEnhancement() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.enhancement_dialog_title)
                .setItems(new CharSequence[]{
                        getString(R.string.image_type_none),
                        getString(R.string.image_type_black_white),
                        getString(R.string.image_type_color),
                        getString(R.string.image_type_photo)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This array must stay in the same order as the dialog labels; tapping the
                        // third item (i = 2) selects COLOR.
                        ImageType[] imageTypes = {ImageType.NONE, ImageType.BLACK_WHITE, ImageType.COLOR, ImageType.PHOTO};
                        ImageType imageType = imageTypes[i];

                        page.setImageType(imageType);
                        progressDialog.show();
                        enhance();

                    }
                }).show();
    }

    private void toggleDistortionCorrection() {
        // The icon is updated before processing starts, so it reflects the new flag while the
        // dialog is showing.
        page.setDistortionCorrectionEnabled(!page.isDistortionCorrectionEnabled());
        updateDistortionCorrectionButton();
        progressDialog.show();
        enhance();
    }

    private void rotateLeft() {
        rotate(RotationAngle.ROTATION_90_CCW);
    }

    private void rotateRight() {
        rotate(RotationAngle.ROTATION_90_CW);
    }

    private void validatePage() {
        getScanActivity().onPostProcessingFragmentFinished(page);
    }

    private void applyCustomStyle() {
        ViewUtils.applyColor(rotationButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
        ViewUtils.applyColor(editFilterButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
        ViewUtils.applyColor(distortionCorrectionButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
        ViewUtils.applyColor(validateButton, scanConfiguration.foregroundColor, scanConfiguration.backgroundColor);
    }

    private ScanActivity getScanActivity() {
        return (ScanActivity) this.getActivity();
    }

    /**
     * Subclasses supply only the background work; the dialog handling and the result handling are
     * shared here.
     */
    private abstract class PostProcessingTask extends ThrowingAsyncTask {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        void onPostExecute(Exception exception) {
            progressDialog.dismiss();

            // If the fragment was detached while the task ran, getActivity() is null, so the
            // activity cast and the image decode are skipped.
            if (getActivity() == null) {
                return;
            }

            if (exception != null) {
                getScanActivity().finishWithError(exception);
            } else {
                displayEnhancedScan();
            }
        }
    }
}
