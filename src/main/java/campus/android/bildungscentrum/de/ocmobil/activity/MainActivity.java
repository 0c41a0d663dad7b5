/*
 * Serves as the app's home screen: a themed grid of buttons that open the feature screens, with a
 * badge per button, a banner for important notices and a preview of the next upcoming event. Each
 * onResume registers notification channels, checks for a stored login and accepted terms, shows
 * badges, starts the "rights" and "load" syncs, refreshes the banner and sets the check-in menu
 * label. Sync results come back through onSyncResult: user rights update groups and theme, course
 * data picks and shows the next event, and check-in data refreshes the menu. A stored QR check-in
 * record decides whether the menu item opens the scanner or asks to check out, and an expired
 * record is deleted.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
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
import campus.android.bildungscentrum.de.ocmobil.activity.qrcodescanner.QRCodeCheckInActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.AppInfo;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.NotificationLayerManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.SharedPreferencesConnectorQRCodeCheckin;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsQRCheckIn;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserRights;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseAndEvents;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.EventBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.PersonBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Raum;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.push.PushType;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseAndEventsTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Builds its sync component from a CourseAndEventsTask given to the superclass constructor, so
 * every sync started here runs through that task.
 */
public class MainActivity extends SyncableActivity<CourseAndEventsTask>
{
    public static final String REDIRECT_KEY = "redirectToSub"; // SubactivityCode to redirectTo
    /**
     * The REDIRECT_ constants are the accepted values of the REDIRECT_KEY extra; each one maps to
     * one sub-screen in onCreate, and any other value opens nothing.
     */
    public static final String REDIRECT_BLACKBOARD="redirectBlackboard";
    public static final String REDIRECT_MESSAGES="redirectMessages";
    public static final String REDIRECT_EVENTS="redirectEvents";
    public static final String REDIRECT_EXAMS="redirectExams";
    public static final String REDIRECT_COURSE="redirectCourse";



    /**
     * Last event shown in the preview; displayEvent(EventEntry) replaces it and onCreate reads it
     * back under the key "cachedResult" when a saved state exists.
     */
    private EventEntry cachedResult;
    private ThemeManager themeManager;
    private NotificationLayerManager notificationLayerManager;
    /**
     * Holds the "col_sync" preferences that showBadges reads the blackboard, message and event
     * counters from.
     */
    private SharedPreferences sharedPreferencesSync;
    // Vars for debugging
    private int debugCounter;

    /**
     * Buttons and badges below are looked up once in onCreate and used later by setTheme,
     * showBadges and the click listeners, so they must not be used before onCreate has run its
     * lookups.
     */
    private View btnQuickNews;
    private View btnProfile;
    private View btnBlackboard;
    private View btnMessages;
    private View btnCourses;
    private View btnEvents;
    private View btnExamination;
    private View btnContact;
    private View btnModule;
    private View btnReview;

    private TextView shortnewsDate;
    private TextView shortnewsTime;
    private TextView shortnewsPlace;
    private TextView shortnewsTitle;
    private TextView txtNotification;
    private View notificationBackground;
    private View dividerNotificationUpper;
    private View dividerNotificationLower;
    private View layoutNotification;
    // Badges
    private TextView badgeProfile;
    private TextView badgeExamination;
    private TextView badgeEvents;
    private TextView badgeCourses;
    private TextView badgeMessages;
    private TextView badgeBlackboard;
    private TextView badgeContact;
    private TextView badgeModule;
    private TextView badgeReview;

    /**
     * Set in onCreateOptionsMenu; stays null until the menu is built, and updateMenuItemCheckIn
     * does nothing while it is null.
     */
    private Menu menu;
    /**
     * Created on first use by getJsonCheckinData, so it must be called before deleteJsonData is
     * used, as updateCheckin does.
     */
    private SharedPreferencesConnectorQRCodeCheckin propertyConnector;

