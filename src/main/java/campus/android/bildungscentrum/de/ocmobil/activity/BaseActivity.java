/*
 * Base class for the app's screens that adds a login check and cleanup. On each resume, except in
 * LoginActivity and AGBActivity, it reloads the stored login and, if none loads, opens
 * LoginActivity and closes itself. On destroy it clears the temp directory through FileManager.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileManager.getInstance().clearTempDir(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both excluded screens are reached before a login exists, so checking them would send the
        // user to login again.
        if (!(this instanceof LoginActivity) && !(this instanceof AGBActivity)) {
            LoginManager lm = LoginManager.getInstance();

            if(!lm.loadLoginFromStorage(this)) {
                Intent intent = new Intent(this, LoginActivity.class);
                // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
                // it are removed instead of a second login screen being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        }
    }
}
