/*
 * Hosts the module portal screens in one fragment container, starting with the start fragment on a
 * fresh launch. The fragments report taps through their listener callbacks, and each callback
 * builds an arguments bundle and hands it to pushFragment, which replaces the visible fragment and
 * records the step on the back stack. The navigation drawer is created in onCreate and then
 * receives the screen title, options-item taps, configuration changes and the back key, so every
 * method after onCreate relies on it being set.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.modules;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.fragment.modules.ModuleDetailDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.modules.ModuleDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.modules.ModulesStartFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.modules.OwnModulesFragment;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulBeschreibungBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.StudiengangBean;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Module portal: start page, own modules, module description and one section of it, each pushed
 * on the back stack.
 */
public class ModulesDetailActivity extends BaseActivity implements ModulesStartFragment.OnItemSelectedListener,
                                                                   OwnModulesFragment.OnItemSelectedListener,
                                                                   ModuleDetailFragment.OnItemSelectedListener {

    private NavigationDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modules_detail);

        // Only on a fresh start; after recreation the fragment manager restores the container and
        // back stack itself, and adding here would put a second start fragment on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ModulesStartFragment())
                    .commit();
        }

        // The drawer is built after the transaction is committed; commit only schedules the
        // fragment, it does not attach it at once.
        drawer = new NavigationDrawer(this);
        drawer.setSelectedItem(NavigationDrawer.Screen.MODULES.getSelection());

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    /**
     * Arguments must be set before the commit so the new fragment finds them when it is created;
     * replace keeps one fragment visible, and the named back-stack entry lets the back key return
     * to the previous screen.
     */
    private void pushFragment(Fragment fragment, Bundle arguments, String name) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    @Override
    public void onModulesOwnModulesSelected() {
        // An empty bundle rather than none, so the fragment's arguments are never null.
        pushFragment(new OwnModulesFragment(), new Bundle(), "ownModules");
    }

    @Override
    public void onModulesOtherModulesSelected() {
        // No screen for other modules exists.
    }

    @Override
    public void onModuleSelected(ModulBeschreibungBean module, StudiengangBean studiengang) {
        // The previous module's stored state is dropped before the new module is shown.
        GlobalFragmentStateManager.clearAll(ModuleDetailFragment.class.getName());
        Bundle bundle = new Bundle();
        // The beans travel serialised in the arguments bundle, so the fragment gets them back
        // after it is recreated.
        bundle.putSerializable("modulBeschreibungBean", module);
        bundle.putSerializable("studiengangBean", studiengang);
        pushFragment(new ModuleDetailFragment(), bundle, "moduleDetail");
    }

    @Override
    public void onModuleDetailSelected(String title, String text) {
        GlobalFragmentStateManager.clearAll(ModuleDetailDetailFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", text);
        pushFragment(new ModuleDetailDetailFragment(), bundle, "moduleDetailDetail");
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the drawer instead of the activity's own title, which needs drawer to
        // be assigned already.
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the restored state is applied brings the drawer toggle in line with
        // whether the drawer is open.
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer gets the first chance at a tap, so its toggle works; the settings item is
        // consumed without any action; anything else goes to the superclass.
        return drawer.onOptionsItemSelected(item) || item.getItemId() == R.id.action_settings
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it pop the fragment
        // back stack or leave the activity.
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
