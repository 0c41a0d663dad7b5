/*
 * Turns raw image bytes into an Android Bitmap. Null or empty input returns null without calling
 * the decoder.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ByteArrayBitmapConverter {

    public static Bitmap decodeBitmap(byte[] bitmapdata) {
        if(bitmapdata != null && bitmapdata.length > 0) {
            // BitmapFactory also returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        } else {
            return null;
        }
    }
}
