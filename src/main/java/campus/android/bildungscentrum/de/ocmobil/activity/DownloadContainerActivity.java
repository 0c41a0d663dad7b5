/*
 * Hosts the download layout under a themed action bar and handles the answer to the storage
 * permission request that uses FileManager's request code. A grant is only logged. A denial or a
 * cancelled request closes the screen and logs whether the platform would show a rationale for
 * READ_EXTERNAL_STORAGE.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class DownloadContainerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_container);

		ThemeManager.getInstance().applyThemeToActionBar(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Out.i(this.getClass().getSimpleName(), "permission done");
		switch (requestCode) {
			// Only the storage permission request is handled; any other code is ignored.
			case FileManager.REQUEST_CODE_PERMISSION_CHECK_FILE_SYSTEM: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Out.i(this.getClass().getSimpleName(), "permission granted");
				} else {
					// The screen closes before the rationale check, which only writes a log line
					// and does not change what the user sees.
					finish();
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						Out.i(this.getClass().getSimpleName(), "shouldShowRequestPermissionRationale: true");
					} else {
						Out.i(this.getClass().getSimpleName(), "shouldShowRequestPermissionRationale: false");
					}
				}
				return;
			}
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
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
}
