package campus.android.bildungscentrum.de.ocmobil.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SupportWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.SupportContactTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Support request form: subject, text, ASSL flag and attached files (content URIs picked with the
 * system file chooser), sent with SupportContactTask "send".
 */
public class SupportContactActivity extends SyncableActivity<SupportContactTask> {

    private static final int REQUEST_CODE_FILE = 4711;

    private EditText editTitle;
    private EditText editText;
    private SwitchCompat switchAssl;
    private TextView txtFiles;
    private ArrayList<String> filePaths = new ArrayList<>();
    private ProgressDialog progressDialog;

    public SupportContactActivity() {
        super(new SupportContactTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_contact);
        setTitle("Support");

        editTitle = findViewById(R.id.edit_title);
        editText = findViewById(R.id.edit_text);
        switchAssl = findViewById(R.id.switch_assl);
        txtFiles = findViewById(R.id.txt_files);
        Button btnAddFile = findViewById(R.id.btn_add_file);
        Button btnSend = findViewById(R.id.btn_send);

        if (savedInstanceState != null) {
            filePaths = savedInstanceState.getStringArrayList("filePaths");
            showFiles();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        btnAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_FILE);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                sync(SupportContactTask.TASK_SEND, true, new SupportWrapper(editTitle.getText().toString(),
                        editText.getText().toString(), switchAssl.isChecked(), filePaths));
            }
        });

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToButton(btnAddFile, null, false);
        manager.applyThemeToButton(btnSend, null, false);
        manager.applyThemeToActionBar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePaths.add(data.getData().toString());
            showFiles();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("filePaths", filePaths);
    }

    private void showFiles() {
        String text = "";
        for (String path : filePaths) {
            text += path + "\n";
        }
        txtFiles.setText(text);
    }

    @Override
    protected void onSyncResult(Serializable result, boolean newItems) {
        if (Boolean.TRUE.equals(result)) {
            Toast.makeText(this, "Anfrage wurde gesendet", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSyncFinished() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
