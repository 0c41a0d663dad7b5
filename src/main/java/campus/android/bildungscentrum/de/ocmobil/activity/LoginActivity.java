/*
 * Login screen and startup router. onCreate sends the user straight to MainActivity when login
 * data is available, to AGBActivity while "isAGB" is unset, and otherwise shows the form. With the
 * "lock" extra it becomes a re-check of the stored credentials that returns RESULT_OK. A normal
 * login stores the input according to the switch and queues a "login" SyncRequest for the
 * UserDataTask. The progress dialog covers that request until onSyncFinished. onSyncResult
 * receives the answer: WsUserRights validates the login, applies groups and theme, and opens
 * MainActivity. A true BooleanWrapper, as returned for the "delete" request, marks the terms
 * accepted and retries the login. The reveal-password button works only while allowUnhidePassword
 * is true, which is false whenever the field holds a password loaded from storage.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserRights;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.ObscuredSharedPreferences;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.UserDataTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

public class LoginActivity extends SyncableActivity<UserDataTask> {

    private Button btnLogin;
    private EditText editPassword;
    private EditText editUser;
    private SwitchCompat switchSaveLogin;
    private LoginManager loginManager;
    private SharedPreferences sharedPreferences;
    private ObscuredSharedPreferences.Editor editObscuredPrefs;
    private ProgressDialog progressDialog;
    private boolean allowUnhidePassword;
    private ImageButton btnShowPassword;
    /**
     * Set from the "lock" extra. When true, performLogin compares the input with the loaded
     * credentials instead of sending a login request.
     */
    private boolean locked;

    public static final String FORCE_START = "force";

    private ThemeManager themeManager;

    /**
     * The UserDataTask given to the superclass is the syncTask that deleteData and getRights put
     * into their requests.
     */
    public LoginActivity(){
        super(new UserDataTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Out.d(getClass().getSimpleName(), "onCreate");

        sharedPreferences = getSharedPreferences("col_settings", Context.MODE_PRIVATE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Login wird geprüft");

        loginManager = LoginManager.getInstance();

        boolean start = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            start = extras.getBoolean(FORCE_START);
            locked = extras.getBoolean("lock");
        }

        // Skips the form when login data is in memory or can be loaded from storage, unless
        // FORCE_START is set. The transitions are set to 0 before and after finish, so no
        // animation plays.
        if (!start && (loginManager.hasLoginData() || loginManager.loadLoginFromStorage(this))) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        }else if(!sharedPreferences.getBoolean("isAGB", false)){
            Intent intent = new Intent(this, AGBActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        }else {
            setContentView(R.layout.activity_login);

            getSupportActionBar().setTitle(getString(R.string.title_login));

            themeManager = ThemeManager.getInstance();
            themeManager.loadCurrentTheme(getApplicationContext());

            themeManager.applyThemeToActionBar(this);

            btnLogin = findViewById(R.id.btn_login);
            editPassword = findViewById(R.id.editLoginPassword);
            editUser = findViewById(R.id.editLoginUsername);
            switchSaveLogin = findViewById(R.id.switch_save_login);
            btnShowPassword = findViewById(R.id.btn_showPassword);

            Button btnForgotPw = findViewById(R.id.btn_forgot_pw);

            btnForgotPw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startURL(LoginActivity.this, "https://portal.example/reset.jsp");
                }
            });

            themeManager.applyThemeToButton(btnLogin, null, false);
            themeManager.applyThemeToDrawable(btnShowPassword.getDrawable());
            themeManager.applyThemeToImageView((ImageView) findViewById(R.id.icon_login), false);

            Context context = getApplicationContext();
            SharedPreferences sp = getSharedPreferences("col_user", Context.MODE_PRIVATE);
            editObscuredPrefs = new ObscuredSharedPreferences(context, sp).edit();
            // Loads the stored login so the username and password fields can be prefilled below.
            loginManager.loadLoginFromStorage(context);

            // Unlocked mode hides the hint and prefills the username. Locked mode keeps the hint
            // visible and hides the save switch and the forgot-password button.
            if(!locked){
                findViewById(R.id.txt_hint).setVisibility(View.GONE);
                editUser.setText(loginManager.getUsername());

                // After recreation, the stored password is refilled only when reveal was locked,
                // which is the state in which the field showed the stored password.
                if(savedInstanceState != null){
                    setAllowUnhidePassword(savedInstanceState.getBoolean("allowUnhidePassword", false));
                    if(!allowUnhidePassword && loginManager.hasLoginDataUnvalidated()){
                        editPassword.setText(loginManager.getPassword());
                    }
                }else {
                    // A password loaded from storage locks the reveal button so that password
                    // cannot be shown. An empty field allows reveal.
                    if (loginManager.hasLoginDataUnvalidated()) {
                        editPassword.setText(loginManager.getPassword());
                        setAllowUnhidePassword(false);
                    }else{
                        setAllowUnhidePassword(true);
                    }
                    btnShowPassword.setBackgroundResource(R.drawable.lock);
                }
            }else{
                switchSaveLogin.setVisibility(View.INVISIBLE);
                btnForgotPw.setVisibility(View.INVISIBLE);
            }

            themeManager.applyThemeToDrawable(btnShowPassword.getBackground());
            btnShowPassword.setOnTouchListener(new View.OnTouchListener() {
                // Cursor position saved around each transformation swap and re-applied, so the
                // cursor stays in place while the text switches between masked and plain.
                int lastPostition;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Press-and-hold reveal. ACTION_DOWN shows plain text only when reveal is
                    // allowed. ACTION_UP always masks again and shows a toast when reveal was
                    // locked. Returning false lets normal touch handling continue.
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(allowUnhidePassword){
                                lastPostition = editPassword.getSelectionStart();
                                editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                editPassword.setSelection(lastPostition);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if(!allowUnhidePassword){
                                Toast.makeText(getApplicationContext(), "Passwort anzeigen nur bei Neueingabe möglich.", Toast.LENGTH_SHORT).show();
                            }
                            lastPostition = editPassword.getSelectionStart();
                            editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            editPassword.setSelection(lastPostition);
                            break;
                    }
                    return false;
                }
            });

            editPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the field means it no longer holds the stored password, so reveal
                    // is unlocked.
                    if(s.length() <= 0){
                        setAllowUnhidePassword(true);
                    }

                    // Re-applies the state only when it is already true. A field prefilled from
                    // storage stays locked while edited, until it is emptied.
                    if(allowUnhidePassword){
                        setAllowUnhidePassword(true);
                    }
                }
            });

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Typing a username different from the stored one (unlocked mode only) asks
                    // for confirmation first. Confirming queues the "delete" request rather than
                    // logging in. The login then runs from onSyncResult when a true BooleanWrapper
                    // arrives. Cancel does nothing.
                    if(!locked && loginManager.getUsername() != null && !loginManager.getUsername().equals(editUser.getText().toString())) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Neuen Benutzer anmelden")
                                .setMessage("Alle Nutzerdaten des zuvor angemeldeten Benutzers werden bei einer Neuanmeldung gelöscht. Möchten Sie fortfahren?")
                                .setPositiveButton("Daten löschen & Login", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteData();
                                    }
                                })
                                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }else{
                        performLogin();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Records that the file-system permission prompt was shown, whatever the grant results
        // were.
        if(requestCode == FileManager.REQUEST_CODE_PERMISSION_CHECK_FILE_SYSTEM){
            SharedPreferences sp = getSharedPreferences("col_permission", Context.MODE_PRIVATE);
            sp.edit().putBoolean("setAskedPerm", true).apply();
        }
    }

    /**
     * true gives the eye icon and a clickable button, false the lock icon and a non-clickable one.
     * The theme tint is applied again because each call sets a new background drawable.
     */
    private void setAllowUnhidePassword(boolean state){
        allowUnhidePassword = state;
        if(state){
            btnShowPassword.setBackgroundResource(R.drawable.eye);
            btnShowPassword.setClickable(true);
            themeManager.applyThemeToDrawable(btnShowPassword.getBackground());
        }else{
            btnShowPassword.setBackgroundResource(R.drawable.lock);
            btnShowPassword.setClickable(false);
            themeManager.applyThemeToDrawable(btnShowPassword.getBackground());
        }
    }

    /**
     * Queues the "delete" request on the same task group as the login. Unlike getRights, it passes
     * false as the last argument.
     */
    private void deleteData(){
        SyncManager.addSyncRequest(this, new SyncRequest(syncTask.getGroupIdent(), "delete", syncTask, true, null), false);
        progressDialog.show();
    }

    private void performLogin() {
        // Locked mode compares both fields with the in-memory login. On a match, it returns
        // RESULT_OK with "lock" set to false in the original intent. Without login data, the click
        // does nothing.
        if(locked){
            if(loginManager.hasLoginData()){
                if(loginManager.getPassword().equals(editPassword.getText().toString()) && loginManager.getUsername().equals(editUser.getText().toString())){
                    Intent intent = getIntent();
                    intent.putExtra("lock", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    ErrorNotifier.notifyUserToast(this, TaskError.LOGIN_INCORRECT);
                }
            }
        }else{
            // The login is marked unvalidated before the request. Only a WsUserRights result in
            // onSyncResult sets it back to validated.
            loginManager.setValidated(this, false);

            sharedPreferences.edit().putBoolean("isLoginStored", switchSaveLogin.isChecked()).apply();

            // set user
            if (switchSaveLogin.isChecked()) {
                editObscuredPrefs.putString("user", editUser.getText().toString());

                Out.d("LOGINACTIVITY", "USERNAME: " + editUser.getText().toString());

                // An empty password field leaves any previously stored "pass" value in place.
                if(editPassword.getText().toString().length() > 0){
                    editObscuredPrefs.putString("pass", editPassword.getText().toString());
                }

                editObscuredPrefs.commit();
                // Reloads the manager from storage so it holds exactly the values just committed.
                loginManager.loadLoginFromStorage(getApplicationContext());
            } else {
                // Without saving, the username is still persisted but the stored password is
                // removed. Both values are then kept in memory only.
                editObscuredPrefs.putString("user", editUser.getText().toString());
                editObscuredPrefs.remove("pass");
                editObscuredPrefs.commit();
                loginManager.setUsername(editUser.getText().toString());
                loginManager.setPassword(editPassword.getText().toString());
            }

            getRights();

            progressDialog.show();
        }
    }

    private void getRights() {
        Out.i("LOGIN", "logging in");

        // Queues the "login" request. Its result arrives in onSyncResult and its end in
        // onSyncFinished.
        SyncManager.addSyncRequest(this, new SyncRequest(syncTask.getGroupIdent(), "login", syncTask, true, null), true);

        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the dialog while the screen is not in the foreground. The null check covers
        // onCreate paths that finish before layout.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call. onCreate reads it back only in unlocked mode.
        outState.putBoolean("allowUnhidePassword", allowUnhidePassword);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSyncResult(Serializable item, boolean typeswitch) {
        if(item instanceof WsUserRights){
            Out.i("TASK", "result: " + CustomGsonBuilder.create().toJson(item));

            // Validation, groups and theme are updated from the rights before MainActivity starts
            // with CLEAR_TOP and this screen finishes.
            loginManager.setValidated(this, true);

            loginManager.setGroups(this, ((WsUserRights) item).getGroups());
            themeManager.updateTheme(getApplicationContext(), ((WsUserRights) item).getInstitutes(), ((WsUserRights) item).getSelectedTheme());
            themeManager.setCurrentThemeName(getApplicationContext(), ((WsUserRights) item).getSelectedTheme());
            themeManager.applyThemeToActionBar(this);
            themeManager.applyThemeToButton(btnLogin, null, false);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if(item instanceof BooleanWrapper){
            // A true value marks the terms accepted and re-runs performLogin with the current
            // input. A false value is ignored.
            if(((BooleanWrapper) item).value){
                sharedPreferences.edit().putBoolean("isAGB", true).commit();
                performLogin();
            }
        }
    }

    @Override
    protected void onSyncFinished() {
        // Closes the dialog opened by performLogin, getRights or deleteData once the request
        // finishes.
        progressDialog.dismiss();
    }
}
