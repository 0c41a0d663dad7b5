/*
 * Downloads a JSON document over HTTP and parses it into an LfkReturn, recording the first failure
 * in the public taskError field. read builds the URL from folder plus filter. getInputStream
 * checks the network, the credentials and the HTTP status, and yields the response stream or null.
 * readJsonStream walks the top-level object, handing data entries to LfkProjektJsonHandler and the
 * error object to parseLfkError. readLfkData wraps read and turns a null result into a TaskError
 * when none was set earlier. taskError is only ever assigned non-null values here, so one instance
 * carries its error into later calls.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.helper.mex;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.ErrorObject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkReturn;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LfkReader {

    /**
     * Set by getInputStream on each failure path and filled in by readLfkData only while still
     * null; read passes any non-null value to ErrorNotifier.notifySilent.
     */
    public TaskError taskError;
    private Context context;

    public LfkReader(Context context) {
        this.context = context;
    }

    /**
     * Returns the parsed LfkReturn or null. On null the error is chosen only if none was recorded:
     * an HTTP 404 keeps HTTP_ERROR, while an IOException during parsing leaves taskError null, so
     * it becomes NO_RESPONSE.
     */
    public LfkReturn readLfkData(String filename, String filter){
        Object obj = read(filename, filter);
        if(obj != null){
            if (obj instanceof LfkReturn){
                Out.i("LFK", "Read Object is ok");
                return (LfkReturn) obj;
            }else{
                //Response is not empty, but doesn't contain correct JSON
                Out.i("LFK", "Read Object is not instance of LFKReturn");
                // Keeps a more specific error already recorded by getInputStream.
                if(taskError == null){
                    taskError = TaskError.MALFORMED_SOURCE;
                }
            }
        }else{
            Out.i("LFK", "Read Object is null");
            //IOException or no stream
            if(taskError == null){
                taskError = TaskError.NO_RESPONSE;
            }
        }
        return null;
    }


    public InputStream getInputStream(Context context, ApiRequest apiRequest){
        // A null URL returns null without setting taskError, so readLfkData later reports
        // NO_RESPONSE if no earlier error exists.
        if( apiRequest.getUrl() == null){
            return null;
        }
        Out.d("getInputStream", "START");
        if(ServerInformation.isNetworkAvailable(context)){
            try {
                WebRequestHandler webRequest;
                //prepare authentication
                if(apiRequest.isLoginRequired()){
                    LoginManager loginManager = LoginManager.getInstance();
                    // Without stored login data the request is not sent at all.
                    if(!loginManager.hasLoginDataUnvalidated()){
                        //no usable login data
                        this.taskError = TaskError.LOGIN_INCORRECT;
                        return null;
                    }
                    webRequest = new WebRequestHandler(loginManager.getUsername(), loginManager.getPassword());
                }else{
                    webRequest = new WebRequestHandler();
                }

                //perform request
                InputStream data = webRequest.doRequestForStream(new URL(apiRequest.getUrl()), apiRequest.getHttpMethod(), apiRequest.getJsonRequest());

                //HTTP request failed
                int httpError = webRequest.getLastReadHTTPStatus();
                // 401 is checked before the range test so it reports LOGIN_INCORRECT rather than a
                // generic HTTP_ERROR.
                if(httpError == HttpURLConnection.HTTP_UNAUTHORIZED){
                    taskError = TaskError.LOGIN_INCORRECT;
                    return null;
                }else if(httpError < HttpURLConnection.HTTP_OK || httpError >= HttpURLConnection.HTTP_MULT_CHOICE){
                    // Any status outside 200 to 299 fails; a status of zero or below gives
                    // SERVER_UNREACHABLE, while 503 gives HTTP_ERROR carrying 503.
                    if(httpError <= 0) {
                        taskError = TaskError.SERVER_UNREACHABLE;
                        taskError.setHttpStatus(httpError);
                    }
                    else{
                        taskError = TaskError.HTTP_ERROR;
                        taskError.setHttpStatus(httpError);
                    }
                    Out.d("getInputStream", "HTTP Failed " + httpError);
                    return null;
                }
                Out.d("getInputStream", "HTTP Ok");
                return data;
            } catch (MalformedURLException e) {
                // Thrown by new URL when the string built in read is not a valid URL.
                taskError = TaskError.WRONG_ARGUMENT;
                e.printStackTrace();
                return null;
            }

        }else{
            Out.d("getInputStream", "Canceling. No network connected!");
            //no network connection
            this.taskError = TaskError.NO_CONNECTION;
            return null;
        }
    }

    /**
     * Each call issues a fresh GET request; result is the LfkReturn from readJsonStream, or null
     * on any failure.
     */
    public Object read(String folder, String filter) {
        Object result = null;
        Out.d(this.getClass().getSimpleName(), "Start downloading and parsing");

        // Plain concatenation with no separator added, so any slash between the two parts has to
        // be in folder or filter.
        String urlString = folder + filter;


        InputStream in = null;
        try {
            Out.d(this.getClass().getSimpleName(), "Init done");
            final ApiRequest apiRequest = new ApiRequest(null, null, urlString, false, true, WebRequestHandler.Method.GET);
            in = getInputStream(context, apiRequest);
            // Runs even when in is null, in which case readJsonStream returns null. Malformed JSON
            // surfaces as an IOException from JsonReader and is caught below, leaving result null.
            result = readJsonStream(in);
            // Reported after parsing, so it also covers errors getInputStream recorded before
            // returning null.
            if(taskError != null){
                ErrorNotifier.notifySilent(taskError);
            }
        }
        catch(IOException ex) {
            Out.d(this.getClass().getSimpleName(), "Error occured");
            ex.printStackTrace();
        }
        finally {
            // The stream is closed here after parsing, on success and on IOException alike.
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    Out.d(this.getClass().getSimpleName(), "Error occured while closing");
                    e.printStackTrace();
                }
            }
            else{
                Out.d(this.getClass().getSimpleName(), "Inputstream was null");
            }
        }
        Out.d(this.getClass().getSimpleName(), "Stopped downloading and parsing");
        return result;
    }

    //READER METHODS
    private LfkReturn readJsonStream(InputStream in) throws IOException {
        // The top level must be a JSON object. Unknown keys are skipped, so the reader stays
        // aligned on the next name.
        LfkReturn lr = new LfkReturn();
        if(in != null) {
            // Decodes the body as UTF-8 whatever charset the server declares.
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(in, "UTF-8")));
            // A top level that is not an object makes beginObject throw IllegalStateException,
            // which read does not catch.
            reader.beginObject();
            while (reader.hasNext()) {
                String s = reader.nextName();
                if ("data".equals(s)) {
                    // data may be one project object or an array of them; a single object is
                    // passed to setData as is, an array as a list in document order.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        lr.setData(new LfkProjektJsonHandler().parseLfkProjekt(reader));
                    } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        LfkProjektJsonHandler handler = new LfkProjektJsonHandler();
                        List list = new ArrayList<>();
                        while (reader.hasNext()) {
                            list.add(handler.parseLfkProjekt(reader));
                        }
                        reader.endArray();
                        lr.setData(list);
                    } else {
                        //DATA was empty
                        reader.skipValue();
                    }
                }else if ("error".equals(s)) {
                    // A JSON null error is consumed with nextNull so the loop continues at the
                    // next name, and the error stays unset.
                    if (reader.peek() != JsonToken.NULL) {
                        lr.setError(parseLfkError(reader));
                    }else{
                        reader.nextNull();
                    }
                }else if ("message".equals(s)) {
                    if (reader.peek() != JsonToken.NULL) {
                        lr.setMessage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }else if ("version".equals(s)) {
                    if (reader.peek() != JsonToken.NULL) {
                        // JsonReader.nextString also accepts a number token and returns its text,
                        // so "version": 2 is stored as "2".
                        lr.setVersion(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            // An empty body object {} still returns an LfkReturn with no field set, which
            // readLfkData treats as success.
            reader.endObject();
            return lr;
        }
        return null;
    }


    /**
     * Reads only "id" as an int and "message" as a string. Any other key is skipped.
     */
    private ErrorObject parseLfkError(JsonReader reader) throws IOException {
        ErrorObject error = new ErrorObject();
        //ERROR Child
        reader.beginObject();
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("id")) {
                // A value that does not fit an int, such as 3.5, makes nextInt throw
                // NumberFormatException, which read does not catch.
                error.setId(reader.nextInt());
            } else if (name.equals("message")) {
                error.setMessage(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return error;
    }

}
