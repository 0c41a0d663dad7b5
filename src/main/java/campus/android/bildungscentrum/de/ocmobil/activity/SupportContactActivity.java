package campus.android.bildungscentrum.de.ocmobil.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SupportWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.SupportContactTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.SupportTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Support request form: subject, text, ASSL flag and attached files (content URIs picked with the
 * system file chooser), sent with SupportContactTask "send". Above the form, the support contacts
 * loaded with SupportTask "get" (raw JSON: a list of objects with "name", "phone" and "mail").
 */
public class SupportContactActivity extends SyncableActivity<SupportContactTask> {

    private static final int REQUEST_CODE_FILE = 4711;

    private EditText editTitle;
    private EditText editText;
    private SwitchCompat switchAssl;
    private TextView txtFiles;
    private ArrayList<String> filePaths = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView txtContacts;
    private final SupportTask supportTask = new SupportTask();

    /** Receives the support contacts of SupportTask, whose group the base receiver does not take. */
    private final BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && supportTask.getGroupIdent().equals(extras.getString("extraIdentGroup", ""))
                    && extras.getSerializable("extraError") == null && !extras.getBoolean("extraFinished")) {
                showContacts(SyncResultStorage.load(extras.getString("extraIdent", "") + extras.getString("extraIdentSpecific", "")));
            }
        }
    };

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
        txtContacts = findViewById(R.id.txt_contacts);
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

        SyncManager.addSyncRequest(this, new SyncRequest(supportTask.getGroupIdent(), SupportTask.TASK_GET_CONTACT, supportTask,
                true, null), false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, contactsReceiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.task.broadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(contactsReceiver);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showContacts(Serializable result) {
        if (!(result instanceof String)) {
            return;
        }
        List<Map<String, String>> contacts = CustomGsonBuilder.create().fromJson((String) result,
                new TypeToken<List<Map<String, String>>>() {}.getType());
        String text = "";
        if (contacts != null) {
            for (Map<String, String> contact : contacts) {
                text += contact.get("name") + "\n" + contact.get("phone") + "\n" + contact.get("mail") + "\n\n";
            }
        }
        txtContacts.setText(text.trim());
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
