/*
 * Shows one OBK exam handed over in the starting intent, lets the user scan a multi-page PDF with
 * the Genius Scan SDK, and uploads it through the OBKTask sync. loadExam fills the views and sets
 * pdid and hint. The filepath field is the shared state that showFile turns into either the file
 * row with an upload button, or the scan button alone. Refresh and upload go through sync().
 * Results come back in onSyncResult, which reloads the exam, and onSyncFinished clears the upload
 * flag and the progress dialog. filepath, the upload flag and the dialog's visibility are kept
 * across recreation through the saved-instance bundle.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.obk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.WebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk.OBKExam;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.OBKTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;
import com.thegrizzlylabs.geniusscan.sdk.ui.GeniusScanSdkUI;
import com.thegrizzlylabs.geniusscan.sdk.ui.ScanConfiguration;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.EnumSet;

public class OBKDetailActivity extends SyncableActivity<OBKTask> {

    public OBKDetailActivity() {
        // The superclass gets its own fresh OBKTask, which the sync calls in this activity run
        // against.
        super(new OBKTask());
    }

    /**
     * Intent extra key for the Serializable OBKExam; OBKListActivity puts it, and onCreate
     * finishes the activity when it is absent.
     */
    public static final String EXTRA_EXAM = "ExtraExam";

    /**
     * One dialog serves both refresh and upload, with its message swapped before each show; it is
     * closed in onSyncFinished and onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Long human date for the exam start, and time-only for the upload deadline.
     */
    private DateFormat fmtOut = GlobalSettings.DATE_FORMAT.HUMAN_LONG;
    private DateFormat fmtOutTime = GlobalSettings.DATE_FORMAT.TIME_ONLY;
    private AppCompatTextView txtTitle, txtName, txtDate, txtDate2, txtIntro,
                            txtHint, txtFilename, txtFileExtra;
    private Button btnScan, btnRefresh, btnUpload;

    private View layoutView, layoutDelete, layoutFile;

    /**
     * Path of the scanned PDF waiting for upload; null means nothing is scanned. onActivityResult
     * sets it, and a discard or a returned exam after an upload clears it.
     */
    private String filepath;
    private File file;
    /**
     * True from the upload click until onSyncFinished, so onSyncResult can tell that a returned
     * exam follows an upload.
     */
    private boolean uploading;

    /**
     * Exam id from loadExam, sent with both the refresh and the upload sync.
     */
    private Integer pdid;
    /**
     * Exam note; tapping the hint opens it in a WebViewActivity, and the tap does nothing while it
     * is null.
     */
    private String hint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obk_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Bitte warten ...");
        // Neither back nor an outside tap closes the dialog, so it stays up until the sync ends.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnScan = (Button) findViewById(R.id.btn_scan);
        btnUpload = (Button) findViewById(R.id.btn_upload);

        layoutView = findViewById(R.id.layout_show);
        layoutDelete = findViewById(R.id.layout_delete);

        txtHint = (AppCompatTextView) findViewById(R.id.txt_hint);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        txtName = (AppCompatTextView) findViewById(R.id.txt_name);
        txtDate = (AppCompatTextView) findViewById(R.id.txt_date);
        txtDate2 = (AppCompatTextView) findViewById(R.id.txt_date2);
        txtIntro = (AppCompatTextView) findViewById(R.id.txt_intro);

        layoutFile = findViewById(R.id.layout_file);
        txtFilename = (AppCompatTextView) findViewById(R.id.txt_filenamename);
        txtFileExtra = (AppCompatTextView) findViewById(R.id.txt_file_extra);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanning();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a scan; showFile also hides this button in that case.
                if (filepath != null) {
                    progressDialog.setMessage("Dokument wird hochgeladen");
                    progressDialog.show();
                    // Set before sync so the flag is already true when onSyncResult runs.
                    uploading = true;
                    sync("uploadOBK", true,
                            new OBKTask.UploadInfo(filepath, pdid));
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("Aktualisiere");
                progressDialog.show();
                // Reloads only this exam by pdid; onSyncResult then refills the views.
                sync("singleExamOBK", true, pdid);
            }
        });

        txtHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hint != null) {
                    Intent intent = new Intent(OBKDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("content", hint);
                    intent.putExtra("isImage", false);
                    intent.putExtra("title", "Hinweistext");
                    intent.putExtra("loadviatask", false);
                    startActivity(intent);
                }
            }
        });

        ThemeManager tm = ThemeManager.getInstance();
        tm.loadCurrentTheme(this);

        tm.applyThemeToButton(btnRefresh, null, false);
        tm.applyThemeToButton(btnScan, null, false);
        tm.applyThemeToButton(btnUpload, null, false);

        tm.applyThemeToActionBar(this);
        txtHint.setTextColor(tm.getTheme().getColorMainDark());

        // Restores what onSaveInstanceState wrote, for example after a rotation. A dialog that was
        // showing is shown again, so the screen stays blocked while the sync continues.
        if (savedInstanceState != null) {
            filepath = savedInstanceState.getString("filepath");
            uploading = savedInstanceState.getBoolean("uploading", false);
            boolean pd = savedInstanceState.getBoolean("progressDialog", false);
            if (pd) progressDialog.show();
        }

        // Runs before loadExam so the file row matches a restored filepath. loadExam calls it
        // again for active exams, or hides both buttons for inactive ones.
        showFile();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                // A missing intent, missing extras or a missing exam each end the activity, since
                // the screen needs an exam.
                OBKExam obkExam = (OBKExam) args.getSerializable(EXTRA_EXAM);
                if (obkExam != null) {
                    loadExam(obkExam);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filepath", filepath);
        outState.putBoolean("uploading", uploading);
        // Records whether the dialog was open so onCreate can reopen it.
        outState.putBoolean("progressDialog", progressDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity's window.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * With a path, shows the file name and human-readable size, swaps scan for upload, opens the
     * PDF on tap and offers a confirmed discard. With null, hides the file row and shows only the
     * scan button. The listeners close over the file field, which is reassigned on each call.
     */
    private void showFile() {
        if (filepath != null) {
            file = new File(filepath);

            layoutFile.setVisibility(View.VISIBLE);
            txtFilename.setText(file.getName());
            txtFileExtra.setText(FileHelper.humanReadableByteCount(file.length()));

            btnScan.setVisibility(View.GONE);
            btnUpload.setVisibility(View.VISIBLE);

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startFile(OBKDetailActivity.this, "pdf", file);
                }
            });

            layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(OBKDetailActivity.this)
                            .setMessage("Alle bereits gescannten Seiten gehen beim Verwerfen verloren!")
                            .setPositiveButton("Scan verwerfen", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Runs only after the user confirms. Then filepath is
                                        // cleared and showFile brings the scan button back.
                                        file.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    filepath = null;
                                    showFile();
                                }
                            })
                            .setNegativeButton("Abbrechen", null)
                            .show();
                }
            });
        } else {
            layoutFile.setVisibility(View.GONE);
            btnScan.setVisibility(View.VISIBLE);
            btnUpload.setVisibility(View.GONE);
        }
    }

    /**
     * Copies exam values into the fields and views. Most views change only when the matching value
     * is non-null, so a refreshed exam that lacks a value keeps the old text. An inactive exam
     * hides scan and upload whatever filepath holds.
     */
    private void loadExam(OBKExam exam) {
        if (exam == null) return;
        pdid = exam.getPdid();

        hint = exam.getNote();

        if (!exam.isActive()) {
            btnScan.setVisibility(View.GONE);
            btnUpload.setVisibility(View.GONE);
        } else {
            showFile();
        }

        if (exam.getIntroText() != null) {
            txtIntro.setText(exam.getIntroText());
            txtIntro.setVisibility(View.VISIBLE);
        } else {
            txtIntro.setVisibility(View.GONE);
        }

        if (exam.getName() != null) {
            txtTitle.setText(exam.getName());
        }

        // Title, first and last name are joined with trailing spaces. For example, title null,
        // first name "X", last name null gives "X " with a trailing space. If all three are null
        // the name view keeps its previous text.
        String name = "";
        if (exam.getTitleDE() != null) name += exam.getTitleDE() + " ";
        if (exam.getFirstName() != null) name += exam.getFirstName() + " ";
        if (exam.getLastName() != null) name += exam.getLastName();

        if (name.length() > 0) txtName.setText(name);

        if (exam.getStart() != null) {
            // For example, a duration of 90 gives the formatted start followed by " Uhr - 90 Min".
            txtDate.setText(fmtOut.format(exam.getStart()) + " Uhr - " + exam.getDuration() + " Min");
        }

        if (exam.getUploadUntil() != null) {
            txtDate2.setText("Einreichungsschluss: " + fmtOutTime.format(exam.getUploadUntil()) + " Uhr");
        }
    }

    @Override
    protected void onSyncResult(Serializable result, boolean isPartial) {
        if (result instanceof OBKExam) {
            if (uploading) {
                // Only the path is cleared here; the PDF file on disk is left in place.
                filepath = null;
                showFile();
            }
            loadExam((OBKExam) result);
        }
    }

    @Override
    protected void onSyncFinished() {
        // Resetting the flag keeps later refresh results from clearing a new scan.
        uploading = false;
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    // ####################################################################### Scanner

    private void startScanning() {

        // The SDK is initialised on every scan; on a license error a dialog is shown and scanning
        // stops here.
        if (!initSDK()) {
            return;
        }

        ScanConfiguration configuration = new ScanConfiguration();
        // With multiPage set, the scan flow produces the single PDF read back in onActivityResult.
        configuration.multiPage = true;

        // Sets the PDF page size to the image size
        configuration.pdfPageSize = ScanConfiguration.PdfPageSize.FIT;

        // Maximum dimension of scanned image.
        configuration.pdfMaxScanDimension = 2000;

        // JPEG quality (1-100) used for PDF image compression
        configuration.jpegQuality = 90;

        // Enables actions on resulting image
        EnumSet<ScanConfiguration.Action> allowedActions =  EnumSet.of(ScanConfiguration.Action.EDIT_FILTER, ScanConfiguration.Action.ROTATE);
        configuration.postProcessingActions = allowedActions;

        // Enables flash button
        configuration.flashButtonHidden = false;
        configuration.defaultFlashMode = ScanConfiguration.FlashMode.AUTO;

        // Change primary color
        configuration.backgroundColor = 0xFFFFFFFF;
        // The scanner's colours follow the current app theme, like the buttons in onCreate.
        configuration.foregroundColor = ThemeManager.getInstance().getTheme().getColorMainDark();
        configuration.highlightColor = ThemeManager.getInstance().getTheme().getColorAccent();


        // Start flow and handle result in onActivityResult
        GeniusScanSdkUI.scanWithConfiguration(this, configuration);
    }

    private boolean initSDK() {
        // Returns true when init succeeds. On a LicenseException it returns false, so
        // startScanning stops, and shows a dialog whose OK button closes the activity.
        try {
            // Initialize the SDK with your license key
            GeniusScanSdkUI.init(this, "YOUR_GENIUS_SCAN_LICENSE_KEY");
            return true;
        } catch (LicenseException e) {
            new AlertDialog.Builder(this)
                    .setMessage("This version is not valid anymore. Please update to the latest version.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 42 with RESULT_OK and non-null data is handled; a cancelled scan
        // leaves filepath unchanged.
        if (requestCode == 42 && resultCode == RESULT_OK && data != null) {

            try {
                // Retrieve scan result and the generated PDF file
                File pdfFile = GeniusScanSdkUI.getScanResultFromActivityResult(data).pdfFile;

                // Storing the path makes showFile show the file row and upload button, and
                // onSaveInstanceState keeps it.
                filepath = pdfFile.getPath();
                Out.d("FILE URI", "FILE URI: " + filepath);
                showFile();

            } catch (Exception e) {
                // Any failure while reading the scan result is logged and shown in a dialog, and
                // filepath keeps its previous value.
                Log.e("SCAN", "Error during scan flow", e);
                new AlertDialog.Builder(this)
                        .setMessage("Ein Fehler ist aufgetreten: " + e.getMessage())
                        .show();
            }
        }
    }
}
