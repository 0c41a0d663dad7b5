package campus.android.bildungscentrum.de.ocmobil.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import campus.android.bildungscentrum.de.ocmobil.network.ws.util.ByteArrayBase64TypeAdapter;

/**
 * Creates the Gson used for all server data and JSON caches: byte arrays as Base64 text, dates
 * in the sync pattern.
 */
public class CustomGsonBuilder {

    public static Gson create() {
        return new GsonBuilder()
                .registerTypeAdapter(byte[].class, new ByteArrayBase64TypeAdapter())
                .setDateFormat(GlobalSettings.DATE_FORMAT.SYNC_PATTERN)
                .create();
    }
}
