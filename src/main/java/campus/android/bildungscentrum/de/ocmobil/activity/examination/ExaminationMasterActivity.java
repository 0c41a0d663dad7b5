/*
 * Shows the examination master list on single-pane layouts and hands the user's choice back to the
 * launching activity as a result. A tapped position comes back as "subKey" with "exit" false, and
 * a back press comes back as "exit" true, both on the launch intent itself. On dual-pane layouts
 * it finishes at once in onCreate, before any view or drawer is set up. While shown it takes part
 * in the app lock. onResume asks ApplicationLock whether to lock and, when the "secureExam"
 * setting is also on, opens LoginActivity for a result. onActivityResult then finishes the screen
 * unless the login comes back unlocked.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.examination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.ApplicationLock;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Master activity of the examination master-detail screens. Finishes itself
 * on dual pane layouts and returns the selected item to the caller.
 */
public class ExaminationMasterActivity extends BaseActivity implements ExaminationActivityFragment.OnItemSelectedListener {

    /**
     * Boolean intent extra; when true the navigation drawer opens as soon as the screen is
     * created. A missing extra counts as false.
     */
    public static final String EXTRA_NAVIGATION_DRAWER = "navi";

    private NavigationDrawer drawer;
    /**
     * Lock state last worked out in onResume or onActivityResult; true only when both
     * ApplicationLock and the "secureExam" setting ask for it.
     */
    private boolean locked;
    private SharedPreferences sharedPreferencesSettings;

    /**
     * Hint bubble layout; hidden on create and shrunk away by onMenuePOSelected when it is
     * visible.
     */
    private View layoutHint;
    private Handler handler;
    private Runnable runnerHint;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings store shared by the lock checks, which read "secureExam", and by the hint flag
        // "settPoHint".
        sharedPreferencesSettings = getSharedPreferences("col_settings", Context.MODE_PRIVATE);
        if(getResources().getBoolean(R.bool.dual_pane)) {
            Out.d("MASTER", "Killing Master");
            finish();
        } else {
            setContentView(R.layout.activity_examination);

            layoutHint = findViewById(R.id.layout_hint);
            ImageView imageViewBubbleTop = findViewById(R.id.image_view_bubble_top);
            TextView imageViewBubbleBottom = findViewById(R.id.image_view_bubble_bottom);

            // The hint starts hidden, so the shrink in onMenuePOSelected only plays if the bubble
            // has been made visible again since.
            layoutHint.setVisibility(View.GONE);

            handler = new Handler();
            runnerHint = new Runnable() {
                @Override
                public void run() {
                }
            };

            drawer = new NavigationDrawer(this);
            drawer.setSelectedItem(NavigationDrawer.Screen.EXAMINATIONS.getSelection());

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                boolean openDrawer = extras.getBoolean(EXTRA_NAVIGATION_DRAWER, false);
                if (openDrawer) {
                    drawer.openDrawer();
                }
            }

            ThemeManager themeManager = ThemeManager.getInstance();
            themeManager.applyThemeToListView(drawer.getDrawerList());
            themeManager.applyThemeToFAB(this, findViewById(R.id.btn_fab));
            themeManager.applyThemeToActionBar(this);
            themeManager.applyThemeToHintBubble(imageViewBubbleTop, imageViewBubbleBottom);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Out.i("Master", "Request matching? " + requestCode);
        Out.i("Master", "Request ok? " + (resultCode == Activity.RESULT_OK));
        // Only the login request is handled. With RESULT_OK the lock stays on when the "lock"
        // extra is true or missing and "secureExam" is on. For example, lock true but secureExam
        // false gives false, so ApplicationLock is unlocked and the screen stays. Any other result
        // code, such as a cancelled login, closes the screen without a transition.
        switch (requestCode) {
            case ApplicationLock.REQUEST_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    locked = extras.getBoolean("lock", true);
                    locked = locked & sharedPreferencesSettings.getBoolean("secureExam", false);
                    ApplicationLock.setLock(locked);
                    if (locked) {
                        Out.i("Master", "Finish due to lock");
                        finish();
                        overridePendingTransition(0, 0);
                    }
                } else {
                    Out.i("Master", "Finish due to lock");
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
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
    protected void onPause() {
        super.onPause();
        // Pairs with ApplicationLock.activityStarted in onResume; the pending hint runnable is
        // also dropped so it cannot run while paused.
        ApplicationLock.activityStopped();
        handler.removeCallbacks(runnerHint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ApplicationLock decides from its own state whether the app counts as locked on return.
        // The "secureExam" setting must also be on, so with it off the login screen never opens
        // here.
        locked = ApplicationLock.activityStarted();
        locked = locked & sharedPreferencesSettings.getBoolean("secureExam", false);
        if (locked) {
            Out.i("Master", "Start Login");
            Intent startIntent = new Intent(this, LoginActivity.class);
            // The login screen is opened with "force" and "lock" set; its result comes back in
            // onActivityResult.
            startIntent.putExtra("force", true);
            startIntent.putExtra("lock", true);
            startActivityForResult(startIntent, ApplicationLock.REQUEST_CODE_LOGIN);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer gets the first chance at the item, such as its toggle; the settings item is
        // consumed without any action.
        if (drawer.onOptionsItemSelected(item)) {
            return true;
        }
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first and the screen stays. Only a back press with the drawer
        // closed returns "exit" true on the launch intent, so the caller receives its own extras
        // plus that flag.
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            Intent resultIntent = getIntent();
            resultIntent.putExtra("exit", true);
            setResult(Activity.RESULT_OK, resultIntent);
            Out.d("MASTER", "Killing Master");
            super.onBackPressed();
        }
    }

    @Override
    public void onMasterItemSelected(int position) {
            // Clears the hint flag and hides the bubble before the result is set and the screen
            // finishes.
            onMenuePOSelected();


            Out.i("ITEMSELECTED", "ITEMSELECTED " + position);
            Intent resultIntent = getIntent();
            resultIntent.putExtra("exit", false);
            // subKey holds the position exactly as the fragment passed it; "exit" false tells the
            // caller an item was chosen rather than the screen left.
            resultIntent.putExtra("subKey", position);
            setResult(Activity.RESULT_OK, resultIntent);
            Out.d("MASTER", "Killing Master");
            finish();
    }

    @Override
    public void onMenuePOSelected() {
        SharedPreferences.Editor editor = sharedPreferencesSettings.edit();
        // Persisted asynchronously by apply; the change is made whether or not the bubble is
        // currently shown.
        editor.putBoolean("settPoHint", false);
        editor.apply();
        if (layoutHint.getVisibility() == View.VISIBLE) {
            // Scales both axes from 1 to 0 around a pivot at 97% of the width and the top edge, so
            // the bubble shrinks toward its top right corner over 200 ms.
            Animation shrinkAnimation = new ScaleAnimation(
                    1f, 0f, // Start and end values for the X axis scaling
                    1f, 0f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.97f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.00f); // Pivot point of Y scaling
            shrinkAnimation.setDuration(200);
            shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation leaves the real visibility untouched, so the layout is
                    // hidden here at the end; without this the bubble would be drawn again at full
                    // size.
                    layoutHint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            layoutHint.startAnimation(shrinkAnimation);
        }
    }
}
