/*
 * Runs the contact sync workflows. A task name picks one workflow, which loads people from the
 * local PersonDataSource, from the server, or from both, and hands each SyncResult to
 * sendBroadcast. The contact list workflow broadcasts the stored list first, then the server list,
 * and only after that writes the server list into the database, so listeners can receive two
 * results in one run. Person details come from the server, and each badge icon is taken from the
 * "col_badges" preferences cache or downloaded, re-encoded as PNG and cached. Every workflow
 * checks the thread's interrupt flag between steps and still ends with finishTask when
 * interrupted.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsBadge;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.PersonDataSource;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactsTask extends BasicTask<Serializable> implements Serializable
{

    /* url */
    public static final  String URL_CONTACTS      = ServerInformation.getBaseUrl() + "/contacts";
    /**
     * loadWebDetails appends "/" and the person id to this base, and URL_PERSON_SEARCH gets the
     * search text appended directly, so "Meier" becomes "/persons?lastname=Meier".
     */
    public static final  String URL_PERSON        = ServerInformation.getBaseUrl() + "/persons";
    public static final  String URL_PERSON_SEARCH = URL_PERSON + "?lastname=";
    /**
     * Badge images live under the non-WS base; loadBadgeWeb appends the icon name plus ".png".
     */
    public static final  String URL_BADGE         = ServerInformation.getBaseUrlNoWS() + "/images/badges/android/";

    /**
     * Read by loadLocalResults; when true, only personal entries are fetched from the database.
     */
    public static final String BUNDLE_KEY_ONLY_PERSONAL = "onlyPersonalContacts";
    /**
     * sendWebUpdate takes the JSON body to post from this key when its input is a Bundle.
     */
    public static final String BUNDLE_KEY_JSON = "json";

    /* tasks */
    public static final  String TASK_GET_CONTACTS  = "get";
    /**
     * These names are matched in handleTaskRequest; any other name ends the task without work.
     */
    public static final  String TASK_POST_UPDATE   = "postUpdate";
    public static final  String TASK_SAVE_LOCAL    = "saveLocal";
    public static final  String TASK_GET_DETAILS   = "getDetails";
    public static final  String TASK_SEARCH_PERSON = "search";
    /**
     * Returned by getGroupIdent as this task's group key.
     */
    public static final  String GROUP_IDENT        = "Contacts#";

    @Override
    public void handleTaskRequest( Context context, String task, ThreadCallback callback, Object input, boolean cached )
    {
        // The base class handles the request first; the chosen workflow then runs on the same
        // thread, and every branch ends in finishTask.
        super.handleTaskRequest( context, task, callback, input, cached );

        switch ( task )
        {
            case TASK_POST_UPDATE:
                startWorkflowPost( context, input );
                break;

            case TASK_GET_DETAILS:
                startWorkflowGetDetails( context, input );
                break;

            case TASK_SEARCH_PERSON:
                startWorkflowSearch( context, input );
                break;

            case TASK_SAVE_LOCAL:
                startWorkflowSaveLocal( context, input );
                break;

            case TASK_GET_CONTACTS:

                startWorkflowGet( context, cached, input );
                break;


            // Unknown task names finish at once with no broadcast.
            default:
                finishTask( context, null );
                break;
        }
    }

    /**
     * Treats the input as if it were a download and stores it. storeLocalResults writes only a
     * non-empty List whose first item is a PersonEntry, and it reports success either way. Input
     * that is not Serializable, or an interrupted thread, skips both storing and broadcasting.
     */
    public void startWorkflowSaveLocal( Context context, Object input )
    {
        if ( input instanceof Serializable && ! Thread.currentThread().isInterrupted() )
        {
            // The null error lets storeLocalResults accept the wrapped input instead of returning
            // early.
            SyncResult loadedEntries = storeLocalResults( context, new SyncResult( (Serializable) input, null, true ) );

            sendBroadcast( context, loadedEntries, null );
        }

        finishTask( context, null );
    }

    /**
     * The same input feeds both steps, so it has to satisfy sendWebUpdate (a String, or a Bundle
     * with BUNDLE_KEY_JSON) and loadLocalResults (a BooleanWrapper, or a Bundle with
     * BUNDLE_KEY_ONLY_PERSONAL). A plain String posts fine, but the reload then broadcasts
     * WRONG_ARGUMENT. A Bundle carrying both keys satisfies both steps.
     */
    public void startWorkflowPost( Context context, Object input )
    {
        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult syncResult = sendWebUpdate( context, input );

            // The server reply is tagged with TASK_POST_UPDATE so listeners can tell it apart from
            // the reloaded list, which is sent with a null tag.
            sendBroadcast( context, syncResult, TASK_POST_UPDATE );
        }

        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult loadedEntries = loadLocalResults( context, input );

            sendBroadcast( context, loadedEntries, null );
        }

        finishTask( context, null );
    }

    /**
     * The stored list is broadcast before the network call, so listeners get it without waiting
     * for the download. The download is then broadcast and only afterwards saved.
     */
    public void startWorkflowGet( Context context, boolean cached, Object input )
    {
        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult loadedEntries = loadLocalResults( context, input );

            sendBroadcast( context, loadedEntries, null );
        }

        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult downloadedEntries = loadWebResults( context, cached );

            sendBroadcast( context, downloadedEntries, null );

            // Storing is skipped when interrupted after the broadcast. A failed download is passed
            // on anyway, because storeLocalResults itself ignores results with an error or a
            // non-list value.
            if ( ! Thread.currentThread().isInterrupted() )
            {
                storeLocalResults( context, downloadedEntries );
            }
        }

        finishTask( context, null );
    }

    /**
     * Input must be a Long person id; anything else is broadcast as WRONG_ARGUMENT.
     */
    public void startWorkflowGetDetails( Context context, Object input )
    {
        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult loadedDetails = loadWebDetails( context, input );

            sendBroadcast( context, loadedDetails, null );
        }

        finishTask( context, null );
    }

    public void startWorkflowSearch( Context context, Object input )
    {
        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult loadedDetails = searchWeb( context, input );

            sendBroadcast( context, loadedDetails, null );
        }

        finishTask( context, null );
    }

    /**
     * A String input is posted unchanged as the request body. A Bundle must hold BUNDLE_KEY_JSON,
     * and any other input returns WRONG_ARGUMENT without sending a request.
     */
    public SyncResult sendWebUpdate( Context context, Object input )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        String inputString;

        if ( input instanceof String )
        {
            inputString = (String) input;
        }
        else if ( ! ( input instanceof Bundle ) || ! ( (Bundle) input ).containsKey( ContactsTask.BUNDLE_KEY_JSON ) )
        {
            return new SyncResult( null, TaskError.WRONG_ARGUMENT, true );
        }
        else
        {
            inputString = ( (Bundle) input ).getString( ContactsTask.BUNDLE_KEY_JSON );
        }

        ApiRequest request = new ApiRequest( null, inputString, URL_CONTACTS, true, true,
                WebRequestHandler.Method.POST );
        ApiResponse response = getApiResponse( context, request );

        // The whole ApiResponse becomes the result, and its error is copied out so listeners can
        // check it directly.
        return new SyncResult( response, response.getError(), true );
    }

    /**
     * With input 42L the request goes to URL_PERSON + "/42". A non-Long input, such as an Integer
     * 42, is rejected as WRONG_ARGUMENT.
     */
    public SyncResult loadWebDetails( Context context, Object input )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        if ( ! ( input instanceof Long ) )
        {
            return new SyncResult( null, TaskError.WRONG_ARGUMENT, true );
        }

        ApiRequest request = new ApiRequest( null, null, URL_PERSON + "/" + input, true, true,
                WebRequestHandler.Method.GET );
        SyncResult downloadedDetails = getWebResponse( context, WsPerson.class, request, true, false );

        // Badge bytes are filled into the downloaded WsPerson before it is returned, so the
        // broadcast already carries icon data. A null result, as after a failed download, makes
        // loadBadges return at once.
        loadBadges( ( (WsPerson) downloadedDetails.result ), context );

        return downloadedDetails;
    }

    /**
     * For each badge with a non-empty icon name, the local cache is tried first and the server
     * second. iconData stays null when both fail. Null badges and badges with blank icon names are
     * skipped.
     */
    protected void loadBadges( WsPerson result, Context context )
    {
        if ( result == null || result.getBadges() == null )
        {
            return;
        }

        for ( WsBadge currentBadge : result.getBadges() )
        {
            if ( currentBadge == null || currentBadge.getIcon() == null || currentBadge.getIcon().length() <= 0 )
            {
                continue;
            }

            byte[] badgeData = loadBadgeLocal( context, currentBadge.getIcon() );
            if ( badgeData == null )
            {
                Out.d( getClass().getSimpleName(), "Badge not found; Downloading: "
                        + currentBadge.getIcon() );
                badgeData = loadBadgeWeb( context, currentBadge.getIcon() );
            }

            // This also runs after a cache hit, writing the same bytes back. A null from a failed
            // download is not stored, so the next call tries the server again.
            storeBadge( context, badgeData, currentBadge.getIcon() );

            currentBadge.setIconData( badgeData );
        }
    }

    /**
     * Badge bytes are kept as a Gson JSON array under "badge_" plus the icon name. A missing or
     * empty string yields null, which tells the caller to download.
     */
    private byte[] loadBadgeLocal( Context context, String badge )
    {
        final SharedPreferences prefs = context.getSharedPreferences( "col_badges", Context.MODE_PRIVATE );
        final Gson gson = CustomGsonBuilder.create();

        String json = prefs.getString( "badge_" + badge, null );
        byte[] bitmap = null;

        if ( json != null && json.length() > 0 )
        {
            return gson.fromJson( json, byte[].class );
        }

        return bitmap;
    }

    /**
     * For badge "star" the request goes to URL_BADGE + "star.png". The stream is decoded to a
     * Bitmap and re-encoded as PNG at quality 100, so the returned bytes come from Bitmap.compress
     * rather than from the server file. Null is returned when no stream arrives or decoding fails.
     */
    private byte[] loadBadgeWeb( Context context, String badgeName )
    {
        String badgeURL = URL_BADGE + badgeName + ".png";

        ApiRequest request = new ApiRequest( null, null, badgeURL, true, true, WebRequestHandler.Method.GET );

        Bitmap badgeBitmap = null;

        Out.d( getClass().getSimpleName(), "Downloading Badge: " + request.getUrl() );

        final InputStream inputStream = getInputStream( context, request );
        if ( inputStream != null )
        {
            badgeBitmap = BitmapFactory.decodeStream( inputStream );

            // A failure to close is only printed; the bitmap already decoded is still used.
            try
            {
                inputStream.close();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }

        if ( badgeBitmap != null )
        {
            Out.i( getClass().getSimpleName(),
                    "Bitmap size: " + FileHelper.humanReadableByteCount( badgeBitmap.getByteCount() ) );

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            badgeBitmap.compress( Bitmap.CompressFormat.PNG, 100, baos );
            byte[] byteArray = baos.toByteArray();

            Out.i( getClass().getSimpleName(),
                    "Bitmap size compressed: " + FileHelper.humanReadableByteCount( byteArray.length ) );

            return byteArray;
        }
        else
        {
            Out.i( getClass().getSimpleName(), "Could not decode bitmap" );

            return null;
        }
    }

    /**
     * Null bytes, a null context, or a blank name store nothing. apply writes to disk
     * asynchronously.
     */
    private void storeBadge( Context context, byte[] badge, String badgeName )
    {
        if ( badge == null || context == null || badgeName == null || badgeName.length() <= 0 )
        {
            return;
        }

        final SharedPreferences prefs = context.getSharedPreferences( "col_badges", Context.MODE_PRIVATE );
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        final Gson gson = CustomGsonBuilder.create();

        String json = gson.toJson( badge );

        prefsEditor.putString( "badge_" + badgeName, json ).apply();
    }

    public SyncResult searchWeb( Context context, Object input )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        if ( ! ( input instanceof String ) )
        {
            return new SyncResult( null, TaskError.WRONG_ARGUMENT, true );
        }

        ApiRequest request = new ApiRequest( null, null, URL_PERSON_SEARCH + input, true, true,
                WebRequestHandler.Method.GET );
        // The anonymous TypeToken subclass keeps the generic List<WsPerson> type, so Gson builds a
        // list of WsPerson rather than untyped maps.
        Type type = new TypeToken<List<WsPerson>>()
        {
        }.getType();
        SyncResult downloadedContacts = getWebResponse( context, type, request, true, false );

        return downloadedContacts;
    }

    public SyncResult loadWebResults( Context context, boolean cached )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        // 1000 * 60 * 5L is 300000 ms. The threshold is registered for URL_CONTACTS before each
        // contact download.
        SyncFloodProtector.getInstance().setSyncThreshold( context, URL_CONTACTS, 1000 * 60 * 5L ); // 5 Minutes

        ApiRequest request = new ApiRequest( null, null, URL_CONTACTS, true, true, WebRequestHandler.Method.GET );
        Type type = new TypeToken<List<PersonEntry>>()
        {
        }.getType();
        SyncResult downloadedContacts = getWebResponse( context, type, request, cached, true );

        return downloadedContacts;
    }

    /**
     * Synchronized so that calls on the same task instance cannot interleave their database
     * transactions. A missing result, an error or a non-list result writes nothing but still
     * returns a BooleanWrapper(true) with no error.
     */
    public synchronized SyncResult storeLocalResults( Context context, SyncResult downloadedEntries )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        if ( downloadedEntries == null || downloadedEntries.error != null || downloadedEntries.result == null || ! ( downloadedEntries.result instanceof List ) )
        {
            return new SyncResult( new BooleanWrapper( true ), null, false );
        }

        PersonDataSource dataSource = new PersonDataSource( context );

        /* fill new entries */
        dataSource.open();
        dataSource.beginTransaction();

        final List<PersonEntry> entries = new ArrayList<>();

        // Only the first element's type is checked before every element is inserted. An empty list
        // opens and commits an empty transaction.
        if ( ( (List) downloadedEntries.result ).size() > 0
                && ( (List) downloadedEntries.result ).get( 0 ) instanceof PersonEntry )
        {
            entries.addAll( (List) downloadedEntries.result );

            for ( PersonEntry currentEntry : entries )
            {
                long insertedId = dataSource.createEntry( currentEntry );
                Out.i( "INSERTING_PERSONS", "Inserted: " + insertedId );
            }
        }

        // Marking the transaction successful before endTransaction makes the inserts persist; this
        // is reached only if no insert threw.
        dataSource.setTransactionSuccessful();
        dataSource.endTransaction();

        dataSource.close();

        return new SyncResult( new BooleanWrapper( true ), null, false );
    }

    /**
     * Accepts either a BooleanWrapper or a Bundle containing BUNDLE_KEY_ONLY_PERSONAL; the boolean
     * chooses between personal entries and all entries. A null input or a Bundle without the key
     * gives WRONG_ARGUMENT.
     */
    public SyncResult loadLocalResults( Context context, Object input )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        if ( input == null
                || ( ! ( input instanceof BooleanWrapper ) && ! (  input instanceof Bundle && ( (Bundle) input ).containsKey( BUNDLE_KEY_ONLY_PERSONAL ) )
        ) )
        {
            return new SyncResult( null, TaskError.WRONG_ARGUMENT, true );
        }

        long time = System.currentTimeMillis();

        PersonDataSource dataSource = new PersonDataSource( context );
        dataSource.open();

        /* fetch saved entries */
        boolean onlyPersonal;

        if ( input instanceof BooleanWrapper )
        {
            onlyPersonal = ( (BooleanWrapper) input ).value;
        }
        else
        {
            onlyPersonal = ( (Bundle) input ).getBoolean( BUNDLE_KEY_ONLY_PERSONAL );
        }

        final List<PersonEntry> entries;

        if ( onlyPersonal )
        {
            entries = dataSource.getAllPersonalEntries();
        }
        else
        {
            entries = dataSource.getAllEntries();
        }

        dataSource.close();

        Out.i( "FETCHING", "Stop (fetching took " + ( System.currentTimeMillis() - time ) + " ms)" );

        // Only an ArrayList is passed on as the result; any other List from the data source is
        // reported as PARSING_ERROR.
        if ( entries instanceof ArrayList )
        {
            return new SyncResult( (ArrayList<PersonEntry>) entries, null, false );
        }
        else
        {
            return new SyncResult( null, TaskError.PARSING_ERROR, true );
        }
    }

    @Override
    public String getGroupIdent()
    {
        return GROUP_IDENT;
    }

}
