package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsOperatingSystem;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPushRegistration;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * This class executes tasks related to push notifications.
 */
public class PushTask extends BasicTask<Serializable> implements Serializable {

    public static final String GROUP_IDENT = "Push#";
    public static final String TASK_REGISTER = "register";
    public static final String TASK_UNREGISTER = "unregister";
    public static final String TASK_UPDATE = "update";

    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback callback, Object workload, boolean syncForced) {
        super.handleTaskRequest(context, taskIdent, callback, workload, syncForced);

        // Register and update share one workflow, because register() itself decides between a
        // first registration and a token replacement.
        switch (taskIdent) {
            case TASK_REGISTER:
                startWorkflowRegister(context, workload);
                break;
            case TASK_UPDATE:
                startWorkflowRegister(context, workload);
                break;
            case TASK_UNREGISTER:
                startWorkflowUnregister(context);
                break;
            default:
                // Unknown idents still finish the task so the caller's callback is released.
                finishTask(context, null);
                break;
        }
    }

    public void startWorkflowRegister(Context context, Object workload) {

        // The broadcast is skipped when the thread is interrupted, but finishTask runs in either
        // case.
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, register(context, workload), null);

        finishTask(context, null);
    }

    public void startWorkflowUnregister(Context context) {

        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, unregister(context), null);

        finishTask(context, null);
    }

    /**
     * This method processes a push notification un-registration.
     * @param context the global application context
     * @return {@link SyncResult} containing Boolean
     */
    public SyncResult unregister(Context context) {
        // The stored token is the client's record of what the server knows; register() reads and
        // writes the same preference.
        SharedPreferences sharedPreferences = context.getSharedPreferences("fcm_collection", Context.MODE_PRIVATE);

        try {

            String pushToken = sharedPreferences.getString("FCMregistrationToken", null);

            // Without a stored token there is nothing to deregister, so this is reported as a
            // wrong argument and nothing is sent.
            if (pushToken != null) {

                ApiResponse apiResponse = sendDeRegistrationToServer(context, pushToken);

                if (apiResponse != null) {
                    if (apiResponse.getError() == null) {
                        // The stored token is cleared only after the server confirms, so a failed
                        // call can be retried with the same token.
                        sharedPreferences.edit().putString("FCMregistrationToken", null).apply();
                        return new SyncResult(new BooleanWrapper(true), apiResponse.getError(), true);
                    } else
                        return new SyncResult(new BooleanWrapper(false), apiResponse.getError(), false);
                } else {
                    return new SyncResult(new BooleanWrapper(false), TaskError.NO_RESPONSE, false);
                }
            } else {
                return new SyncResult(new BooleanWrapper(false), TaskError.WRONG_ARGUMENT, false);
            }
        } catch (Exception e) {
            return new SyncResult(new BooleanWrapper(false), TaskError.CLIENT_INTERNAL_ERROR, true);
        }
    }

    /**
     * This method processes a push notification registration.
     * @param context the global application context
     * @param workload the new push token
     * @return {@link SyncResult} containing Boolean
     */
    public SyncResult register(Context context, Object workload) {
        // Entry is logged at error level here, and the logs below include the full token values.
        Out.e(this.getClass().getSimpleName(), "registering FCM");
        if (context == null) return new SyncResult(new BooleanWrapper(false), TaskError.NO_CONTEXT_ERROR, false);

        if (workload == null) {
            // TaskError is an enum, so this message is set on the shared constant; every use of
            // ONLY_ADDITIONAL_ERROR sets its own message.
            TaskError error = TaskError.ONLY_ADDITIONAL_ERROR;
            error.setAdditionalMessage("Push-Token ist leer");
            return new SyncResult(new BooleanWrapper(false), error, false);
        }

        if (!(workload instanceof String))
            return new SyncResult(new BooleanWrapper(false), TaskError.WRONG_ARGUMENT, false);

        String newPushToken = (String)workload;

        SharedPreferences sharedPreferences = context.getSharedPreferences("fcm_collection", Context.MODE_PRIVATE);

        // A threshold of 0 lets the flood-protection check in sendRegistrationToServer pass for
        // every call.
        SyncFloodProtector.getInstance().setSyncThreshold(context, getName(), 0L);

        String oldPushToken = null;

        try {
            String TAG = this.getClass().getSimpleName();
            Out.i(TAG, "FCM Registration Token: " + newPushToken);

            oldPushToken = sharedPreferences.getString("FCMregistrationToken", null);
            Out.i(TAG, "FCM Stored Token: " + oldPushToken);

            //check if already registered to server
            if (oldPushToken == null) {
                //if we did not store the push token yet, send a call to the internet server to register this device for push notifications
                ApiResponse apiResponse = sendRegistrationToServer(context, newPushToken, null);

                // The token is stored only on success; any failure clears it, so the next call
                // takes the first-registration path again.
                if (apiResponse != null && apiResponse.getError() == null) {
                    sharedPreferences.edit().putString("FCMregistrationToken", newPushToken).apply();
                    Out.i(TAG, "FCM Registration successful");
                    return new SyncResult(new BooleanWrapper(true), null, true);
                } else {
                    sharedPreferences.edit().putString("FCMregistrationToken", null).apply();
                    Out.e(TAG, apiResponse != null? apiResponse.getError().name() : "NO RESPONSE");
                    // The result value is false on this failure path, and the error field carries
                    // the cause.
                    return new SyncResult(new BooleanWrapper(false), apiResponse != null? apiResponse.getError() : TaskError.CLIENT_INTERNAL_ERROR, true);
                }
            } else {

                //if we already stored the push token but FCM gave us a new one, send it to the server to replace the old push token
                if (newPushToken.equals(oldPushToken)) {
                    Out.i(TAG, "Already registered for FCM");
                    return new SyncResult(new BooleanWrapper(true), null, false);
                } else {

                    // The old token is passed so the server can replace it rather than add a
                    // second registration.
                    ApiResponse apiResponse = sendRegistrationToServer(context, newPushToken, oldPushToken);

                    if (apiResponse != null && apiResponse.getError() == null) {
                        sharedPreferences.edit().putString("FCMregistrationToken", newPushToken).apply();
                        Out.i(TAG, "FCM Registration successful");
                        return new SyncResult(new BooleanWrapper(true), null, true);
                    } else {
                        sharedPreferences.edit().putString("FCMregistrationToken", oldPushToken).apply();
                        Out.e(TAG, apiResponse != null? apiResponse.getError().name() : "NO RESPONSE");
                        return new SyncResult(new BooleanWrapper(false), apiResponse != null? apiResponse.getError() : TaskError.CLIENT_INTERNAL_ERROR, true);
                    }
                }
            }
        } catch (Exception e) {
            Out.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
            // An exception keeps the token stored before (none on a first registration), so the
            // next attempt replaces it or registers from scratch.
            sharedPreferences.edit().putString("FCMregistrationToken", oldPushToken).apply();
            return new SyncResult(new BooleanWrapper(false), TaskError.CLIENT_INTERNAL_ERROR, true);
        }
    }

    /**
     * This method sends a network call to the internet server to unregister from push notifications.
     * @param context the global application context
     * @param token the push token
     */
    private ApiResponse sendDeRegistrationToServer(Context context, String token) {

        WsPushRegistration registration = new WsPushRegistration();
        registration.setOs(WsOperatingSystem.ANDROID);
        registration.setToken(token);

        // The body is the JSON form of the token and OS, posted to /push/deregistrations.
        return getApiResponse(context,  new ApiRequest(
                null, CustomGsonBuilder.create().toJson(registration), ServerInformation.getBaseUrl() + "/push/deregistrations", true, true, WebRequestHandler.Method.POST));
    }

    /**
     * This method sends a network call to the internet server to register for push notifications.
     * @param context the global application context
     * @param token the push token
     * @param oldToken the old push token (if existing)
     * @return {@link ApiResponse} containing request information
     */
    private ApiResponse sendRegistrationToServer(Context context, String token, String oldToken) {

        // When flood protection blocks the call, no request is made and a SYNC_FLOOD_PROTECTION
        // response is returned.
        if (SyncFloodProtector.getInstance().isSyncAllowed(context, getName())) {

            // The stored login is loaded before the request is built.
            LoginManager.getInstance().loadLoginFromStorage(context);

            // The time is stored before the request is sent, so it counts even if the request
            // fails.
            SyncFloodProtector.getInstance().storeSync(context, getName(), System.currentTimeMillis());

            WsPushRegistration registration = new WsPushRegistration();
            registration.setOs(WsOperatingSystem.ANDROID);
            registration.setToken(token);
            // A null old token marks a first registration.
            registration.setReplacedToken(oldToken);

            return getApiResponse(context, new ApiRequest(
                    null,CustomGsonBuilder.create().toJson(registration), ServerInformation.getBaseUrl() + "/push/registrations", true, true, WebRequestHandler.Method.POST));
        } else
            return new ApiResponse(null, TaskError.SYNC_FLOOD_PROTECTION, 0);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
