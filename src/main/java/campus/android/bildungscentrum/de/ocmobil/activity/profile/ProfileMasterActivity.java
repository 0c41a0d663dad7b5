/*
 * Shows the single-pane profile screen that ProfileDetailActivity starts for a result. On
 * dual-pane layouts it finishes at once in onCreate, since the detail activity shows the profile
 * itself there. Otherwise it sets up the drawer and opens it when the launching intent asks. On
 * back it returns RESULT_OK with the exit flag, so the detail activity finishes too.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class ProfileMasterActivity extends BaseActivity {

  /**
   * Boolean extra asking this screen to start with its drawer open, matching the caller's drawer
   * state.
   */
  public static final String EXTRA_NAVIGATION_DRAWER = "navi";

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      // handled by drawer
      return false;
    }

  /** Drawer variable */
  private NavigationDrawer drawer;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final boolean dual_pane =  getResources().getBoolean(R.bool.dual_pane);
    if (dual_pane){
      Out.d("MASTER", "Killing Master in onCreate");
      finish();
      // Returning skips the layout and drawer setup. After finish() in onCreate, Android goes
      // straight to onDestroy, so the methods that use drawer are not reached.
      return;
    }

    setContentView(R.layout.activity_profile);

    /*
     * Initialize the NavigationDrawer
     */
    drawer = new NavigationDrawer(this);
    // Marking the current Drawer selection
    drawer.setSelectedItem(NavigationDrawer.Screen.PROFILE.getSelection());

    final Bundle extras = getIntent().getExtras();
    if (extras != null && extras.getBoolean(ProfileMasterActivity.EXTRA_NAVIGATION_DRAWER, false)) {
      drawer.openDrawer();
    }

    final ThemeManager manager = ThemeManager.getInstance();
    manager.applyThemeToListView(this.drawer.getDrawerList());
    manager.applyThemeToActionBar(this);
  }

  @Override
  public void setTitle(final CharSequence title) {
    this.drawer.setTitle(title.toString());
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    this.drawer.sync();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    this.drawer.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    // The drawer gets the item first; the settings item counts as handled with no further action.
    return this.drawer.onOptionsItemSelected(item) || id == R.id.action_settings
        || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(final Bundle savedInstanceState) {
    Out.i(this.getClass().getSimpleName(), "Saving state");
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onBackPressed(){
    if (drawer.isOpen()) {
      drawer.closeDrawer();
    }else {
      // The launching intent is reused as the result data; the exit flag makes
      // ProfileDetailActivity finish without a transition once this screen closes.
      final Intent dataIntent = getIntent();
      dataIntent.putExtra(ProfileDetailActivity.REQUEST_CODE_MASTER_EXIT, true);
      setResult(Activity.RESULT_OK, dataIntent);
      Out.d("MASTER", "Killing Master");
      super.onBackPressed();
    }
  }
}
