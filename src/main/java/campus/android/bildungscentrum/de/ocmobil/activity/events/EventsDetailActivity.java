/*
 * Shows the events list and the detail of one event, and sends the detail's address, course,
 * contact and support selections on to other screens. onCreate reads the dual_pane resource, adds
 * the list to the matching container on first creation only, and builds the drawer. The list
 * fragment calls showDetail, which puts a fresh EventActivityDetailFragment into
 * fragment_container. The back stack is used only on single pane. The drawer field is set in
 * onCreate and is then used by setTitle, onPostCreate, onConfigurationChanged, the options
 * handling and onBackPressed.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.events;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SupportContactActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.events.EventActivityDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.events.EventsActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Events ("Termine"): the list of all events and the detail of one event. On dual pane the list
 * sits in the master container and the detail beside it; on single pane the detail replaces the
 * list on the back stack.
 */
public class EventsDetailActivity extends BaseActivity implements EventsActivityFragment.EventsCallback,
                                                                  EventActivityDetailFragment.OnItemSelectedListener {

    /**
     * Built in onCreate after setContentView; every later lifecycle, menu and back method here
     * dereferences it.
     */
    private NavigationDrawer drawer;
    /**
     * Read from a resource boolean rather than saved state, so it is read again whenever the
     * activity is recreated, for example after a rotation that changes the layout.
     */
    private boolean dual_pane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the container choice and before any call to showDetail, both of which branch
        // on it.
        dual_pane = getResources().getBoolean(R.bool.dual_pane);
        setContentView(R.layout.activity_events_detail);

        // On single pane the list and the detail share fragment_container, so a detail replaces
        // the list there.
        int listContainer = R.id.fragment_container;
        if (dual_pane) {
            // Only dual pane makes master_container visible here; on single pane it keeps whatever
            // visibility the layout gives it.
            findViewById(R.id.master_container).setVisibility(View.VISIBLE);
            listContainer = R.id.master_container;
        }
        // After recreation the fragment manager restores the list itself; adding it again would
        // put a second list into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(listContainer, new EventsActivityFragment())
                    .commit();
        }

        drawer = new NavigationDrawer(this);
        drawer.setSelectedItem(NavigationDrawer.Screen.EVENTS.getSelection());

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    /**
     * The automatic jump to the next event (seek) is only shown on dual pane, where it does not
     * cover the list.
     */
    @Override
    public void showDetail(EventEntry entry, boolean seek, boolean onlyContent) {
        // Example: showDetail(entry, true, false) on a phone returns without change, while
        // showDetail(entry, false, false) pushes the detail.
        if (seek && !dual_pane) {
            return;
        }
        Fragment detail = new EventActivityDetailFragment();
        Bundle bundle = new Bundle();
        // Arguments set before the commit are kept with the fragment, so the entry survives the
        // fragment being recreated.
        bundle.putSerializable("event", entry);
        detail.setArguments(bundle);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Replaces the previous detail on dual pane and the list on single pane.
        trans.replace(R.id.fragment_container, detail);
        // On single pane this entry lets Back bring the list back; on dual pane each new detail
        // simply replaces the last one, and Back does not step through earlier details.
        if (!dual_pane) {
            trans.addToBackStack("eventDetail");
        }
        trans.commit();
    }

    @Override
    public void onEventDetailAddressItemSelected(Double latitude, Double longitude, String destination) {
        IntentManager.startMaps(this, destination, longitude, latitude);
    }

    @Override
    public void onEventDetailCourseItemSelected(Long courseId, Long bookingId, String courseTitle) {
        Intent i = new Intent(this, CoursesDetailActivity.class);
        // courseId is unboxed here, so a null id throws NullPointerException;
        // CoursesDetailActivity receives only this id.
        i.putExtra(CoursesDetailActivity.DETAIL_DATA_OMID, courseId.longValue());
        startActivity(i);
    }

    @Override
    public void onEventDetailContactItemSelected(WsPerson person) {
        Intent i = new Intent(this, MessageDetailActivity.class);
        // MessageDetailActivity opens its contacts screen from this key and then pushes the
        // contact detail built from the PersonEntry.
        i.putExtra(MessageDetailActivity.DETAILVIEW_KEY, MessageDetailActivity.DETAILVIEW_KEY_CONTACTS);
        i.putExtra(MessageDetailActivity.DETAIL_DATA_KEY, new PersonEntry(person));
        startActivity(i);
    }

    @Override
    public void onEventDetailSupportItemSelected() {
        startActivity(new Intent(this, SupportContactActivity.class));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is shown through the drawer; a null title would throw on toString.
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and any state restore have finished, so the drawer starts from the
        // restored state.
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer gets the first chance at the item; action_settings is consumed with no
        // action, and anything else goes to the superclass.
        return drawer.onOptionsItemSelected(item) || item.getItemId() == R.id.action_settings
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise pops the detail or leaves the
        // screen.
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
