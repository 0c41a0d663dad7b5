package campus.android.bildungscentrum.de.ocmobil.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.SettingsActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Settings screen: hosts SettingsActivityFragment in the drawer layout and re-themes itself when
 * the fragment reports a changed theme.
 */
public class SettingsActivity extends BaseActivity implements SettingsActivityFragment.SettingsCallback {

    private NavigationDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SettingsActivityFragment())
                    .commit();
        }

        drawer = new NavigationDrawer(this, NavigationDrawer.Screen.SETTINGS.getSelection());
        setTitle("Einstellungen");

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    @Override
    public void settingsChanged() {
        ThemeManager manager = ThemeManager.getInstance();
        findViewById(R.id.drawer_logo_background).setBackgroundColor(manager.getTheme().getColorMinimal());
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawer.onOptionsItemSelected(item) || item.getItemId() == R.id.action_settings
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
