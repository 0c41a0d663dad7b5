package campus.android.bildungscentrum.de.ocmobil.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.activity.LayerDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayerType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notification layers as a single JSON list in the "col_layer" preferences. Flags for
 * evaluation layers are stored next to that list.
 */
public class NotificationLayerManager {

    private static NotificationLayerManager util;

    private Gson gson;

    private NotificationLayerManager() {
        gson = CustomGsonBuilder.create();
    }

    /**
     * Liefert eine Instanz der {@link NotificationLayerManager} Klasse zurück
     *
     * @return {@link NotificationLayerManager} Instanz
     *
     */
    public static NotificationLayerManager getInstance() {
        if (util == null) {
            util = new NotificationLayerManager();
        }
        return util;
    }

    /**
     * No stored list gives the default "", and Gson returns null for empty input. The fallback
     * makes sure callers always get a mutable list, never null.
     */
    private List<WsLayer> loadNotifications(Context context) {
        SharedPreferences sp = context.getSharedPreferences("col_layer", Context.MODE_PRIVATE);
        String jsonLayerList = sp.getString("jsonLayerList", "");
        List<WsLayer> result = gson.fromJson(jsonLayerList, new TypeToken<ArrayList<WsLayer>>() {
        }.getType());
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Entfernt alle Notifications eines {@link WsLayerType} Typs aus dem Cache.
     *
     * @param context   Context
     * @param layerType WsLayerType
     * @see WsLayerType
     * @see #showNotification(Context, WsLayer)
     */
    public void removeAllOfType(Context context, WsLayerType layerType) {
        // Layers whose type is null never equal layerType, so they are kept. The filtered list is
        // written back through updateAll, which also rebuilds the evaluation flags.
        List<WsLayer> currentNotifications = loadNotifications(context);
        List<WsLayer> newList = new ArrayList<>();
        for (WsLayer layer : currentNotifications) {
            if (!layerType.equals(layer.getType())) {
                newList.add(layer);
            }
        }
        updateAll(context, newList);
    }

    /**
     * Ersetzt alle Notifications im Cache
     *
     * @param context    Context
     * @param notes List<WsLayer>
     * @see WsLayer
     * @see #showNotification(Context, WsLayer)
     */
    public void updateAll(Context context, List<WsLayer> notes) {
        // Clearing the whole file first also drops both evaluation flags. They come back below
        // only if the new list still holds such a layer, so the flags never outlive their layers.
        SharedPreferences sp = context.getSharedPreferences("col_layer", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
        // A null list is stored as "", which loadNotifications reads back as an empty list.
        String jsonLayerList = notes != null ? gson.toJson(notes) : "";
        sp.edit().putString("jsonLayerList", jsonLayerList).apply();

        if (notes != null) {
            //Vormerken, ob Evaluationsdaten für Studenten oder Dozenten enthalten sind
            for (WsLayer wsLayer : notes) {
                // The flags are only ever set to true here. Removing them relies on the clear
                // above.
                if (WsLayerType.EVAL_STUDENT.equals(wsLayer.getType())) {
                    sp.edit().putBoolean("jsonLayerEvalStudent", true).apply();
                } else if (WsLayerType.EVAL_DOCENT.equals(wsLayer.getType())) {
                    sp.edit().putBoolean("jsonLayerEvalLecturer", true).apply();
                }
            }
        }
    }

    /**
     * Liefert alle gespeicherten Benachrichtigungen
     *
     * @param context Context
     * @return {@link List} von {@link WsLayer}
     * @see #showNotification(Context, WsLayer)
     */
    public List<WsLayer> getCurrentNotifications(Context context) {
        return loadNotifications(context);
    }

    /**
     * Öffnet die Detailansicht der Benachrichtigungen
     *
     * @param context Context
     * @param layer WsLayer
     */
    public void showNotification(Context context, WsLayer layer) {
        Intent intent = new Intent(context, LayerDetailActivity.class);
        context.startActivity(intent);
    }
}
