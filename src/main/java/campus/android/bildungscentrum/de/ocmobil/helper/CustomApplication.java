package campus.android.bildungscentrum.de.ocmobil.helper;

import android.app.Application;
import android.content.Context;

/**
 * Application class; keeps the application context for code that has no context of its own.
 */
public class CustomApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
