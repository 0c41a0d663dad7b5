/*
 * Shows the course list with a navigation drawer on single-pane layouts, and hands the user's
 * choice back to whichever activity started it. When the dual_pane resource is true it finishes
 * straight away and builds nothing. Otherwise onCreate builds the layout and the drawer, opens the
 * drawer if asked, and applies the theme; the later callbacks all use that drawer. Picking a
 * course writes its details into the launching intent, returns it as the result with exit false,
 * and finishes. Pressing back with the drawer closed returns the same intent with exit true.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.courses;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CoursesActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Master Activity in the CoursesFragment. Just killing itself in onCreate when DualPane is active
 */
public class CoursesMasterActivity extends BaseActivity
        implements CoursesActivityFragment.OnItemSelectedListener {

    /**
     * When this extra is true in the launching intent, the drawer starts open.
     */
    public static final String EXTRA_NAVIGATION_DRAWER = "navi";
    public static final String EXTRA_KEY_JUMP = "jump";

    /**
     * Created in onCreate; setTitle, onPostCreate, configuration changes, menu handling and back
     * presses all go through it.
     */
    private NavigationDrawer drawer;
    public static final String EXTRA_FRAGMENT_STATE = "FragmentState";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This value comes from resources, so it can differ by device configuration. When it is
        // true, the activity finishes and returns before setContentView, so no layout or drawer is
        // created.
        if(getResources().getBoolean(R.bool.dual_pane)) {
            Out.d("MASTER", "Killing Master in onCreate");
            finish();
            return;
        }

        setContentView(R.layout.activity_courses);

        drawer = new NavigationDrawer(this);
        drawer.setSelectedItem(NavigationDrawer.Screen.COURSES.getSelection());

        Bundle params = getIntent().getExtras();
        // getBoolean defaults to false, so missing extras or a missing key leave the drawer
        // closed.
        if(params != null && params.getBoolean(EXTRA_NAVIGATION_DRAWER, false)) {
            drawer.openDrawer();
        }

        ThemeManager themeManager = ThemeManager.getInstance();

        // The theme is applied only after the drawer exists, because its list view is one of the
        // targets.
        themeManager.applyThemeToListView(drawer.getDrawerList());
        themeManager.applyThemeToActionBar(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the drawer rather than to super.setTitle.
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and after state restore, so the drawer syncs once the activity's
        // views are in place.
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(drawer.onOptionsItemSelected(item)) {
            return true;
        }

        // The settings item is consumed here without any action.
        if(id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a back press with the drawer closed leaves the
        // activity.
        if(drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            Intent i = getIntent();
            // Reuses the launching intent as result data; exit true marks a plain exit, while a
            // selection sets it false.
            i.putExtra("exit", true);
            setResult(Activity.RESULT_OK, i);
            Out.d("MASTER", "Killing Master");
            super.onBackPressed();
        }
    }

    @Override
    public void onCoursesItemSelected(Long id, String moduleName, Long mbid, String institut, List<Long> eventIds, String webinarLink) {
        Intent i = getIntent();
        i.putExtra("exit", false);
        i.putExtra("ownermoduleid", id);
        i.putExtra("moduleName", moduleName);
        i.putExtra("mbid", mbid);
        i.putExtra("institut", institut);
        // At runtime eventIds must be an ArrayList, or this cast throws ClassCastException; null
        // passes through.
        i.putExtra("eventIds", (ArrayList<Long>) eventIds);
        i.putExtra("webinarlink", webinarLink);
        setResult(Activity.RESULT_OK, i);
        Out.d("MASTER", "Killing Master");
        finish();
    }
}
