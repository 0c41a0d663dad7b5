package campus.android.bildungscentrum.de.ocmobil;


import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does (README: the start command): the stand-in server runs, the launcher intent of the
 * manifest is delivered, each screen the app opens is shown in turn, and the screen left showing is printed.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("Stand-in campus server: " + Host.start().getBaseUrl());
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.settle();
        for (Activity next = Host.launchNextStarted(); next != null; next = Host.launchNextStarted()) {
            screen = next;
            Host.settle();
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName()
                + (screen.isFinishing() ? " (finishing)" : "") + " - " + screen.getTitle());
    }
}
