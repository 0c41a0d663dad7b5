/*
 * Read-only bundle of six string lists that supply the choices for profile editing; it has only
 * getters, so its lists come solely from how the object is filled.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

/**
 * Choice lists for editing the profile (address types, countries, states, salutations,
 * communication types).
 */
public class WsProfileDefaults implements Serializable {

    /**
     * Each getter returns the stored list itself, not a copy, so changes by a caller alter this
     * object; any list is null when no value was supplied.
     */
    private List<String> addressTypes;
    private List<String> countries;
    private List<String> germanStates;
    private List<String> salutations;
    private List<String> communicationTypes;
    private List<String> communicationTypesWithNotification;

    public List<String> getAddressTypes() {
        return addressTypes;
    }

    public List<String> getCountries() {
        return countries;
    }

    public List<String> getGermanStates() {
        return germanStates;
    }

    public List<String> getSalutations() {
        return salutations;
    }

    public List<String> getCommunicationTypes() {
        return communicationTypes;
    }

    public List<String> getCommunicationTypesWithNotification() {
        return communicationTypesWithNotification;
    }
}