    /**
     * Passes a new CourseAndEventsTask to SyncableActivity, which uses it for the syncs started by
     * fetchData.
     */
    public MainActivity()
    {
        super(new CourseAndEventsTask());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Private preferences file shared with whatever writes the sync badge counters; showBadges
        // reads it on every resume.
        sharedPreferencesSync = getSharedPreferences("col_sync", Context.MODE_PRIVATE);

        notificationLayerManager = NotificationLayerManager.getInstance();
        setContentView(R.layout.activity_main);

        // The redirect runs only on a fresh start; after recreation, such as a rotation, the
        // bundle is not null and the sub-screen is not opened a second time.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                String text = extras.getString(REDIRECT_KEY);
                if (text != null)
                {
                    Intent i = null;
                    // Picks the target screen from the extra; exams and messages also get a
                    // "subKey" so the target opens a given view. An unknown value leaves i null
                    // and nothing starts.
                    switch (text)
                    {
                        case REDIRECT_BLACKBOARD:
                            i = new Intent(this, BlackboardActivity.class);
                            break;
                        case REDIRECT_EXAMS:
                            i = new Intent(this, ExaminationDetailActivity.class);
                            i.putExtra("subKey", ExaminationDetailActivity.DETAILVIEW_KEY_EXAM_RESULTS);
                            break;
                        case REDIRECT_MESSAGES:
                            i = new Intent(this, MessageDetailActivity.class);
                            i.putExtra("subKey", MessageDetailActivity.DETAILVIEW_KEY_INBOX);
                            break;
                        case REDIRECT_EVENTS:
                            i = new Intent(this, EventsDetailActivity.class);
                            break;
                        case REDIRECT_COURSE:
                            i = new Intent(this, CoursesDetailActivity.class);
                            // The course id is copied only when present, so the course screen can
                            // tell a plain open apart from one aimed at a single course.
                            if(extras.containsKey("detailDataOMID")){
                                i.putExtra("detailDataOMID", extras.getLong("detailDataOMID"));
                            }
                            break;
                    }
                    if (i != null)
                        startActivity(i);
                }
            }
        }

        notificationBackground = findViewById(R.id.background_notification);
        dividerNotificationUpper = findViewById(R.id.divider_notification1);
        dividerNotificationLower = findViewById(R.id.divider_notification2);
        layoutNotification = findViewById(R.id.layout_notification);
        txtNotification = findViewById(R.id.txt_notification);

        shortnewsDate = findViewById(R.id.shortnews_date);
        shortnewsPlace = findViewById(R.id.shortnews_place);
        shortnewsTitle = findViewById(R.id.shortnews_title);
        shortnewsTime = findViewById(R.id.shortnews_time);
        btnQuickNews = findViewById(R.id.btn_quick_news);
        btnProfile = findViewById(R.id.btn_main_profile);
        btnBlackboard = findViewById(R.id.btn_main_blackboard);
        btnMessages = findViewById(R.id.btn_main_messages);
        btnCourses = findViewById(R.id.btn_main_veranstaltungen);
        btnEvents = findViewById(R.id.btn_main_events);
        btnExamination = findViewById(R.id.btn_main_examination);
        btnContact = findViewById(R.id.btn_main_contact);
        btnModule = findViewById(R.id.btn_main_modules);
        btnReview = findViewById(R.id.btn_main_literature_review);

        badgeProfile = findViewById(R.id.badge_main_profile);
        badgeBlackboard = findViewById(R.id.badge_main_blackboard);
        badgeMessages = findViewById(R.id.badge_main_messages);
        badgeCourses = findViewById(R.id.badge_main_veranstaltungen);
        badgeEvents = findViewById(R.id.badge_main_events);
        badgeExamination = findViewById(R.id.badge_main_examination);
        badgeContact = findViewById(R.id.badge_main_contact);
        badgeModule = findViewById(R.id.badge_main_modules);
        badgeReview = findViewById(R.id.badge_main_literature_review);

        // Must run after the lookups above, since it applies the theme to the button and badge
        // fields, which are null before them.
        setTheme();

        btnQuickNews.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), EventsDetailActivity.class);
                startActivity(intent);
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), ProfileDetailActivity.class);
                startActivity(intent);
            }
        });

        btnBlackboard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), BlackboardActivity.class);
                // Only the blackboard opens without the transition animation; the other buttons
                // use the default one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        btnMessages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
                startActivity(intent);
            }
        });

        btnCourses.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), CoursesDetailActivity.class);
                startActivity(intent);
            }
        });

        btnEvents.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), EventsDetailActivity.class);
                startActivity(intent);
            }
        });

        btnExamination.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), ExaminationDetailActivity.class);
                startActivity(intent);
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), ContactWebActivity.class);
                startActivity(intent);
            }
        });

        btnModule.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), ModulesDetailActivity.class);
                startActivity(intent);
            }
        });

        btnReview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Intent intent = new Intent(getApplicationContext(), LiteratureDetailActivity.class);
                startActivity(intent);
            }
        });

        // If there was a previous state stored, try to reuse that and not load it again
        if (savedInstanceState != null)
        {
            // Restores the preview without waiting for a sync; a missing entry gives null, which
            // displayEvent ignores.
            cachedResult = (EventEntry) savedInstanceState.getSerializable("cachedResult");
            Out.d(getClass().getSimpleName(), "RESTORING OLD");
            displayEvent(cachedResult);
        }

        findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View v)
            {
                // Every fifth long press opens the info dialog and resets the counter, so presses
                // 5, 10, 15 each show it once.
                debugCounter++;
                if (debugCounter >= 5)
                {
                    debugCounter = 0;
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(AppInfo.getAppName() + "\nrelease: " + AppInfo.getAppVersion() + " V24" + "\n\n" + ServerInformation.getBaseUrl() + "\n0 LOG\n1 ELOG\n1 PUSH\n0 HINTS"
                            )
                            .setPositiveButton("Ok", null)
                            .create()
                            .show();
                }
                // Returning false leaves the long press unconsumed, so other handling of the event
                // still runs.
                return false;
            }
        });

    }

    private void setTheme()
    {
        // Loads the current theme and applies it to the action bar, logo, background, every button
        // with its icon and every badge; it runs again after a rights sync changes the theme.
        themeManager = ThemeManager.getInstance();
        themeManager.loadCurrentTheme(getApplicationContext());
        themeManager.applyThemeToActionBar(this);

        ImageView logo = findViewById(R.id.logo);
        logo.setImageBitmap(themeManager.getTheme().getLogo());

        themeManager.applyThemeToBackground(findViewById(R.id.fragment));
        // The quick-news button gets null as its image because it has no icon view.
        themeManager.applyThemeToButton(btnQuickNews, null, true);
        themeManager.applyThemeToButton(btnProfile, (ImageView) findViewById(R.id.btn_main_profile_image), true);
        themeManager.applyThemeToButton(btnBlackboard, (ImageView) findViewById(R.id.btn_main_blackboard_image), true);
        themeManager.applyThemeToButton(btnMessages, (ImageView) findViewById(R.id.btn_main_message_image), true);
        themeManager.applyThemeToButton(btnCourses, (ImageView) findViewById(R.id.btn_main_events_image), true);
        themeManager.applyThemeToButton(btnEvents, (ImageView) findViewById(R.id.btn_main_appointments_image), true);
        themeManager.applyThemeToButton(btnExamination, (ImageView) findViewById(R.id.btn_main_examination_image), true);
        themeManager.applyThemeToButton(btnContact, (ImageView) findViewById(R.id.btn_main_contact_image), true);
        themeManager.applyThemeToButton(btnModule, (ImageView) findViewById(R.id.btn_main_modules_image), true);
        themeManager.applyThemeToButton(btnReview, (ImageView) findViewById(R.id.btn_main_literature_review_image), true);


        themeManager.applyThemeToBadge(badgeProfile);
        themeManager.applyThemeToBadge(badgeEvents);
        themeManager.applyThemeToBadge(badgeBlackboard);
        themeManager.applyThemeToBadge(badgeContact);
        themeManager.applyThemeToBadge(badgeCourses);
        themeManager.applyThemeToBadge(badgeExamination);
        themeManager.applyThemeToBadge(badgeMessages);
        themeManager.applyThemeToBadge(badgeModule);
        themeManager.applyThemeToBadge(badgeReview);

    }

    /**
     * A null title does nothing, leaving the banner as it was. Otherwise both dividers and the
     * background take the theme's accent colour and the banner and lower divider become visible.
     */
    private void showPermanentNotification(String title)
    {
        if (title != null)
        {
            dividerNotificationUpper.setBackgroundColor(themeManager.getTheme().getColorAccent());
            dividerNotificationLower.setBackgroundColor(themeManager.getTheme().getColorAccent());
            notificationBackground.setBackgroundColor(themeManager.getTheme().getColorAccent());
            layoutNotification.setVisibility(View.VISIBLE);
            dividerNotificationLower.setVisibility(View.VISIBLE);
            txtNotification.setText(title);

        }
    }

    /**
     * Besides hiding the banner, resets the upper divider to the plain divider colour, because
     * showPermanentNotification tinted it with the accent colour.
     */
    private void hidePermanentNotification()
    {
        layoutNotification.setVisibility(View.GONE);
        dividerNotificationLower.setVisibility(View.GONE);
        dividerNotificationUpper.setBackgroundColor(getResources().getColor(R.color.dividerLine));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Records that the file-system permission was asked, whatever the user chose, so the flag
        // does not show whether it was granted.
        if (requestCode == FileManager.REQUEST_CODE_PERMISSION_CHECK_FILE_SYSTEM)
        {
            SharedPreferences preferences = getSharedPreferences("col_permission", MODE_PRIVATE);
            preferences.edit().putBoolean("setAskedPerm", true).apply();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only blackboard, messages and events have stored counters; a missing key gives -1, which
     * hides the badge. The other badges get 0 and so are always hidden.
     */
    private void showBadges()
    {
        checkBadge(badgeBlackboard, sharedPreferencesSync.getInt("syncBadgeBlackboard", -1));
        checkBadge(badgeMessages, sharedPreferencesSync.getInt("syncBadgeMessage", -1));
        checkBadge(badgeEvents, sharedPreferencesSync.getInt("syncBadgeEvents", -1));
        checkBadge(badgeProfile, 0);
        checkBadge(badgeCourses, 0);
        checkBadge(badgeExamination, 0);
        checkBadge(badgeContact, 0);
        checkBadge(badgeModule, 0);
        checkBadge(badgeReview, 0);
    }

    /**
     * Counts of 0 or below hide the badge, counts up to 99 show as the number, and larger ones are
     * capped: 7 shows "7", 150 shows "99+".
     */
    private void checkBadge(TextView badge, int count)
    {
        if (count > 0)
        {
            badge.setVisibility(View.VISIBLE);
            if (count > 99)
                badge.setText("99+");
            else
                badge.setText("" + count);

        }
        else
        {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Display a temporary notification of the next event
     */

    private void displayEvent(EventEntry result)
    {
        // A null entry leaves the preview and cachedResult unchanged.
        if(result == null) return;

        cachedResult = result;
        // Format the output first
        java.text.DateFormat df = GlobalSettings.DATE_FORMAT.DATE_ONLY;
        java.text.DateFormat df2 = GlobalSettings.DATE_FORMAT.TIME_ONLY;
        // Without a start time the date field is not written and keeps its previous text.
        if (result.getVon() != null)
            shortnewsDate.setText(df.format(result.getVon()));

        // With start A and end B the time reads "A - B Uhr", with only a start "A Uhr", with only
        // an end "Ende: B Uhr", and with neither it is empty.
        String time = "";
        if (result.getVon() != null)
        {
            time += "" + df2.format(result.getVon());
            if(result.getBis() != null){
                time += " - ";
            }else{
                time += " Uhr";
            }
        }
        if (result.getBis() != null)
        {
            if(result.getVon() == null){
                time += "Ende: ";
            }
            time += df2.format(result.getBis()) + " Uhr";
        }
        shortnewsTime.setText(time);
        // A exam?
        time = (result.getType().equals("Prüfung") ? "Prüfung: " : "");
        shortnewsTitle.setText(time + result.getTitle());

        Out.i(getClass().getSimpleName(), " " + result.getRoom());
        // The room is used when it has a non-empty address or room name; otherwise the place falls
        // back to the speakers.
        if (result.getRoom() != null && ((result.getRoom().getAdresse() != null && result.getRoom().getAdresse().length() > 0) || (result.getRoom().getRaum() != null && result.getRoom().getRaum().length() > 0)))
        {
            time = "";
            if(result.getRoom().getRaum() != null){
                time += result.getRoom().getRaum() + " | ";
            }
            if(result.getRoom().getAdresse() != null){
                time += result.getRoom().getAdresse();
            }
            // Drops the trailing separator when only a room name exists: room "R1" with no address
            // gives "R1 | ", trimmed to "R1"; with address "Main St" it gives "R1 | Main St".
            if(time.endsWith(" | ")) {
                time = time.substring(0, time.length() - 3);
            }
            shortnewsPlace.setText(time);
        }
        else
        {
            List<WsPerson> personList = result.getAllPersons();
            // Names are joined with ", " and the last two characters cut off, so ["A B", "C D"]
            // gives "A B, C D". With no room and no speakers the place field keeps its previous
            // text.
            if (personList != null && personList.size() > 0)
            {
                time = "";
                for (WsPerson person : personList)
                {
                    time += person.getFullname() + ", ";
                }
                time = time.substring(0, time.length() - 2);
                shortnewsPlace.setText(time);
            }
        }
    }

    /**
     * Turns the synced course data into one EventEntry for the preview. Notice layers are only
     * replaced after an online sync, but the banner is refreshed after every result.
     */
    private void displayEvent(CourseAndEvents courseAndEvents, boolean showUpdate)
    {
        if (courseAndEvents != null)
        {
            if (showUpdate)
            {
                notificationLayerManager.updateAll(this, courseAndEvents.getLayerlist());
            }
            handleNotifications();
            Map<Long, EventBean> events = courseAndEvents.getEventmap();
            if (events.size() > 0)
            {
                // Picks the event whose end, or start if it has no end, lies the shortest time
                // ahead of now; ignored events are skipped. With now at 1000 ms, an event ending
                // at 5000 (diff 4000) loses to one starting at 3000 with no end (diff 2000).
                Long choosenId = 0L;
                EventBean eventBean = null;
                long currentDate = System.currentTimeMillis();
                long bestTimeDiff = Long.MAX_VALUE;
                long timeDiff;
                for (Long id : events.keySet())
                {
                    EventBean bean = events.get(id);

                    if (bean.isIgnoreinlist())
                        continue;

                    // An event with neither time gets a diff of 0 and past events a negative diff;
                    // both fail the check below and can never be chosen.
                    timeDiff = (bean.getBis() != null ? bean.getBis().getTime() : (bean.getVon() != null ? bean.getVon().getTime() : currentDate)) - currentDate;
                    // A diff equal to the current best is skipped, so among events tied on time
                    // the first in the map's order wins.
                    if (timeDiff > 0 && bestTimeDiff != timeDiff)
                    {
                        bestTimeDiff = Math.min(timeDiff, bestTimeDiff);
                        if (bestTimeDiff == timeDiff)
                        {
                            choosenId = id;
                        }
                    }
                }
                // No event lies in the future, so the preview keeps what it showed before.
                if(bestTimeDiff == Long.MAX_VALUE) return;

                eventBean = events.get(choosenId);

                // Found new entry we want to display
                EventEntry entry = null;
                if (eventBean != null)
                {
                    List<WsPerson> personList = new ArrayList<>();
                    // Speaker ids are resolved through the person map; null ids and ids without a
                    // person are skipped, so the list may be shorter than the id list.
                    if (eventBean.getReferenten() != null)
                    {
                        PersonBean personBean;
                        for (Long pers : eventBean.getReferenten())
                        {
                            if (pers == null) continue;
                            personBean = courseAndEvents.getPersonmap().get(pers);
                            if (personBean != null)
                            {
                                personList.add(new WsPerson(personBean));
                            }
                        }
                    }
                    // The room comes from the room map and may be null when no entry matches;
                    // displayEvent(EventEntry) then falls back to the speakers.
                    Raum raum = courseAndEvents.getRaummap().get(eventBean.getRaumfid());
                    entry = new EventEntry(eventBean, personList, raum);
                }
                displayEvent(entry);
            }
        }

    }

    /**
     * Starts the rights sync without a spinner, then the data sync with or without one; results
     * come back through onSyncResult.
     */
    public void fetchData(boolean showSpinner)
    {
        sync("rights", false);
        sync("load", showSpinner);
    }

    /**
     * Reads the current notice layers: one layer shows its own title, several show a generic
     * message, none hides the banner. A tap on the banner shows the notices through the layer
     * manager.
     */
    public void handleNotifications()
    {
        List<WsLayer> layers = notificationLayerManager.getCurrentNotifications(this);
        if (layers.size() > 0)
        {
            if (layers.size() > 1)
                showPermanentNotification("Mehrere wichtige Meldungen! Tippen zum Öffnen");
            else
            {
                showPermanentNotification(layers.get(0).getTitle());
            }
            // Hookup onclick
            layoutNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    notificationLayerManager.showNotification(MainActivity.this, null);
                }
            });
        }
        else
        { // no notification to show
            hidePermanentNotification();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Notification channels exist only from Android 8 onwards; on older versions this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Registers one channel per push type, using its toString value as the channel id, so
            // changing that value creates a new channel instead of editing the old one.
            for (PushType pushType : PushType.values())
            {

                CharSequence name = getString(pushType.getChannelNameId());
                String description = getString(pushType.getChannelDescriptionId());
                int importance = pushType.getChannelImportance();
                NotificationChannel channel = new NotificationChannel(pushType.toString(), name, importance);
                channel.setDescription(description);
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }

            // Download

            CharSequence name = getString(R.string.channel_name_status);
            String description = getString(R.string.channel_descr_status);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("DOWNLOAD_CHANNEL", name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // The login is checked on every resume; with no stored login the screen finishes and
        // nothing below runs.
        GlobalFragmentStateManager.clearAll();
        if (LoginManager.getInstance().loadLoginFromStorage(this))
        {
            // Check if the user agreed into out AGB

            SharedPreferences preferences = getSharedPreferences("col_settings", MODE_PRIVATE);
            // Until the terms are accepted, the terms screen replaces this one; the zero
            // transitions around startActivity and finish make the swap happen without animation,
            // and the return skips the syncs.
            if (!preferences.getBoolean("isAGB", false))
            {
                startActivity(new Intent(this, AGBActivity.class));
                overridePendingTransition(0, 0);
                finish();
                overridePendingTransition(0, 0);
                return;
            }

            showBadges();
        }
        else
        {
            Out.e(getClass().getSimpleName(), "NO LOGIN DATA FOUND");
            finish(); // GET OUT OF HERE
            return;
        }


        // Only reached with a stored login and accepted terms, so syncs never start for a user who
        // has not passed both checks.
        fetchData(false);
        handleNotifications();
        updateCheckin();

    }

    /**
     * Falls back to "Check-in" when there is no record or no label.
     */
    private String getCommantLabel(WsQRCheckIn checkinData){
        return checkinData == null || checkinData.getCommandlabel() == null ? "Check-in" : checkinData.getCommandlabel();
    }

    /**
     * Does nothing until the menu exists; both onResume and onCreateOptionsMenu call updateCheckin
     * so the label is right whichever runs last.
     */
    private void updateMenuItemCheckIn(String text){
        if(menu != null){
            MenuItem menuItem = menu.findItem(R.id.action_qr_code);
            menuItem.setTitle(text);
        }
    }

    /**
     * Sets the check-in menu title from the stored record: no record shows "Check-In", a valid
     * record with a label shows that label, and an expired record is deleted and the title reset.
     */
    private void updateCheckin(){
        Out.d("UPDATE CHECKIN", "update");
        String jsonString = getJsonCheckinData();
        if(jsonString == null || jsonString.equals("")){
            updateMenuItemCheckIn("Check-In");
        }else {
            Gson gson = CustomGsonBuilder.create();
            Type type = new TypeToken<WsQRCheckIn>() {}.getType();
            WsQRCheckIn checkinData = gson.fromJson(jsonString, type);
            if(checkinData != null){
                if (checkDate(checkinData)){
                    // A valid record without a label leaves the current title unchanged.
                    if(checkinData.getCommandlabel() != null){
                        updateMenuItemCheckIn(getCommantLabel(checkinData));
                    }
                }else{
                    Out.d("Checkout", "date allready over");

                    // Safe to use here because getJsonCheckinData above has already created the
                    // connector.
                    propertyConnector.deleteJsonData();
                    updateMenuItemCheckIn("Check-In");
                }


            }
        }
    }

    /**
     * Creates the connector on first use and returns the stored JSON, which may be null or empty
     * when no check-in is saved.
     */
    private String getJsonCheckinData(){
        if(propertyConnector == null){
            propertyConnector = SharedPreferencesConnectorQRCodeCheckin.getInstance(this);
        }
        return propertyConnector.getJsonData();
    }

    /**
     * A record without an expiry date counts as valid. With one, it is valid only if that date is
     * strictly after now, so an expiry equal to now counts as expired.
     */
    private boolean checkDate(WsQRCheckIn checkinData){
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        Date validDate = checkinData.getValidto();
        if(validDate != null){
            Out.d("Checkout", "date is in future "+checkinData.getValidto());
            if(checkinData.getValidto().after(currentDate)){
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSyncFinished()
    {

    }

    /**
     * Dispatches on the result type: rights update groups and theme and re-theme the screen,
     * course data refreshes the preview and banner, and check-in data refreshes the menu label.
     * Other types are only logged.
     */
    @Override
    protected void onSyncResult(Serializable result, boolean hadOnlineSync)
    {
        Out.i(getClass().getSimpleName(), "MAIN SYNC: " + result);
        if (result instanceof WsUserRights)
        {

            LoginManager manager = LoginManager.getInstance();
            WsUserRights rights = (WsUserRights) result;
            manager.setGroups(this, rights.getGroups());

            ThemeManager themeManager = ThemeManager.getInstance();
            // The theme is rebuilt from the institutes and selected theme in the rights, and
            // setTheme then repaints the screen with it.
            themeManager.updateTheme(getApplicationContext(), rights.getInstitutes(), rights.getSelectedTheme());
            setTheme();
        }
        else if (result instanceof CourseAndEvents)
        {
            // if the actual onlive sync was performed
            displayEvent((CourseAndEvents) result, hadOnlineSync);
        } else if (result instanceof WsQRCheckIn){
            updateCheckin();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        updateCheckin();
        return true;
    }

    /**
     * Parses the stored record: "checkout" asks to confirm a checkout, while "checkin", no
     * command, no record or an unparsable record open the scanner. Any other command string does
     * nothing.
     */
    private void handleCheckinRequest(){
        String jsonString = getJsonCheckinData();
        if(jsonString == null || jsonString.equals("")){
            openCheckinActivity();
        }else {
            Gson gson = CustomGsonBuilder.create();
            Type type = new TypeToken<WsQRCheckIn>() {}.getType();
            WsQRCheckIn checkinData = gson.fromJson(jsonString, type);
            if(checkinData != null){
                if (checkinData.getCommand() != null){
                    switch(checkinData.getCommand()){
                        case "checkout":
                            showCheckoutDialog(checkinData);
                            break;
                        case "checkin":
                            openCheckinActivity();
                            break;
                    }
                }else{
                    openCheckinActivity();
                }
            }else{
                openCheckinActivity();
            }
        }
    }

    private void openCheckinActivity(){
        Intent i = new Intent(this, QRCodeCheckInActivity.class);
        startActivity(i);
    }

    /**
     * An empty or missing confirm message is replaced by a default on this parsed object only; the
     * stored JSON is not rewritten.
     */
    private void showCheckoutDialog(WsQRCheckIn checkinData){
        if(checkinData.getConfirmmessage()==null || checkinData.getConfirmmessage().equals("")){
            checkinData.setConfirmmessage("Möchten Sie Ihre Anwesenheit austragen?");
        }

        new AlertDialog.Builder(this)
                .setTitle(checkinData.getCommandlabel())
                .setMessage(checkinData.getConfirmmessage())

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the "checkout" sync; its result arrives in
                        // onSyncResult, and a WsQRCheckIn result refreshes the menu label.
                        sync("checkout",true, true);
                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Opens the screen for the chosen item; the login item passes "force" set to true to the login
     * screen, and the QR item goes through handleCheckinRequest.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id){
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_support:
                startActivity(new Intent(this, SupportContactActivity.class));
                break;
            case R.id.action_social_networks:
                startActivity(new Intent(this, SocialMediaActivity.class));
                break;
            case R.id.action_download_container:
                startActivity(new Intent(this, DownloadContainerActivity.class));
                break;
            case R.id.action_faq:
                startActivity(new Intent(this, CategoryActivity.class));
                break;
            case R.id.action_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.action_login:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("force", true);
                startActivity(intent);
                break;
            case R.id.action_qr_code:
                handleCheckinRequest();
                break;
        }

        // Returns true for settings at once; every other item, handled above or not, returns what
        // the superclass returns.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

}
