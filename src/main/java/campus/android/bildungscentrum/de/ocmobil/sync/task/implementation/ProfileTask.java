/*
 * Runs profile sync work for the profile task group: it reads and edits the signed-in person's
 * profile and its default lists against the web service and keeps copies in SharedPreferences.
 * handleTaskRequest maps a task name to a workflow; each workflow checks for thread interruption
 * between steps, sends a broadcast with each SyncResult and always ends with finishTask. Read
 * workflows broadcast the cached copy first and then the web copy, and cache the web copy only if
 * the thread is still running. Write and delete workflows send one request, broadcast the reply
 * and cache the profile carried in it. Badge images are cached apart from the profile, under their
 * icon name.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAddress;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsBadge;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsProfileActionResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsProfileDefaults;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileTask extends BasicTask<Serializable> implements Serializable {

    /**
     * Group key returned by getGroupIdent; the TASK_ names below are the keys that
     * handleTaskRequest switches on.
     */
    public static final String GROUP_IDENT = "Profile#";

    public static final String TASK_GET_PROFILE = "getProfile";
    public static final String TASK_LOAD_LISTS = "getDefaultLists";

    public static final String TASK_SEND_UPDATE_ADDRESS = "sendUpdateAddress";
    public static final String TASK_SEND_NEW_ADDRESS = "sendNewAddress";

    public static final String TASK_DELETE_ADDRESS = "deleteAdd";
    public static final String TASK_DELETE_COM = "deleteCom";

    public static final String TASK_SEND_UPDATE_COM = "sendUpdateCom";
    public static final String TASK_SEND_NEW_COM = "sendNewCom";

    /**
     * These URLs are built once, when the class is initialised, from ServerInformation; the badge
     * URL uses the base without the web-service part, and the others hang off the service base.
     */
    public static final String URL_BADGE = ServerInformation.getBaseUrlNoWS() + "/images/badges/android/";
    public static final String URL_LOAD_PROFILE = ServerInformation.getBaseUrl() + "/profile";
    public static final String URL_LOAD_PROFILE_LISTS = ServerInformation.getBaseUrl() + "/profile/defaults";

    public static final String URL_SEND_COM = ServerInformation.getBaseUrl() + "/profile/communications";
    public static final String URL_SEND_ADDRESS = ServerInformation.getBaseUrl() + "/profile/addresses";

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }

    /**
     * Calls the base class first, then runs the matching workflow on the calling thread; data is
     * passed through untyped and each send or delete checks its type itself.
     */
    @Override
    public void handleTaskRequest(Context context, String name, ThreadCallback callback, Object data, boolean isRefresh) {
        super.handleTaskRequest(context, name, callback, data, isRefresh);
        switch (name) {
            case TASK_GET_PROFILE:
                startWorkflowGetProfile(context, isRefresh);
                break;
            case TASK_LOAD_LISTS:
                startWorkflowGetLists(context);
                break;
            case TASK_SEND_UPDATE_ADDRESS:
                startWorkflowAddress(context, data, false);
                break;
            case TASK_SEND_NEW_ADDRESS:
                startWorkflowAddress(context, data, true);
                break;
            case TASK_SEND_UPDATE_COM:
                startWorkflowCom(context, data, false);
                break;
            case TASK_SEND_NEW_COM:
                startWorkflowCom(context, data, true);
                break;
            case TASK_DELETE_COM:
                startWorkflowDeleteCom(context, data);
                break;
            case TASK_DELETE_ADDRESS:
                startWorkflowDeleteAddress(context, data);
                break;
            // An unknown task name does no work but still ends the task, so the caller is not left
            // waiting.
            default:
                finishTask(context, null);
                break;
        }
    }

    /**
     * The write and delete replies wrap the updated profile in a WsProfileActionResponse, and
     * storeLocal caches only a WsPerson, so this unwraps the profile and keeps the error and
     * newData flags. Any other result, null included, is returned as it is.
     */
    private SyncResult transform(SyncResult tmp) {
        if (tmp != null
                && tmp.result != null
                && tmp.result instanceof WsProfileActionResponse) {
            return new SyncResult(((WsProfileActionResponse) tmp.result).getProfile(), tmp.error, tmp.newData);
        }
        return tmp;
    }

    /**
     * The broadcast gets the raw reply, so listeners can read its errors, while the cache gets the
     * unwrapped profile.
     */
    public void startWorkflowDeleteAddress(Context context, Object data) {
        SyncResult tmp;
        if (!Thread.currentThread().isInterrupted()) {
            tmp = deleteWebAddress(context, data);
            sendBroadcast(context, tmp, null);
            // storeLocal skips the write when the reply has an error or no result, so a failed
            // delete leaves the cached profile as it was.
            storeLocal(context, transform(tmp));
        }

        // finishTask runs even when the thread was interrupted before the request was made.
        finishTask(context, null);
    }

    public void startWorkflowDeleteCom(Context context, Object data) {
        SyncResult tmp;
        if (!Thread.currentThread().isInterrupted()) {
            tmp = deleteWebCom(context, data);
            sendBroadcast(context, tmp, null);
            storeLocal(context, transform(tmp));
        }

        finishTask(context, null);
    }

    public void startWorkflowAddress(Context context, Object data, boolean createNew) {
        SyncResult tmp;
        if (!Thread.currentThread().isInterrupted()) {
            tmp = sendWebAddress(context, data, createNew);
            sendBroadcast(context, tmp, null);
            storeLocal(context, transform(tmp));
        }

        finishTask(context, null);
    }

    public void startWorkflowCom(Context context, Object data, boolean createNew) {
        SyncResult tmp;
        if (!Thread.currentThread().isInterrupted()) {
            tmp = sendWebCom(context, data, createNew);
            sendBroadcast(context, tmp, null);
            storeLocal(context, transform(tmp));
        }

        finishTask(context, null);
    }

    /**
     * Sends the cached default lists first so a screen can fill at once, then fetches fresh lists
     * and sends them as a second broadcast.
     */
    public void startWorkflowGetLists(Context context) {
        SyncResult tmp;

        if (!Thread.currentThread().isInterrupted()) {
            tmp = loadLocalLists(context);
            sendBroadcast(context, tmp, null);
        }

        if (!Thread.currentThread().isInterrupted()) {
            tmp = loadWebLists(context);
            sendBroadcast(context, tmp, null);
            // The web result is cached only if the thread was not interrupted during the request;
            // an interrupted run leaves the earlier cached lists in place.
            if (!Thread.currentThread().isInterrupted()) {
                storeLocalLists(context, tmp);
            }
        }

        finishTask(context, null);
    }

    /**
     * Same two-step order as the lists: cached profile first, then the web profile. loadWeb
     * returns a WsPerson directly, so no transform is needed before storeLocal.
     */
    public void startWorkflowGetProfile(Context context, boolean isRefresh) {
        SyncResult tmp;

        if (!Thread.currentThread().isInterrupted()) {
            tmp = loadLocal(context);
            sendBroadcast(context, tmp, null);
        }

        if (!Thread.currentThread().isInterrupted()) {
            tmp = loadWeb(context, isRefresh);
            sendBroadcast(context, tmp, null);
            if (!Thread.currentThread().isInterrupted()) {
                storeLocal(context, tmp);
            }
        }

        finishTask(context, null);
    }

    /*
    Private Helper Functions
     */

    private void setAdditionalErrors(SyncResult result) {
        // Adds the server's per-action messages to the result's error. result.result is cast to
        // WsProfileActionResponse, so this is only called after requests that ask for that type.
        // Messages are joined, each ending in a newline, so ["a", "b"] becomes "a\nb\n".
        if (result.result != null) {
            List<String> errors = ((WsProfileActionResponse) result.result).getErrors();
            if (errors != null && errors.size() > 0) {
                String messages = "";
                for (String s : errors) {
                    messages += s + "\n";
                }
                // With no transport error the ONLY_ADDITIONAL_ERROR constant is used to carry the
                // messages; otherwise they are attached to the error that is already there.
                if (result.error == null) {
                    TaskError mError = TaskError.ONLY_ADDITIONAL_ERROR;
                    mError.setAdditionalMessage(messages);
                    result.error = mError;
                } else {
                    result.error.setAdditionalMessage(messages);
                }
            }
        }
    }

    /**
     * Fills in each badge's icon bytes, from the badge cache or else from the server. It runs for
     * both the web profile and the cached profile, so loadLocal can also reach the network when a
     * badge is not cached yet.
     */
    private void loadBadges(WsPerson result, Context mContext) {
        byte[] tmp;
        if (result != null && result.getBadges() != null) {
            for (WsBadge badge : result.getBadges()) {
                if (badge != null
                        && badge.getIcon() != null
                        && badge.getIcon().length() > 0) {
                    tmp = loadBadgeLocal(mContext, badge.getIcon());
                    // A cache miss triggers a download; a failed download gives null, which
                    // storeBadge skips, so the badge ends up with null icon data and will be
                    // fetched again next time.
                    if (tmp == null) {
                        Out.d(getClass().getSimpleName(), "Badge not found; Downloading: " + badge.getIcon());
                        tmp = loadBadgeWeb(mContext, badge.getIcon());
                        storeBadge(mContext, tmp, badge.getIcon());
                    }
                    badge.setIconData(tmp);
                }
            }
        }
    }

    /**
     * Badges are kept in their own preferences file under "badge_" plus the icon name, as a
     * Gson-encoded byte array; an empty or absent entry reads as not cached.
     */
    private byte[] loadBadgeLocal(Context mContext, String ident) {
        SharedPreferences data = mContext.getSharedPreferences("col_badges", Context.MODE_PRIVATE);
        Gson gson = CustomGsonBuilder.create();
        String json = data.getString("badge_" + ident, null);

        if (json != null && json.length() > 0) {
            return gson.fromJson(json, byte[].class);
        }
        return null;
    }

    private byte[] loadBadgeWeb(Context mContext, String ident) {
        Bitmap bitmap = null;
        InputStream is;
        // The icon name is the file name without extension, so an icon "gold" is fetched from
        // URL_BADGE + "gold.png".
        ApiRequest request = new ApiRequest(null, null, URL_BADGE + ident + ".png", true, true, WebRequestHandler.Method.GET);
        Out.d(getClass().getSimpleName(), "Downloading Badge: " + request.getUrl());
        is = getInputStream(mContext, request);
        // The stream is closed once decoding is done; a close failure is only logged and the
        // decoded bitmap is still used.
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The decoded bitmap is encoded again as PNG, so the stored bytes are a PNG and not the
        // raw pixel buffer whose size is logged above. A null bitmap means no stream or data that
        // would not decode.
        if (bitmap != null) {
            Out.i(getClass().getSimpleName(), "Bitmap size: " + FileHelper.humanReadableByteCount(bitmap.getByteCount()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Out.i(getClass().getSimpleName(), "Bitmap size compressed: " + FileHelper.humanReadableByteCount(byteArray.length));

            return byteArray;
        } else {
            Out.i(getClass().getSimpleName(), "Could not decode bitmap");
        }

        return null;
    }

    private void storeBadge(Context mContext, byte[] image, String ident) {
        // Nothing is written without image bytes, a context or a non-empty icon name.
        if (image != null && mContext != null && ident != null && ident.length() > 0) {
            SharedPreferences sharedPref = mContext.getSharedPreferences("col_badges", Context.MODE_PRIVATE);

            SharedPreferences.Editor mEditor = sharedPref.edit();
            Gson gson = CustomGsonBuilder.create();
            mEditor.putString("badge_" + ident, gson.toJson(image)).apply();
        }
    }


    /*
    Web Functions
     */

    private SyncResult delete(Context mContext, Object data, String url) {
        // Shared by both delete calls: data must be a Long id, added as a path segment, so id 42
        // on the address URL gives ".../profile/addresses/42". A wrong type returns WRONG_ARGUMENT
        // and no request is sent.
        ApiRequest request;
        SyncResult tmp;

        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data instanceof Long) {
                request = new ApiRequest(null, null, url + "/" + data, true, true, WebRequestHandler.Method.DELETE);
                tmp = getWebResponse(mContext, WsProfileActionResponse.class, request, true, false);
                setAdditionalErrors(tmp);
                return tmp;
            } else {
                return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
            }
        }
    }

    public SyncResult deleteWebAddress(Context mContext, Object data) {
        return delete(mContext, data, URL_SEND_ADDRESS);
    }

    public SyncResult deleteWebCom(Context mContext, Object data) {
        return delete(mContext, data, URL_SEND_COM);
    }

    /**
     * Sends the whole WsAddress as JSON to the collection URL; the id is not put in the path, so
     * the server has to find it in the body.
     */
    public SyncResult sendWebAddress(Context mContext, Object data, boolean createNew) {
        ApiRequest request;
        SyncResult tmp;
        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data instanceof WsAddress) {
                Gson gson = CustomGsonBuilder.create();

                // createNew picks POST for a new entry and PUT for a change; both use the same
                // URL.
                WebRequestHandler.Method method = (createNew ? WebRequestHandler.Method.POST : WebRequestHandler.Method.PUT);

                request = new ApiRequest(null, gson.toJson(data), URL_SEND_ADDRESS, true, true, method);
                tmp = getWebResponse(mContext, WsProfileActionResponse.class, request, true, false);
                setAdditionalErrors(tmp);
                return tmp;
            } else {
                return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
            }
        }
    }

    /**
     * Same pattern as sendWebAddress, for a WsCommunicationEntry and the communications URL.
     */
    public SyncResult sendWebCom(Context mContext, Object data, boolean createNew) {
        ApiRequest request;
        SyncResult tmp;
        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data instanceof WsCommunicationEntry) {
                Gson gson = CustomGsonBuilder.create();

                WebRequestHandler.Method method = (createNew ? WebRequestHandler.Method.POST : WebRequestHandler.Method.PUT);

                request = new ApiRequest(null, gson.toJson(data), URL_SEND_COM, true, true, method);

                tmp = getWebResponse(mContext, WsProfileActionResponse.class, request, true, false);
                setAdditionalErrors(tmp);
                return tmp;
            } else {
                return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
            }
        }
    }

    /**
     * Loads the profile and then fills in its badge images before returning, so the broadcast and
     * the cache both see the badge list.
     */
    public SyncResult loadWeb(Context mContext, boolean isManualRefresh) {
        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            // 3600000 ms is 60 × 60 × 1000, one hour; the threshold is registered for the profile
            // URL before each request, and the refresh flag is passed on to getWebResponse.
            long oneHour = 3600000L;
            SyncFloodProtector.getInstance().setSyncThreshold(mContext, URL_LOAD_PROFILE, oneHour);
            ApiRequest request = new ApiRequest(null, null, URL_LOAD_PROFILE, true, true, WebRequestHandler.Method.GET);
            SyncResult profileResult = getWebResponse(mContext, WsPerson.class, request, isManualRefresh, true);
            loadBadges((WsPerson) profileResult.result, mContext);

            return profileResult;
        }
    }

    /*
    Cache Functions
     */

    public SyncResult storeLocal(Context mContext, SyncResult data) {
        // Caches a WsPerson in "col_profile_data" under "profileJSON". A result with an error, or
        // with no result at all, is skipped without notice and still returns an empty success; any
        // other result type returns WRONG_ARGUMENT.
        SharedPreferences sharedPref;

        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data != null && data.error == null && data.result != null) {
                if (data.result instanceof WsPerson) {
                    WsPerson person = (WsPerson) data.result;

                    // The profile is rebuilt field by field with null as the final constructor
                    // argument, and the badge list is set just after.
                    WsPerson newData = new WsPerson(
                            person.getObjectid(),
                            person.getLastname(),
                            person.getFirstname(),
                            person.getGender(),
                            person.getFullname(),
                            person.getPhoto(),
                            person.getCommunicationEntries(),
                            person.getLecturer(),
                            person.getKompetenzfeld1(),
                            person.getKompetenzfeld2(),
                            person.getKompetenzfeld3(),
                            person.getFachgebiet(),
                            person.getSpezialisierung(),
                            person.getDekanat(),
                            person.getHochschulbereich(),
                            person.getPublications(),
                            person.getResearchFocuses(),
                            person.getResearchProjects(),
                            person.getDetailLevel(),
                            person.getPersonalContact(),
                            person.getAddresses(),
                            person.getKurzvita(),
                            person.getImmatrikulationCerts(),
                            person.getAddressCreationAllowed(),
                            person.getCommunicationCreationAllowed(),
                            person.getLoginPerson(),
                            null
                    );

                    // Each badge is copied with null in the slot between icon and color;
                    // loadBadges refills icon data from the badge store when the profile is read
                    // back.
                    newData.setBadges(new ArrayList<WsBadge>());
                    if (person.getBadges() != null) {
                        for (WsBadge b : person.getBadges()) {
                            newData.getBadges().add(new WsBadge(b.getCategory(), b.getTitle(), b.getIcon(), null, b.getColor(), b.getDescription(), b.getLevel()));
                        }
                    }

                    sharedPref = mContext.getSharedPreferences("col_profile_data", Context.MODE_PRIVATE);

                    SharedPreferences.Editor mEditor = sharedPref.edit();
                    Gson gson = CustomGsonBuilder.create();

                    mEditor.putString("profileJSON", gson.toJson(newData)).apply();
                } else {
                    return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
                }
            }
        }

        return new SyncResult(null, null, false);
    }

    /**
     * Reads the cached profile and fills in its badges. When nothing is cached it returns
     * PARSING_ERROR, which the profile workflow broadcasts like any other result before going on
     * to the web step.
     */
    public SyncResult loadLocal(Context mContext) {
        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            long start = System.currentTimeMillis();
            SharedPreferences data = mContext.getSharedPreferences("col_profile_data", Context.MODE_PRIVATE);
            Gson gson = CustomGsonBuilder.create();
            String json = data.getString("profileJSON", null);

            if (json != null) {
                WsPerson result = gson.fromJson(json, WsPerson.class);
                Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - start) + " ms");
                loadBadges(result, mContext);
                return new SyncResult(result, null, false);
            } else {
                return new SyncResult(null, TaskError.PARSING_ERROR, false);
            }
        }
    }

    /**
     * 600000 ms is 10 × 60 × 1000, ten minutes, registered for the lists URL; unlike loadWeb, this
     * passes a fixed false in place of a refresh flag.
     */
    public SyncResult loadWebLists(Context mContext) {
        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            long tenMinutes = 600000L;
            SyncFloodProtector.getInstance().setSyncThreshold(mContext, URL_LOAD_PROFILE_LISTS, tenMinutes);
            ApiRequest request = new ApiRequest(null, null, URL_LOAD_PROFILE_LISTS, true, true, WebRequestHandler.Method.GET);
            return getWebResponse(mContext, WsProfileDefaults.class, request, false, true);
        }
    }

    /**
     * Merges one communication entry into the cached profile JSON instead of replacing the whole
     * profile. It takes either an action reply or a bare entry; with no cached profile nothing is
     * written.
     */
    public SyncResult storeLocalCom(Context mContext, SyncResult data) {
        SharedPreferences sharedPref;

        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data != null && data.error == null && data.result != null) {
                WsCommunicationEntry com;

                if (data.result instanceof WsProfileActionResponse) {
                    com = ((WsProfileActionResponse) data.result).getCommunicationEntry();
                } else {
                    if (data.result instanceof WsCommunicationEntry) {
                        com = (WsCommunicationEntry) data.result;
                    } else {
                        return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
                    }
                }

                sharedPref = mContext.getSharedPreferences("col_profile_data", Context.MODE_PRIVATE);

                SharedPreferences.Editor mEditor = sharedPref.edit();
                Gson gson = CustomGsonBuilder.create();

                String json = sharedPref.getString("profileJSON", null);

                if (json != null) {
                    WsPerson profile = gson.fromJson(json, WsPerson.class);

                    if (profile != null) {
                        if (profile.getCommunicationEntries() != null) {
                            boolean found = false;
                            // Entries are matched by object id; every match is replaced, and the
                            // entry is added at the end only when none matched.
                            for (int i = 0; i < profile.getCommunicationEntries().size(); i++) {
                                if (profile.getCommunicationEntries().get(i).getObjectid().equals(com.getObjectid())) {
                                    profile.getCommunicationEntries().set(i, com);
                                    found = true;
                                }
                            }
                            // When the cached profile has no entry list, nothing is added, but the
                            // profile is still written back unchanged.
                            if (!found) {
                                profile.getCommunicationEntries().add(com);
                            }
                        }
                        mEditor.putString("profileJSON", gson.toJson(profile)).apply();
                    }
                }
            }
        }

        return new SyncResult(null, null, false);
    }

    /**
     * Address counterpart of storeLocalCom: it unwraps or accepts a WsAddress and merges it into
     * the cached profile by object id.
     */
    public SyncResult storeLocalAddress(Context mContext, SyncResult data) {
        SharedPreferences sharedPref;

        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data != null && data.error == null && data.result != null) {
                WsAddress add;

                if (data.result instanceof WsProfileActionResponse) {
                    add = ((WsProfileActionResponse) data.result).getAddress();
                } else {
                    if (data.result instanceof WsAddress) {
                        add = (WsAddress) data.result;
                    } else {
                        return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
                    }
                }

                sharedPref = mContext.getSharedPreferences("col_profile_data", Context.MODE_PRIVATE);

                SharedPreferences.Editor mEditor = sharedPref.edit();
                Gson gson = CustomGsonBuilder.create();

                String json = sharedPref.getString("profileJSON", null);

                if (json != null) {
                    WsPerson profile = gson.fromJson(json, WsPerson.class);

                    if (profile != null) {
                        // A null address list means the new address is dropped, as in
                        // storeLocalCom.
                        if (profile.getAddresses() != null) {
                            boolean found = false;
                            for (int i = 0; i < profile.getAddresses().size(); i++) {
                                if (profile.getAddresses().get(i).getObjectid().equals(add.getObjectid())) {
                                    profile.getAddresses().set(i, add);
                                    found = true;
                                }
                            }
                            if (!found) {
                                profile.getAddresses().add(add);
                            }
                        }
                        mEditor.putString("profileJSON", gson.toJson(profile)).apply();
                    }
                }
            }
        }

        return new SyncResult(null, null, false);
    }

    /**
     * Stores the default lists in the same preferences file as the profile, under their own key,
     * so the two caches are written apart from each other.
     */
    public SyncResult storeLocalLists(Context mContext, SyncResult data) {
        SharedPreferences sharedPref;

        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            if (data != null && data.error == null && data.result != null) {
                if (data.result instanceof WsProfileDefaults) {

                    sharedPref = mContext.getSharedPreferences("col_profile_data", Context.MODE_PRIVATE);

                    SharedPreferences.Editor mEditor = sharedPref.edit();
                    Gson gson = CustomGsonBuilder.create();

                    mEditor.putString("profileDefaultsJSON", gson.toJson(data.result)).apply();
                } else {
                    return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
                }
            }
        }

        return new SyncResult(null, null, false);
    }

    /**
     * Counterpart of loadLocal for the default lists. An absent entry returns PARSING_ERROR
     * instead of an empty list object.
     */
    public SyncResult loadLocalLists(Context mContext) {
        if (mContext == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        } else {
            long start = System.currentTimeMillis();
            SharedPreferences data = mContext.getSharedPreferences("col_profile_data", Context.MODE_PRIVATE);
            Gson gson = CustomGsonBuilder.create();
            String json = data.getString("profileDefaultsJSON", null);

            if (json != null) {
                WsProfileDefaults result = gson.fromJson(json, WsProfileDefaults.class);
                Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - start) + " ms");
                return new SyncResult(result, null, false);
            } else {
                return new SyncResult(null, TaskError.PARSING_ERROR, false);
            }
        }
    }

}
