package campus.android.bildungscentrum.de.ocmobil.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the scanned QR check-in data under a single key in the "col_qr_checkin" preferences.
 */
public class SharedPreferencesConnectorQRCodeCheckin {

    private static SharedPreferencesConnectorQRCodeCheckin util;
    private SharedPreferences sp;
    private SharedPreferences.Editor spe;

    /**
     * The singleton keeps the preferences obtained from the first Context passed in. Later
     * Contexts are ignored.
     */
    private SharedPreferencesConnectorQRCodeCheckin(Context context) {
        sp = context.getSharedPreferences("col_qr_checkin", Context.MODE_PRIVATE);
        spe = sp.edit();
    }

    /**
     * Liefert eine Instanz der {@link SharedPreferencesConnectorQRCodeCheckin} Klasse zurück
     *
     * @return {@link SharedPreferencesConnectorQRCodeCheckin} Instanz
     *
     */
    public synchronized static SharedPreferencesConnectorQRCodeCheckin getInstance(Context context) {
        if (util == null) {
            util = new SharedPreferencesConnectorQRCodeCheckin(context);
        }
        return util;
    }

    /**
     * Speichert die QR-Code-Daten in den "col_qr_checkin" Cache Speicher
     *
     * @param jsonData QR Code Daten
     *
     */
    public synchronized void saveJsonData(String jsonData) {
        // commit() writes synchronously, so the data is on disk before this method returns.
        spe.putString("jsonData", jsonData).commit();
    }

    /**
     * Liefert die aktuelle im "col_qr_checkin" Cache gespeicherte QR-Code-Daten zurück
     *
     * @return QR-Code-Daten als String
     *
     */
    public synchronized String getJsonData() {
        // Returns "" when nothing has been saved or after deleteJsonData.
        return sp.getString("jsonData", "");
    }

    /**
     * Löscht die aktuelle im "col_qr_checkin" Cache gespeicherte QR-Code-Daten
     *
     */
    public synchronized void deleteJsonData() {
        // Clears every key in "col_qr_checkin", not only "jsonData".
        spe.clear().commit();
    }
}
