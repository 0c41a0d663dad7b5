/*
 * Reads a text file from the app's assets and returns it as one string, or null when the context
 * or name is null or reading fails.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Small helper class to load an asset
 */
public class AssetHelper {

    public static String loadAssetTextAsString(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }

        BufferedReader in = null;
        try {
            // Lines are joined with '\n' between them only, so line endings are normalised and a
            // trailing newline is dropped: "a\r\nb\n" becomes "a\nb".
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append('\n');
                }

                buf.append(str);
            }
            return buf.toString();

        } catch (IOException e) {
            // Read errors are logged and fall through to the null return after the finally block.
            Log.e("ContentValues", "Error opening asset " + name);
        } finally {
            // Closing the reader also closes the asset stream underneath it; a failure to close is
            // only logged.
            if (in != null) {
                try {
                    in.close();

                } catch (IOException e) {
                    Log.e("ContentValues", "Error closing asset " + name);
                }
            }
        }

        return null;
    }


}
