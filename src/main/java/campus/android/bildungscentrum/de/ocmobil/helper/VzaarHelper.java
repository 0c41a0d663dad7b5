/*
 * Keeps one shared in-memory map from video id to VzaarBean for the running process. getInstance
 * creates the map on its first call.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.VzaarBean;

import java.util.HashMap;
import java.util.Map;

public class VzaarHelper {
    private static VzaarHelper instance;
    private Map<String, VzaarBean> tokens = new HashMap<>();

    public static VzaarHelper getInstance() {
        if (instance == null) {
            instance = new VzaarHelper();
        }
        return instance;
    }

    private VzaarHelper() { }

    /**
     * Adding a bean under an id that is already present replaces the earlier bean.
     */
    public void addToken(String videoId, VzaarBean vzaarBean) {
        tokens.put(videoId, vzaarBean);
    }

    /**
     * Returns null for an id that was never added. Nothing is persisted, so a new process starts
     * with an empty map.
     */
    public VzaarBean getToken(String videoId) {
        return tokens.get(videoId);
    }
}
