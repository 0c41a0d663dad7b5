/*
 * Hosts a single editing fragment for either a postal address or a communication entry. The
 * launching intent passes the object under "address" or "comm", together with the ARG_CREATE_NEW
 * flag. On first creation only, onCreate hands the object to setFragment, which builds the
 * matching ProfileEditFragment subclass and adds it to fragment_container; the address wins when
 * both are present. onBackPressed closes the drawer first and, while the fragment reports unsaved
 * changes, asks for confirmation before leaving. The drawer also receives the title, option items
 * and configuration changes.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.profile.edit.ProfileEditAddressFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.profile.edit.ProfileEditCommunicationsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.profile.edit.ProfileEditFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAddress;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class ProfileEditActivity extends BaseActivity {

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      // handled by drawer
      return false;
    }

  /** Drawer variable */
  private NavigationDrawer drawer;
  /**
   * Kept so onBackPressed can ask the fragment about unsaved changes; stays null when no supported
   * object was passed in.
   */
  private ProfileEditFragment editFragment;

  /**
   * Key used both in the incoming extras and in the fragment arguments; read as false when absent.
   */
  public static final String ARG_CREATE_NEW = "createNew";

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_edit);

    Bundle rawData = getIntent().getExtras();
    // Skipped on recreation because the fragment manager restores the existing fragment itself, so
    // adding it here again would create a second one.
    if(savedInstanceState == null && rawData != null) {
      WsAddress address = (WsAddress) rawData.getSerializable("address");
      WsCommunicationEntry entry = (WsCommunicationEntry) rawData.getSerializable("comm");
      if(address != null) {
        setFragment(address, null, rawData.getBoolean(ARG_CREATE_NEW, false));
      } else if(entry != null) {
        setFragment(null, entry, rawData.getBoolean(ARG_CREATE_NEW, false));
      }
    }

    /*
     * Initialize the drawer
     */
      drawer = new NavigationDrawer(this);
      drawer.setSelectedItem(NavigationDrawer.Screen.PROFILE.getSelection());

      final ThemeManager manager = ThemeManager.getInstance();
      manager.applyThemeToListView(this.drawer.getDrawerList());
      manager.applyThemeToActionBar(this);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onResume() {
    super.onResume();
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
    Out.i("BACKSTACK", "SIZE "+ getSupportFragmentManager().getBackStackEntryCount());

    if (drawer.isOpen()) {
      drawer.closeDrawer();
    }else if((editFragment != null && editFragment.isChanged()) ){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(null);
      builder.setMessage("Ihre Änderungen werden verworfen. Möchten Sie diese Ansicht verlassen?");
      builder.setPositiveButton("Verlassen", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Calls the base implementation directly so the change check does not run again and the
          // activity leaves.
          ProfileEditActivity.super.onBackPressed();
        }
      }).setNegativeButton("Abbruch", null);
      final AlertDialog alert = builder.create();
      alert.show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    // The drawer gets the item first; the settings item counts as handled with no further action.
    return  drawer.onOptionsItemSelected(item) || id == R.id.action_settings
        || super.onOptionsItemSelected(item);
  }

  /**
   * Builds the edit fragment from whichever argument is non-null and copies it into the fragment's
   * arguments under the same key it arrived with.
   */
  private void setFragment(WsAddress address, WsCommunicationEntry entry, boolean isCreateMode) {
    if(address != null) {
      editFragment = new ProfileEditAddressFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("address", address);
      bundle.putBoolean(ARG_CREATE_NEW, isCreateMode);

      editFragment.setArguments(bundle);
    } else if(entry != null) {
      editFragment = new ProfileEditCommunicationsFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("comm", entry);
      bundle.putBoolean(ARG_CREATE_NEW, isCreateMode);
      editFragment.setArguments(bundle);
    }

    // When both arguments are null, no fragment is created and the container stays empty.
    if(editFragment != null) {
      getSupportFragmentManager()
              .beginTransaction()
              .add(R.id.fragment_container, editFragment, "content_edit_profile")
              .commit();
    }
  }

}
