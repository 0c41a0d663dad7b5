package campus.android.bildungscentrum.de.ocmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;



import com.google.firebase.FirebaseApp;

import campus.android.bildungscentrum.de.ocmobil.helper.SharedPreferencesConnectorQRCodeCheckin;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.CustomSQLHelper;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.ObscuredSharedPreferences;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the part of the Android host under Robolectric, which starts no service and no activity by itself:
 * starts the stand-in campus server once and points the app at it (ocmobil.server), runs the services the app
 * starts, launches the activities it starts, and runs the main looper while the sync threads work.
 */
public final class Host {

    private static CampusStubServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
    }

    /** Starts the stand-in server once per JVM and points the app's ServerInformation at it. */
    public static synchronized CampusStubServer server() {
        if (server == null) {
            server = new CampusStubServer();
            try {
                server.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ocmobil.server", server.getBaseUrl());
        }
        return server;
    }

    /** Before each test: the server runs, and what the app's process kept in memory from the last test is gone. */
    public static CampusStubServer start() {
        services.clear();
        FirebaseApp.clearInstancesForTest();
        createContentProviders();
        closeDatabase();
        resetCheckInStore();
        LoginManager.getInstance().setUsername(null);
        LoginManager.getInstance().setPassword(null);
        server().getState().clearRequests();
        return server();
    }

    /** The app keeps one static database handle; a new process (test) opens its own database. */
    private static void closeDatabase() {
        CustomSQLHelper helper = new CustomSQLHelper(app());
        helper.getWritableDatabase();
        helper.close();
    }

    /** The check-in preferences connector keeps the preferences of the first context it saw, an earlier test's application. */
    private static void resetCheckInStore() {
        try {
            java.lang.reflect.Field util = SharedPreferencesConnectorQRCodeCheckin.class.getDeclaredField("util");
            util.setAccessible(true);
            util.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the content providers of the manifest, as the host does when the app's process starts. */
    @SuppressWarnings("unchecked")
    private static void createContentProviders() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A validated login as LoginActivity leaves it (saved in col_user, terms accepted), with the given groups. */
    public static void loginAs(String user, String password, WsUserGroup... groups) {
        Context app = app();
        app.getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("isAGB", true).commit();
        new ObscuredSharedPreferences(app, app.getSharedPreferences("col_user", Context.MODE_PRIVATE)).edit()
                .putString("user", user).putString("pass", password).commit();
        LoginManager login = LoginManager.getInstance();
        login.setUsername(user);
        login.setPassword(password);
        login.setValidated(app, true);
        login.setGroups(app, new HashSet<>(Arrays.asList(groups)));
    }

    /** The text of one view (textId) in each row of a list, as its adapter draws the rows. */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Pulls the list of a screen down, as the user does to refresh it. */
    public static void pullToRefresh(androidx.fragment.app.Fragment fragment) throws ReflectiveOperationException {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs every service the app started since the last call, as the host would. */
    @SuppressWarnings("unchecked")
    public static boolean runStartedServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            any = true;
            intent = parcelled(intent);
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        return any;
    }

    /**
     * A copy of the intent as a device hands it over: through a parcel, so a service gets its own copy of each
     * request (Robolectric would hand over the very SyncRequest objects, shared by the requests of one task).
     */
    private static Intent parcelled(Intent original) {
        Parcel parcel = Parcel.obtain();
        try {
            original.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Runs services and the main looper until the condition holds and no sync runs, or the time is up. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            boolean started = runStartedServices();
            // Sync threads still running may yet post their results: read before the looper runs what they posted.
            boolean running = SyncManager.getRunningTasks() != null && !SyncManager.getRunningTasks().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = running || shadowOf(app()).peekNextStartedService() != null;
            if (!started && !busy && condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs until all started work is done. */
    public static void settle() {
        runUntil(() -> true, 15000);
    }

    /** Launches the activity the app started last (or null), as the host would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launchNextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            ActivityController<A> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
