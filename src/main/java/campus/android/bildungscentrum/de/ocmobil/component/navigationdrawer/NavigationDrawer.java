/*
 * Builds and runs the app's side navigation: it fills the drawer ListView with fixed rows, themes
 * the header, list and action bar, and ties a drawer toggle to the action bar. A tap only records
 * the selected row and closes the drawer; the switch to another screen happens when the drawer
 * finishes closing, and only if the selection differs from startPosition. Row positions map to
 * screens through the Screen enum, so the row order in init and the enum numbers must stay in
 * step. sync, onConfigurationChanged and onOptionsItemSelected pass the activity's calls through
 * to the toggle.
 */
package campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.DownloadContainerActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SettingsActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SocialMediaActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.blackboard.BlackboardActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.contact.ContactWebActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.events.EventsDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.faq.CategoryActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.literature.LiteratureDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.modules.ModulesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.profile.ProfileDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.CustomDrawerAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.DrawerDivider;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.DrawerItem;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.Item;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationDrawer {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Last title set on the action bar; it starts as the activity's own title in init.
     */
    private CharSequence mTitle;
    private AppCompatActivity activity;
    private CustomDrawerAdapter adapter;
    private ThemeManager themeManager;
    /**
     * Position selected when the screen was opened, set by setSelectedItem; it stays 0 with the
     * one-argument constructor, so choosing Profile there then opens nothing.
     */
    private int startPosition;

    public NavigationDrawer(AppCompatActivity activity) {
        this.activity = activity;
        init();
    }

    /**
     * init must run first because it creates drawerList and the adapter that setSelectedItem uses;
     * for example, passing 3 highlights the fourth row, and a later close with row 3 still
     * selected opens nothing.
     */
    public NavigationDrawer(AppCompatActivity activity, int selectedPosition) {
        this.activity = activity;
        init();
        setSelectedItem(selectedPosition);
    }

    /**
     * Lets the toggle update its drawer indicator to the drawer's current state; does nothing if
     * init found no drawer list.
     */
    public void sync() {
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * True only when the toggle exists and consumed the item, so the caller can handle other menu
     * items itself.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return (actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item));
    }

    public void setTitle(String title) {
        mTitle = title;
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(mTitle);
        }
        // The theme is applied after the title is set, and this call runs even when there is no
        // support action bar.
        themeManager.applyThemeToActionBar(activity);
    }

    ///
    ///internal methods
    ///

    /**
     * Init variables
     */
    private void init() {
        // The shared ThemeManager's theme supplies the header color and the logo used below.
        this.themeManager = ThemeManager.getInstance();

        /**
         * Set Color of the drawer heading.
         * This will work as long as the heading element has the id "drawer_logo_background".
         */
        activity.findViewById(R.id.drawer_logo_background)
                .setBackgroundColor(themeManager.getTheme().getColorMinimal());

        ImageView logo = (ImageView) activity.findViewById(R.id.drawer_logo);
        // The logo view and the theme bitmap are both optional; without either, the layout's own
        // image stays.
        if (logo != null){
            Bitmap logoDrawable = themeManager.getTheme().getLogo();
            if ( logoDrawable != null){
                logo.setImageBitmap(logoDrawable);
            }
        }


        List<Item> content = new ArrayList<>();
        mTitle = activity.getTitle();

        this.drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) activity.findViewById(R.id.left_drawer);
        themeManager.applyThemeToListView(drawerList);

        Out.i("DRAWER", "Init");
        // Everything below, including the adapter and toggle, is created only when the layout has
        // a left_drawer list; otherwise those fields stay null and only the methods that check the
        // toggle for null are usable.
        if (this.drawerList != null) {
            Out.i("DRAWER", "Init inside");

            // Rows are added in the order the Screen enum numbers them: positions 0 to 8 here, the
            // divider at 9, then 10 to 14; INFO_WIKI (15) has no row in this list.
            content.add(new DrawerItem(activity.getString(R.string.title_profile), R.drawable.profil));
            content.add(new DrawerItem(activity.getString(R.string.title_blackboard), R.drawable.blackboard));
            content.add(new DrawerItem(activity.getString(R.string.title_messages), R.drawable.nachrichten));
            content.add(new DrawerItem(activity.getString(R.string.title_events), R.drawable.veranstaltung));
            content.add(new DrawerItem(activity.getString(R.string.title_appointments), R.drawable.termine));
            content.add(new DrawerItem(activity.getString(R.string.title_examination), R.drawable.pruefung));
            content.add(new DrawerItem(activity.getString(R.string.title_contact), R.drawable.ansprechpartner));
            content.add(new DrawerItem(activity.getString(R.string.title_modules), R.drawable.modulportal));
            content.add(new DrawerItem(activity.getString(R.string.title_literature_review), R.drawable.literaturrecherche));

            content.add(new DrawerDivider());

            content.add(new DrawerItem("Login", R.drawable.lock));
            content.add(new DrawerItem("Einstellungen", R.drawable.einstellungen));
            content.add(new DrawerItem("Download-Container", R.drawable.download_container));
            content.add(new DrawerItem("Soziale Netzwerke", R.drawable.social));
            content.add(new DrawerItem("FAQ", R.drawable.ic_faq));

            adapter = new CustomDrawerAdapter(activity, R.layout.drawer_item, content);
            drawerList.setAdapter(adapter);

            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only highlights the row and closes the drawer; navigation waits for
                    // onDrawerClosed, which reads the adapter's selection.
                    adapter.setSelectedItem(position);
                    adapter.notifyDataSetChanged();
                    closeDrawer();
                }
            });

            if (activity != null && activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar().setHomeButtonEnabled(true);
            }

            // The toggle links the action bar's home button to the drawer and receives the
            // drawer's open and close events through addDrawerListener below.
            this.actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerClosed(View view) {
                    // Lets the activity rebuild its options menu for the closed state.
                    activity.invalidateOptionsMenu();
                    // Closing with the starting row still selected, for example after opening and
                    // dismissing the drawer, leaves the current screen in place.
                    if (startPosition != adapter.getSelectedItem()) {
                        // Called before any screen is chosen, so it also runs when the divider row
                        // is selected.
                        GlobalFragmentStateManager.clearAll();

                        Intent intent = null;

                        // Maps the adapter position to a screen; for example, position 10 gives
                        // LOGIN, which opens LoginActivity with the boolean extra force set to
                        // true.
                        switch (NavigationDrawer.Screen.get(adapter.getSelectedItem())) {
                            case PROFILE:
                                intent = new Intent(activity, ProfileDetailActivity.class);
                                break;
                            case BLACKBOARD:
                                intent = new Intent(activity, BlackboardActivity.class);
                                break;
                            case MESSAGES:
                                intent = new Intent(activity, MessageDetailActivity.class);
                                break;
                            case COURSES:
                                intent = new Intent(activity, CoursesDetailActivity.class);
                                break;
                            case EVENTS:
                                intent = new Intent(activity, EventsDetailActivity.class);
                                break;
                            case EXAMINATIONS:
                                intent = new Intent(activity, ExaminationDetailActivity.class);
                                break;
                            case CONTACT:
                                intent = new Intent(activity, ContactWebActivity.class);
                                break;
                            case MODULES:
                                intent = new Intent(activity, ModulesDetailActivity.class);
                                break;
                            case LITERATURE:
                                intent = new Intent(activity, LiteratureDetailActivity.class);
                                break;
                            case LOGIN:
                                intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("force", true);
                                break;
                            case SETTINGS:
                                intent = new Intent(activity, SettingsActivity.class);
                                break;
                            case DONWLOAD_CONTAINER:
                                intent = new Intent(activity, DownloadContainerActivity.class);
                                break;
                            case SOCIAL:
                                intent = new Intent(activity, SocialMediaActivity.class);
                                break;
                            case FAQ:
                                intent = new Intent(activity, CategoryActivity.class);
                                break;
                            // INFO_WIKI opens the same activity as LITERATURE.
                            case INFO_WIKI:
                                intent = new Intent(activity, LiteratureDetailActivity.class);
                                break;
                        }

                        // The divider has no case above, so intent would still be null; this check
                        // skips starting anything for it.
                        if (Screen.get(adapter.getSelectedItem()) != Screen.DIVIDER) {
                            /**
                             * Go to main activity (clearing the stack above it) before
                             * starting the selected intent.
                             */
                            Intent mainActiviyIntent = new Intent(activity, MainActivity.class);
                            mainActiviyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(mainActiviyIntent);
                            // The selected screen is started after MainActivity so it sits on top
                            // of it, and finishing the current activity removes it from the back
                            // stack.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                }

                public void onDrawerOpened(View drawerView) {
                    // Same menu refresh as on close, for the open state.
                    activity.invalidateOptionsMenu();
                }
            };

            drawerLayout.addDrawerListener(actionBarDrawerToggle);
        }
    }

    /**
     * Needs drawerList and adapter from init. Sets the list's checked row and the adapter's
     * highlight, then records the position as startPosition so that closing the drawer on this
     * same row does not navigate.
     */
    public void setSelectedItem(int position) {
        Out.i(getClass().getSimpleName(), "Touched " + position);
        drawerList.setItemChecked(position, true);
        adapter.setSelectedItem(position);
        adapter.notifyDataSetChanged();
        startPosition = position;
    }

    public void closeDrawer() {
        // Closing triggers onDrawerClosed in the toggle, which is where navigation to the selected
        // screen happens.
        drawerLayout.closeDrawer(Gravity.START);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }


    public boolean isOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    ///
    ///Getters and Setters
    ///

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Replacing the layout here does not move the toggle listener added in init onto the new
     * layout.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public ListView getDrawerList() {
        return drawerList;
    }

    /**
     * setSelectedItem then checks rows on the list set here but still highlights through the
     * adapter created in init.
     */
    public void setDrawerList(ListView drawerList) {
        this.drawerList = drawerList;
    }

    ///
    ///Enum
    ///

    public enum Screen {

        /**
         * Each number is the drawer row position that selects this screen; the numbers must match
         * the row order built in init.
         */
        PROFILE(0),
        BLACKBOARD(1),
        MESSAGES(2),
        COURSES(3),
        EVENTS(4),
        EXAMINATIONS(5),
        CONTACT(6),
        MODULES(7),
        LITERATURE(8),
        DIVIDER(9),
        LOGIN(10),
        SETTINGS(11),
        DONWLOAD_CONTAINER(12),
        SOCIAL(13),
        FAQ(14),
        INFO_WIKI(15);

        /**
         * Filled once in the static block so get can turn a position into its constant with one
         * map lookup.
         */
        private static final Map<Integer, Screen> lookup
                = new HashMap<>();

        static {
            for (Screen s : EnumSet.allOf(Screen.class)) {
                lookup.put(s.getSelection(), s);
            }
        }

        private int selection;

        Screen(int selection) {
            this.selection = selection;
        }

        public int getSelection() {
            return selection;
        }

        public static Screen get(int selection) {
            // Returns null for any number outside 0 to 15, such as a position past the last
            // constant.
            return lookup.get(selection);
        }

    }

}
