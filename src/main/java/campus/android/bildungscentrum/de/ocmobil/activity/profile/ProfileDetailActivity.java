/*
 * Shows the profile detail screen and, on single-pane layouts, sends the user to
 * ProfileMasterActivity first. onCreate reads the dual_pane resource and the saved isDetailShowing
 * flag to set isMasterAllowedToShow. onResume then starts the master for a result.
 * onActivityResult either finishes this activity when the master reports an exit, or stops it from
 * being started again. On dual pane, changeTopLevelFragment puts the profile into
 * fragment_container after clearing the back stack and removing the fragment tagged
 * FRAGMENT_KEY_EDIT_CONTENT. Title, option items and configuration changes are passed to the
 * NavigationDrawer.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.profile.ProfileFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class ProfileDetailActivity extends BaseActivity {

  /**
   * Extra key for a detail mode in the master's result; -1 is read in its place when it is absent.
   */
  public static final String              DETAILVIEW_KEY                  = "subKey";
  /**
   * Bundle key that keeps isDetailShowing across recreation.
   */
  public static final String              DETAIL_IS_DETAIL_KEY            = "isdetail";

  //Detail view options
  public static final int                 DETAILVIEW_KEY_OWN_MODULES_OVERVIEW    = 0;
  /**
   * Request code used to start the master; onActivityResult acts only when this code comes back
   * with RESULT_OK.
   */
  private static final int                REQUEST_CODE_MASTER             = 1211;
  /**
   * Boolean extra the master sets to true when the user backs out of it, telling this activity to
   * finish as well.
   */
  public static final String              REQUEST_CODE_MASTER_EXIT        = "exit";
  /**
   * Tag used both to find and remove the previous content and to add the new ProfileFragment, so
   * changeTopLevelFragment keeps at most one tagged fragment.
   */
  public static final String              FRAGMENT_KEY_EDIT_CONTENT       = "profileEditContent";

  /** Drawer variable */
  private NavigationDrawer       drawer;
  private boolean                dual_pane;
  private boolean                isDetailShowing;
  private boolean                isMasterAllowedToShow;

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      // handled by drawer
      return false;
    }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dual_pane =  getResources().getBoolean(R.bool.dual_pane);
    isDetailShowing = false;
    if (savedInstanceState != null){
      isDetailShowing = savedInstanceState.getBoolean(DETAIL_IS_DETAIL_KEY, false);
    }

    // On a fresh start on a single-pane device this gives true. After a recreation that saved
    // isDetailShowing as true, or on any dual-pane device, it gives false, so onResume does not
    // start the master.
    isMasterAllowedToShow = !isDetailShowing && !dual_pane;

    setContentView(R.layout.activity_profile_detail);

    /*
     * Initialize the NavigationDrawer
     */
    drawer = new NavigationDrawer(this);
    // Marking the current Drawer selection
    drawer.setSelectedItem(NavigationDrawer.Screen.PROFILE.getSelection());

    // On dual pane the master closes at once, so the detail shows the profile itself.
    if (savedInstanceState == null && dual_pane) {
      changeTopLevelFragment(DETAILVIEW_KEY_OWN_MODULES_OVERVIEW);
    }

    final ThemeManager manager = ThemeManager.getInstance();
    manager.applyThemeToListView(this.drawer.getDrawerList());
    manager.applyThemeToActionBar(this);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    // Saving the flag stops onCreate from starting the master again after a recreation while the
    // detail was on screen.
    outState.putBoolean(DETAIL_IS_DETAIL_KEY, isDetailShowing);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Out.d("Detail", "Request matching? " + requestCode);
    Out.d("Detail", "Request ok? " + (resultCode == Activity.RESULT_OK));
    // Any RESULT_OK from the master stops onResume from starting it again; the exit flag then
    // decides between finishing and staying.
    if (requestCode == REQUEST_CODE_MASTER &&  resultCode == Activity.RESULT_OK){
      final Bundle extras = data.getExtras();
      isMasterAllowedToShow = false;
      if (extras != null && extras.getBoolean(ProfileDetailActivity.REQUEST_CODE_MASTER_EXIT,false)) {
        Out.d("onActivityResult", "Exit received ");
        finish();
        // Passing 0, 0 removes the closing transition, so this screen leaves right after the
        // master.
        overridePendingTransition(0, 0);
      }else{
        Out.d("onActivityResult", "Change received ");
        final int mode = extras != null ? extras.getInt(ProfileDetailActivity.DETAILVIEW_KEY, -1) : -1;
        if ( mode != -1) {
          // a requested mode change is currently ignored
        }
      }
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    if (isMasterAllowedToShow){
        final Intent master = new Intent(this, ProfileMasterActivity.class);
        // Passes the drawer's open state so the master opens its own drawer to match.
        master.putExtra(ProfileMasterActivity.EXTRA_NAVIGATION_DRAWER, this.drawer.isOpen());
        Out.d("DETAIL", "Showing new Master");
        startActivityForResult(master, REQUEST_CODE_MASTER);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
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
  public void onBackPressed(){
    Out.d("BACKSTACK", "SIZE "+ getSupportFragmentManager().getBackStackEntryCount());

    if (this.drawer.isOpen()) {
      this.drawer.closeDrawer();
    }else if (getSupportFragmentManager().getBackStackEntryCount() <= 0  && !dual_pane){
      final Intent master = new Intent(this, ProfileMasterActivity.class);
      Out.d("DETAIL", "Showing new Master");
      isDetailShowing = false;
      startActivityForResult(master, REQUEST_CODE_MASTER);
    }else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    // The drawer gets the item first; the settings item counts as handled with no further action
    // here.
    return this.drawer.onOptionsItemSelected(item) || id == R.id.action_settings
        || super.onOptionsItemSelected(item);
  }

  private void clearBackStack() {
    final FragmentManager fm = getSupportFragmentManager();
    final int count = fm.getBackStackEntryCount();
    // Example: with 3 entries, three immediate pops run; the inclusive pop with a null name then
    // removes anything still on the stack.
    for (int i = 0; i < count; i++) {
      fm.popBackStackImmediate();
    }
    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  private void changeTopLevelFragment(int mode) {
    isDetailShowing = true;
    clearBackStack();

    Bundle bundle;
    // Removing an existing tagged fragment first keeps the container to one content fragment; for
    // an unknown mode the container is left empty after this removal.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProfileDetailActivity.FRAGMENT_KEY_EDIT_CONTENT);
    if (fragment != null) {
      getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    switch (mode) {
    case DETAILVIEW_KEY_OWN_MODULES_OVERVIEW:
      fragment = new ProfileFragment();
      bundle = new Bundle();
      fragment.setArguments(bundle);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_container, fragment, FRAGMENT_KEY_EDIT_CONTENT)
          .commit();
      break;
    default:
    }
  }
}
