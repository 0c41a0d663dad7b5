/*
 * Routes console and Android Log output through two fixed switches. While isDebug is false,
 * gotHere, d and i do nothing. e still logs because alwaysShowCritical is true, so only error
 * messages reach Logcat.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.util.Log;

public class Out {
    private final static boolean isDebug = false;
    private final static boolean alwaysShowCritical = true;

    public static void gotHere() {
        if (isDebug) {
            gotHere("i got here");
        }
    }

    public static void gotHere(String msg) {
        if (isDebug) {
            System.out.println(msg);
        }
    }

    public static void d(String msg, String msg2) {
        if (isDebug) {
            Log.d(msg, msg2);
        }
    }

    public static void e(String msg, String msg2) {
        if (isDebug || alwaysShowCritical) {
            // A null second argument is replaced by the text "null" before it is passed to Log.e.
            if (msg2 == null) {
                msg2 = "null";
            }
            Log.e(msg, msg2);
        }
    }

    public static void i(String msg, String msg2) {
        if (isDebug) {
            Log.i(msg, msg2);
        }
    }
}
