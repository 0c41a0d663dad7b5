/*
 * Sends a scanned QR value to the server as a check-in or check-out POST. handleTaskRequest reads
 * the string stored under DATA from a Bundle, wraps it in WsSingleDataValue and serializes it with
 * CustomGsonBuilder. It then sets a flood threshold for the chosen URL and calls loadWeb. loadWeb
 * builds the POST ApiRequest and broadcasts the response parsed as WsQRCheckIn unless the thread
 * is interrupted. Every path in handleTaskRequest ends with finishTask, including non-Bundle data
 * and unknown idents.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.os.Bundle;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsQRCheckIn;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsSingleDataValue;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * Synchronize the campus qr codes with the SyncManager.
 */
public class CheckInTask extends BasicTask<WsQRCheckIn> implements Serializable {

    /**
     * urls for POST requests
     */
    public static final String URL_CHECKIN = ServerInformation.getBaseUrl() + "/profile/checkin";
    /**
     * Check-out posts the same JSON body shape as check-in, only to this URL.
     */
    public static final String URL_CHECKOUT = ServerInformation.getBaseUrl() + "/profile/checkout";

    /**
     * tasks
     */
    public static final String CHECKIN = "checkin";
    public static final String CHECKOUT = "checkout";

    /**
     * group
     */
    public static final String GROUP_IDENT = "getCheckIn#";

    /**
     * Bundle key the caller must set to the scanned QR string.
     */
    public static final String DATA = "data";

    @SuppressWarnings("unchecked")
    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback threadCallback, Object data, boolean createDialog) {
        super.handleTaskRequest(context, taskIdent, threadCallback, data, createDialog);

        // Only a Bundle starts a request; null or any other type goes to the else branch, which
        // just finishes the task.
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            // A missing key gives null, which is wrapped and serialized as it is.
            String qrData = bundle.getString(DATA);
            WsSingleDataValue toSend = new WsSingleDataValue(qrData);

            //Convert the data object to json
            String jsonString = CustomGsonBuilder.create().toJson(toSend);

            switch (taskIdent) {
                // Each case sets a threshold of 5 * 60 * 1000 = 300000 ms, five minutes, keyed by
                // its own URL before posting.
                case CHECKIN:

                    // set cooldown
                    SyncFloodProtector.getInstance().setSyncThreshold(context, URL_CHECKIN, 5 * 60 * 1000);

                    // The dialog flag is always true here, whatever createDialog the caller
                    // passed.
                    loadWeb(context, true, URL_CHECKIN, jsonString);
                    finishTask(context, null);
                    break;
                case CHECKOUT:

                    // set cooldown
                    SyncFloodProtector.getInstance().setSyncThreshold(context, URL_CHECKOUT, 5 * 60 * 1000);

                    loadWeb(context, true, URL_CHECKOUT, jsonString);
                    finishTask(context, null);
                    break;
                // Unknown idents send nothing but still finish the task.
                default:
                    finishTask(context, null);
                    break;
            }
        } else {
            finishTask(context, null);
        }
    }

    /**
     * Retrieve campus entries from web
     *
     * @param context      Context for operating
     * @param url          POST request url
     * @param jsonQrString QR Code as JsonString
     */
    @SuppressWarnings("unchecked")
    public void loadWeb(Context context, boolean createDialog, String url, String jsonQrString) {
        // check for context-object thread
        if (context == null) {
            // Without a context no request is built: the NO_CONTEXT_ERROR result is broadcast with
            // the null context and finishTask is called here before returning.
            SyncResult res = new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
            sendBroadcast(context, res, null);
            finishTask(context, null);
            return;
        }

        // load qr informations and store web api response
        ApiRequest a;
        // The QR JSON becomes the POST body; the response is parsed as WsQRCheckIn when broadcast
        // below.
        a = new ApiRequest(
                null,
                jsonQrString,
                url,
                true,
                true,
                WebRequestHandler.Method.POST);

        // broadcast response
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, getWebResponse(context, WsQRCheckIn.class, a, createDialog, true), null);
    }

    // getter
    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
