/*
 * Shows the literature screens in one fragment_container and opens the terms dialog when the list
 * asks for it. The link list is added on first creation only. Its callbacks push the
 * further-options page or the favourites, and a favourites callback pushes a single book. Every
 * push uses pushFragment, which replaces the container and records a named back stack entry, so
 * Back steps through the screens in reverse order. Accepting the terms in the dialog queues a sync
 * request and keeps the screen open; declining closes the whole activity. Drawer setup and menu
 * handling follow the same pattern as the other drawer screens.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.literature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.literature.LiteratureActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.literature.LiteratureDetailActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.literature.favorites.LiteratureFavActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.literature.favorites.LiteratureFavDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsBoolean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureBook;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.LiteratureTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Literature search ("Literaturrecherche"): the link list, the page of further research options,
 * the favourites ("Merkliste") and one book, each pushed on the back stack. Asks for the
 * literature terms when the list reports they are not accepted yet.
 */
public class LiteratureDetailActivity extends BaseActivity implements LiteratureActivityFragment.OnItemSelectedListener,
                                                                      LiteratureFavActivityFragment.OnItemSelectedListener {

    /**
     * Created in onCreate; setTitle, onPostCreate, onConfigurationChanged, the options handling
     * and onBackPressed all use it.
     */
    private NavigationDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature_detail);

        // When the activity is restored, the fragment manager brings back the list and any pushed
        // screens, so the list is added only the first time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LiteratureActivityFragment())
                    .commit();
        }

        drawer = new NavigationDrawer(this);
        drawer.setSelectedItem(NavigationDrawer.Screen.LITERATURE.getSelection());

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    /**
     * Arguments are attached before the commit. The replaced fragment is kept in the back stack
     * entry named by name and comes back when that entry is popped.
     */
    private void pushFragment(Fragment fragment, Bundle arguments, String name) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    @Override
    public void onFurtherItemSelected() {
        // An empty Bundle rather than null gives the fragment non-null arguments.
        pushFragment(new LiteratureDetailActivityFragment(), new Bundle(), "literatureFurther");
    }

    @Override
    public void onFavItemSelected() {
        // The favourites list reports book taps to onItemSelected through the
        // LiteratureFavActivityFragment listener.
        pushFragment(new LiteratureFavActivityFragment(), new Bundle(), "literatureFavs");
    }

    /**
     * Accepting sends the acceptance with LiteratureTask "agb"; errors are shown by the list,
     * which listens to the same task group. Declining leaves the screen.
     */
    @Override
    public void onAGBNeeded() {
        // With setCancelable(false), neither Back nor a tap outside dismisses the dialog, so the
        // user has to accept or decline. The texts are fixed German strings, not resources.
        new AlertDialog.Builder(this)
                .setTitle("Nutzungsbedingungen")
                .setMessage("Für die Literaturrecherche müssen Sie den Nutzungsbedingungen zustimmen.")
                .setPositiveButton("Zustimmen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is queued through SyncManager with the payload
                        // WsBoolean(true) under LiteratureTask's group and TASK_SEND_AGB. The
                        // dialog closes on the click while the list stays in place.
                        SyncManager.addSyncRequest(LiteratureDetailActivity.this, new SyncRequest(LiteratureTask.GROUP_IDENT,
                                LiteratureTask.TASK_SEND_AGB, new LiteratureTask(), true, new WsBoolean(true)), true);
                    }
                })
                .setNegativeButton("Ablehnen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes the whole activity, not just the list, so the literature
                        // screens are unavailable until the terms are accepted.
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onItemSelected(WsLiteratureBook entry) {
        Bundle bundle = new Bundle();
        // The book is stored under key "book" as a Serializable argument.
        bundle.putSerializable("book", entry);
        // The book detail is pushed on top of the favourites, so Back returns to the favourites
        // list.
        pushFragment(new LiteratureFavDetailFragment(), bundle, "literatureBook");
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles set by the fragments appear in the drawer's title rather than the default one.
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer sync waits until creation and restore have completed.
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is built for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle is checked first; action_settings is swallowed without action; other
        // items go to the superclass.
        return drawer.onOptionsItemSelected(item) || item.getItemId() == R.id.action_settings
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the superclass pops the last pushed screen or,
        // with an empty stack, leaves.
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
