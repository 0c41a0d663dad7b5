package campus.android.bildungscentrum.de.ocmobil.activity.blackboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.blackboard.BlackboardActivityDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.blackboard.BlackboardActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Blackboard ("Schwarzes Brett"): the news list and the detail of one entry. On dual pane the
 * list sits in the master container and the detail beside it; on single pane the detail replaces
 * the list on the back stack. With extra "extraShowFavorites" only the favourites are listed.
 */
public class BlackboardActivity extends BaseActivity implements BlackboardActivityFragment.BlackboardCallback,
                                                                BlackboardActivityDetailFragment.ItemClickListener {

    public static final String EXTRA_SHOW_FAVORITES = "extraShowFavorites";
    private static final String FRAGMENT_KEY_LIST = "blackboardList";

    private NavigationDrawer drawer;
    private boolean dual_pane;
    private boolean detailShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dual_pane = getResources().getBoolean(R.bool.dual_pane);
        if (savedInstanceState != null) {
            detailShown = savedInstanceState.getBoolean("detailShown", false);
        }
        setContentView(R.layout.activity_blackboard);

        int listContainer = R.id.fragment_container;
        if (dual_pane) {
            findViewById(R.id.master_container).setVisibility(View.VISIBLE);
            listContainer = R.id.master_container;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(listContainer, new BlackboardActivityFragment(), FRAGMENT_KEY_LIST)
                    .commit();
        }

        drawer = new NavigationDrawer(this);
        drawer.setSelectedItem(NavigationDrawer.Screen.BLACKBOARD.getSelection());
        setTitle(getString(R.string.title_blackboard));

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("detailShown", detailShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showDetail(BlackboardEntry entry, boolean isFirstLaunch) {
        detailShown = true;
        BlackboardActivityDetailFragment detail = new BlackboardActivityDetailFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_container, detail);
        if (!dual_pane) {
            trans.addToBackStack("blackboardDetail");
        }
        trans.commit();
        getSupportFragmentManager().executePendingTransactions();
        // The detail drops values while its views do not exist, so it is filled after the
        // transaction has created them.
        detail.loadFromNews(entry);
    }

    /**
     * Only the dual pane layout opens the top entry by itself, and only until a detail was shown.
     */
    @Override
    public boolean isFirstLaunch() {
        return dual_pane && !detailShown;
    }

    @Override
    public boolean showFavoritesOnly() {
        return getIntent().getBooleanExtra(EXTRA_SHOW_FAVORITES, false);
    }

    @Override
    public void onFavClicked() {
        // A changed favourite changes the favourites list.
        BlackboardActivityFragment list = (BlackboardActivityFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_LIST);
        if (showFavoritesOnly() && list != null && list.isResumed()) {
            list.reloadList();
        }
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
