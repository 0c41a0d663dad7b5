/*
 * Reads the app's version name and display label through the application context that
 * CustomApplication provides; a failed version lookup is logged and returns an empty string.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.content.pm.PackageInfo;

/**
 * Contains static methods to retrieve the appName and appVersion values.
 */
public class AppInfo {

    /**
     * @return  the apps version name
     */
    public static String getAppVersion(){
        String version = "";

        // Any exception from the package lookup leaves version as the empty string, so callers
        // never get null from this method.
        try {
            PackageInfo pInfo = CustomApplication.getAppContext().getPackageManager().getPackageInfo(CustomApplication.getAppContext().getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return version;
    }

    /**
     * @return  the apps name from the manifest
     */
    public static String getAppName(){
        // Resolves the manifest label resource id through the same context, so the name follows
        // the current locale.
        int labelRes = CustomApplication.getAppContext().getApplicationInfo().labelRes;
        return CustomApplication.getAppContext().getString(labelRes);
    }

}
