/*
 * Loads the user's course and event list and the user's rights from the server, and keeps the
 * course list in the "col_courses_data" preferences. The load workflow broadcasts the stored list,
 * then the downloaded one, then stores the download. Storing writes each course under its own key
 * and the whole list under "coursesJSON" in one commit. The rights workflow only broadcasts the
 * server reply. The checkout workflow posts to the checkout URL and saves a non-empty reply
 * through SharedPreferencesConnectorQRCodeCheckin. Before dispatching, handleTaskRequest registers
 * a ten-minute flood threshold for the course list URL on every request.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.SharedPreferencesConnectorQRCodeCheckin;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsQRCheckIn;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserRights;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseAndEvents;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseSemester;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CourseAndEventsTask extends BasicTask<CourseAndEvents> implements Serializable
{

    public static final  String                             URL                  = ServerInformation.getBaseUrl() + "/content/listcourses";
    /**
     * checkOut posts to this URL.
     */
    public static final  String                             URL_CHECKOUT         = ServerInformation.getBaseUrl() + "/profile/checkout";

    /* tasks */
    public static final  String                             TASK_LOAD            = "load";
    /**
     * Task names matched in handleTaskRequest; any other name finishes without work.
     */
    public static final  String                             TASK_UPDATE_RIGHTS   = "rights";
    public static final  String                             CHECKOUT             = "checkout";
    /* group */
    public static final  String                             GROUP_IDENT          = "getCourseAndEvents#";

    /**
     * Assigned only in checkOut from the connector's getInstance, then used to save the checkout
     * reply.
     */
    private SharedPreferencesConnectorQRCodeCheckin propertyConnector;

    @Override
    public void handleTaskRequest( Context context, String task, ThreadCallback callback, Object input, boolean cached )
    {
        super.handleTaskRequest( context, task, callback, input, cached );

        // 1000 * 60 * 10L is 600000 ms. It is set on every request, whichever task follows.
        SyncFloodProtector.getInstance().setSyncThreshold( context, URL, 1000 * 60 * 10L ); // 10 Minutes

        switch ( task )
        {
            case TASK_UPDATE_RIGHTS:
                // Rights are always requested with cached false, whatever cached the caller
                // passed.
                startWorkflowLogin( context, false );
                break;

            case TASK_LOAD:
                startWorkflowCleanStart( context, cached );
                break;

            case CHECKOUT:
                // Checkout always passes cached true and the URL_CHECKOUT constant.
                checkOut( context, true, URL_CHECKOUT );
                break;
            default:
                finishTask( context, null );
                break;

        }
    }


    /**
     * With no context, a NO_CONTEXT_ERROR is still broadcast and the task finished, so listeners
     * receive a result on every path. Otherwise the reply is broadcast, and its result is saved as
     * JSON when non-empty.
     */
    public void checkOut( Context context, boolean cached, String urlCheckout )
    {
        if ( context == null )
        {
            sendBroadcast( context, new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true ), null );

            finishTask( context, null );
            return;
        }
        ApiRequest request = new ApiRequest( null, null,urlCheckout , true, true, WebRequestHandler.Method.POST );

        if ( ! Thread.currentThread().isInterrupted() )
        {
            final Gson gson = CustomGsonBuilder.create();

            Type testtyp = new TypeToken<WsQRCheckIn>()
            {
            }.getType();
            String qr_data = gson.fromJson( request.getJsonRequest(), testtyp );
            SyncResult response = getWebResponse( context, WsQRCheckIn.class, request, cached, true );
            // The parsed result is serialized again with Gson. A null result leaves previously
            // saved check-in data untouched.
            String jsonUserRights = response.result == null ? null : CustomGsonBuilder.create().toJson( response.result );
            propertyConnector = SharedPreferencesConnectorQRCodeCheckin.getInstance( context );

            if ( jsonUserRights != null && ! jsonUserRights.equals( "" ) )
            {
                propertyConnector.saveJsonData( jsonUserRights );
            }
            sendBroadcast( context, response, null );

        }

        finishTask( context, null );
    }

    /**
     * loadLocal returns PARSING_ERROR when nothing is stored yet, and that result is still
     * broadcast before the download starts.
     */
    public void startWorkflowCleanStart( Context context, boolean cached )
    {
        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult loadedLocal = loadLocal( context );

            sendBroadcast( context, loadedLocal, null );
        }

        if ( ! Thread.currentThread().isInterrupted() )
        {
            SyncResult loadedWeb = loadWeb( context, cached );

            sendBroadcast( context, loadedWeb, null );

            if ( ! Thread.currentThread().isInterrupted() )
            {
                // storeLocal writes only when the download has no error and a non-null result.
                storeLocal( context, loadedWeb );
            }
        }

        finishTask( context, null );
    }

    public void startWorkflowLogin( Context context, boolean cached )
    {
        if ( ! Thread.currentThread().isInterrupted() )
        {
            sendBroadcast( context, loadWebRights( context, cached ), null );

        }

        finishTask( context, null );
    }


    /**
     * The local URL shadows the class constant and points at "/rights", with a one-second flood
     * threshold. On error, the stored result under getGroupIdent() + currentTask is removed from
     * SyncResultStorage; if currentTask holds "rights", that key is "getCourseAndEvents#rights".
     * The error is then returned in a new SyncResult with a null result.
     */
    public SyncResult loadWebRights( Context context, boolean cached )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        String URL = ServerInformation.getBaseUrl() + "/rights";

        ApiRequest request = new ApiRequest( null, null, URL, true, true, WebRequestHandler.Method.GET );

        SyncFloodProtector.getInstance().setSyncThreshold( context, URL, 1000L );

        SyncResult webRights = getWebResponse( context, WsUserRights.class, request, cached, true );

        if ( webRights != null && webRights.error != null )
        {
            SyncResultStorage.remove( getGroupIdent() + currentTask );

            webRights = new SyncResult( null, webRights.error, false );
        }

        return webRights;
    }

    public SyncResult loadWeb( Context context, boolean cached )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }
        ApiRequest request = new ApiRequest( null, null, URL, true, true, WebRequestHandler.Method.GET );

        return getWebResponse( context, CourseAndEvents.class, request, cached, true );
    }

    /**
     * Stores one course under "courseJSON#" plus its owner module id, so id 17 uses
     * "courseJSON#17". If that course is already stored, only its list is replaced and the other
     * stored fields are kept; otherwise the whole course is written. The flood record for the
     * course's "/content/course?id=" URL is reset. Changes only go into the shared editor, and the
     * caller commits them.
     */
    private void writeToPrefsNoCommit( Context context, SharedPreferences prefs, SharedPreferences.Editor editor, CourseBean currentCourse )
    {
        final Gson gson = CustomGsonBuilder.create();

        CourseBean storedCourse = gson.fromJson( prefs.getString( "courseJSON#" + currentCourse.getOwnermoduleid(), null ), CourseBean.class );

        SyncFloodProtector.getInstance().reset( context, ServerInformation.getBaseUrl() + "/content/course?id=" + currentCourse.getOwnermoduleid() );

        if ( storedCourse != null )
        {
            storedCourse.setList( currentCourse.getList() );

            editor.putString( "courseJSON#" + currentCourse.getOwnermoduleid(), gson.toJson( storedCourse ) );
        }
        else
        {
            editor.putString( "courseJSON#" + currentCourse.getOwnermoduleid(), gson.toJson( currentCourse ) );
        }
    }

    /**
     * preResult must be non-null, as it is read without a check. Courses from the current student
     * and docent lists and from every archived semester all share one editor, so they land in the
     * same commit as "coursesJSON". The returned SyncResult is empty in every case.
     */
    public SyncResult storeLocal( Context context, SyncResult preResult )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        long time = System.currentTimeMillis();

        final SharedPreferences prefs = context.getSharedPreferences( "col_courses_data", Context.MODE_PRIVATE );
        final SharedPreferences.Editor editor = prefs.edit();

        if ( preResult.error == null && preResult.result != null )
        {
            if ( preResult.result instanceof CourseAndEvents )
            {


                if ( ( (CourseAndEvents) preResult.result ).getCurrent() != null )
                {

                    if ( ( (CourseAndEvents) preResult.result ).getCurrent().getStudentlist() != null )
                    {
                        for ( CourseBean currentCourse : ( (CourseAndEvents) preResult.result ).getCurrent().getStudentlist() )
                        {
                            Out.d( getClass().getSimpleName(), "STORING COURSEBEAN " + currentCourse.getOwnermoduleid() );

                            writeToPrefsNoCommit( context, prefs, editor, currentCourse );
                        }
                    }

                    if ( ( (CourseAndEvents) preResult.result ).getCurrent().getDocentlist() != null )
                    {
                        for ( CourseBean currentCourse : ( (CourseAndEvents) preResult.result ).getCurrent().getDocentlist() )
                        {

                            Out.d( getClass().getSimpleName(), "STORING COURSEBEAN " + currentCourse.getOwnermoduleid() );

                            writeToPrefsNoCommit( context, prefs, editor, currentCourse );
                        }
                    }

                }

                if ( ( (CourseAndEvents) preResult.result ).getArchive() != null )
                {
                    for ( CourseSemester currentSemester : ( (CourseAndEvents) preResult.result ).getArchive() )
                    {
                        if ( currentSemester.getStudentlist() != null )
                        {
                            for ( CourseBean currentCourse : currentSemester.getStudentlist() )
                            {
                                Out.d( getClass().getSimpleName(), "STORING COURSEBEAN " + currentCourse.getOwnermoduleid() );

                                writeToPrefsNoCommit( context, prefs, editor, currentCourse );
                            }
                        }

                        if ( currentSemester.getDocentlist() != null )
                        {
                            for ( CourseBean currentCourse : currentSemester.getDocentlist() )
                            {
                                Out.d( getClass().getSimpleName(), "STORING COURSEBEAN " + currentCourse.getOwnermoduleid() );

                                writeToPrefsNoCommit( context, prefs, editor, currentCourse );
                            }
                        }
                    }
                }
            }

            // The full list is written whenever there is no error, even if the result is not a
            // CourseAndEvents. commit writes synchronously, so a following loadLocal sees the new
            // data.
            editor.putString( "coursesJSON", CustomGsonBuilder.create().toJson( preResult.result ) ).commit();
            Out.i( getClass().getSimpleName(), "Storing local took " + ( System.currentTimeMillis() - time ) + " ms" );
        }

        return new SyncResult( null, null, false );
    }

    /**
     * Clears only the layer list inside the stored "coursesJSON" and leaves the per-course entries
     * alone. Nothing is written when no list is stored.
     */
    public static void clearLayerFromCache( Context appContext )
    {
        final SharedPreferences prefs = appContext.getSharedPreferences( "col_courses_data", Context.MODE_PRIVATE );
        final Gson gson = CustomGsonBuilder.create();

        String courses = prefs.getString( "coursesJSON", null );
        if ( courses != null )
        {
            CourseAndEvents loadedCourses = gson.fromJson( courses, CourseAndEvents.class );

            loadedCourses.setLayerlist( null );

            prefs.edit().putString( "coursesJSON", gson.toJson( loadedCourses ) ).apply();
        }
    }


    /**
     * A missing "coursesJSON" entry is reported as PARSING_ERROR with a null result; otherwise the
     * stored JSON is parsed back into a CourseAndEvents.
     */
    public SyncResult loadLocal( Context context )
    {
        if ( context == null )
        {
            return new SyncResult( null, TaskError.NO_CONTEXT_ERROR, true );
        }

        long time = System.currentTimeMillis();

        final SharedPreferences prefs = context.getSharedPreferences( "col_courses_data", Context.MODE_PRIVATE );
        final Gson gson = CustomGsonBuilder.create();

        String courses = prefs.getString( "coursesJSON", null );

        if ( courses != null )
        {
            Out.i( getClass().getSimpleName(), "Right before Gson" );
            final CourseAndEvents loadedCourses = gson.fromJson( courses, CourseAndEvents.class );

            Out.i( getClass().getSimpleName(), "Right after Gson" );
            Out.i( getClass().getSimpleName(), "Loading cached data took " + ( System.currentTimeMillis() - time ) + " ms" );

            return new SyncResult( loadedCourses, null, false );
        }
        else
        {
            return new SyncResult( null, TaskError.PARSING_ERROR, false );
        }
    }

    @Override
    public String getGroupIdent()
    {
        return GROUP_IDENT;
    }

}
