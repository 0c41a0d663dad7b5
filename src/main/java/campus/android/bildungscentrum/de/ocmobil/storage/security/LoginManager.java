package campus.android.bildungscentrum.de.ocmobil.storage.security;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.storage.info.SharedPrefsInformation;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the login of the current user: username and password (stored obscured in "col_user"),
 * whether the server has accepted them, and the user's groups.
 */
public class LoginManager {

    private static LoginManager instance;

    private String username;
    private String password;
    private boolean validated;
    private Set<WsUserGroup> groups = new HashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPrefsInformation.COLLECTION_USER_DATA, Context.MODE_PRIVATE);
    }

    /**
     * Loads the stored login into memory. A password kept only in memory (login not saved) stays
     * when none is stored.
     * @return whether a validated login with username and password exists
     */
    public boolean loadLoginFromStorage(Context context) {
        SharedPreferences prefs = getPreferences(context);
        ObscuredSharedPreferences obscuredPrefs = new ObscuredSharedPreferences(context, prefs);

        String storedUser = obscuredPrefs.getString(SharedPrefsInformation.USERNAME, null);
        if (storedUser != null) {
            username = storedUser;
        }
        String storedPassword = obscuredPrefs.getString(SharedPrefsInformation.PASSWORD, null);
        if (storedPassword != null) {
            password = storedPassword;
        }
        validated = prefs.getBoolean(SharedPrefsInformation.LOGIN_VALIDATED, false);

        Set<WsUserGroup> storedGroups = new HashSet<>();
        for (String name : prefs.getStringSet(SharedPrefsInformation.USER_GROUPS, new HashSet<String>())) {
            storedGroups.add(WsUserGroup.valueOf(name));
        }
        groups = storedGroups;

        return hasLoginData();
    }

    /**
     * Username and password are known and the server has accepted them.
     */
    public boolean hasLoginData() {
        return hasLoginDataUnvalidated() && validated;
    }

    /**
     * Username and password are known, whether or not the server has accepted them.
     */
    public boolean hasLoginDataUnvalidated() {
        return username != null && password != null;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValidated(Context context, boolean validated) {
        this.validated = validated;
        getPreferences(context).edit().putBoolean(SharedPrefsInformation.LOGIN_VALIDATED, validated).commit();
    }

    /**
     * Never null; empty when no groups are known.
     */
    public Set<WsUserGroup> getGroups() {
        return groups;
    }

    public void setGroups(Context context, Set<WsUserGroup> groups) {
        this.groups = groups != null ? groups : new HashSet<WsUserGroup>();
        Set<String> names = new HashSet<>();
        for (WsUserGroup group : this.groups) {
            names.add(group.name());
        }
        getPreferences(context).edit().putStringSet(SharedPrefsInformation.USER_GROUPS, names).commit();
    }
}
