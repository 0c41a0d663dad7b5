/*
 * Wraps HttpURLConnection so callers can send GET, POST, PUT or DELETE requests whose body is a
 * JSON string, raw bytes, a file or a multipart form, and get the reply as a String or a stream.
 * The constructors fix the headers once: Basic authorization unless a map-only constructor was
 * used, caller headers or a default JSON Content-Type, an x-onca version header and a device user
 * agent. Each public request method calls prepareConnection, may write a body through a sendOutput
 * overload, then reads the status and body through getInput or getInputIncludeError and
 * streamToString. urlConnection and lastReadHTTPStatus are replaced on each request, so
 * getLastReadHTTPStatus reports the most recent call.
 */
package campus.android.bildungscentrum.de.ocmobil.network.connection;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import campus.android.bildungscentrum.de.ocmobil.helper.AppInfo;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.storage.TrackingHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Diese Klasse dient lediglich als Wrapper/Helper/Utility
 * für den Umgang mit den HTTP requests
 */
public class WebRequestHandler {

    /**
     * Replaced by every prepareConnection call; closeConnection disconnects whichever connection
     * is current.
     */
    private HttpURLConnection urlConnection;
    private String USER_AGENT;
    /**
     * "Basic " plus Base64 of username:password without line wrapping; the map-only constructors
     * pass null credentials, so string concatenation encodes "null:null", but those constructors
     * set noAuth and the value is never sent.
     */
    private String BASIC_AUTH;
    private int lastReadHTTPStatus;
    /**
     * True only after a map-only or no-arg constructor; while false, every request carries
     * BASIC_AUTH.
     */
    private boolean noAuth;
    private Map<String, String> customHeaders;
    /**
     * name repeats the constant's identifier and is the string prepareConnection passes to
     * setRequestMethod.
     */
    public enum Method {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");
        public String name;
        Method(String name){
            this.name = name;
        }
    }
    public WebRequestHandler(String username, String password)
    {
        this(username, password, null);
    }
    /**
     * A null map yields the single default header Content-Type: application/json. A non-null map
     * is copied instead, so an empty map sends no Content-Type unless a request sets one. x-onca
     * is put last and overwrites any caller value under that exact key.
     */
    public WebRequestHandler(String username, String password, Map<String, String> customHeaders)
    {
        USER_AGENT = AppInfo.getAppName() + "/" + AppInfo.getAppVersion() + " (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault() + "; " + Build.MANUFACTURER + "; " + Build.MODEL + ")";
        Out.i("LOGIN", "USERAGENT " + USER_AGENT);
        BASIC_AUTH = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        this.customHeaders = new HashMap<>();
        if(customHeaders != null)
            this.customHeaders.putAll(customHeaders);
        else
            this.customHeaders.put("Content-Type", "application/json");

        this.customHeaders.put("x-onca", "android-" + AppInfo.getAppVersion());

    }
    /**
     * noAuth is set after the delegate finishes, so this instance never sends an Authorization
     * header.
     */
    public WebRequestHandler(Map<String, String> customHeaders)
    {
        this(null, null, customHeaders);
        noAuth = true;
    }
    public WebRequestHandler()
    {
        this(null);
    }
    /**
     * Opens a fresh connection and applies headers in a fixed order: Authorization, caller
     * headers, then user-agent, so a caller header under the exact key user-agent is replaced.
     * Only the connect timeout (23 seconds) is set here, not a read timeout. input and output can
     * only switch their flags on, never off.
     */
    private void prepareConnection(URL url, boolean input, boolean output, Method requestMethod) throws IOException {

        Out.d("URL", "URL: " + url.toString());
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(23000);
        urlConnection.setUseCaches(false);
        if(!noAuth)
            urlConnection.setRequestProperty("Authorization", BASIC_AUTH);
        if(customHeaders != null)
        {
            for(String key: customHeaders.keySet())
            {
                urlConnection.setRequestProperty(key, customHeaders.get(key));
            }
        }
        urlConnection.setRequestProperty("user-agent", USER_AGENT);
        urlConnection.setRequestMethod(requestMethod.name);
        if(input)
            urlConnection.setDoInput(true);
        if(output)
            urlConnection.setDoOutput(true);

    }
    /**
     * Copies the file in chunks of at most 1024 bytes sized by available(); the loop stops once
     * read returns 0 or -1. For a 2500-byte file it writes 1024, 1024 and 452 bytes, then
     * available() is 0, a zero-length read returns 0 and the loop ends; an empty file writes
     * nothing. Unlike the other overloads no streaming mode is set. The caller closes fstream.
     */
    private void sendOutput(FileInputStream fstream) throws IOException
    {
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        int bufferSize = 1024;
        byte [] buffer;
        int bytesRead, bytesAvailable;
        bytesAvailable = fstream.available();
        bufferSize = Math.min(bytesAvailable, 1024);
        buffer = new byte[bufferSize];


        // read file and write it into the request body...
        bytesRead = fstream.read(buffer, 0, bufferSize);
        while (bytesRead > 0)
        {
            wr.write(buffer, 0, bytesRead);
            bytesAvailable = fstream.available();
            bufferSize = Math.min(bytesAvailable, 1024);
            bytesRead = fstream.read(buffer, 0, bufferSize);
        }

        wr.flush();
        wr.close();
        lastReadHTTPStatus = urlConnection.getResponseCode();
    }

    /**
     * setFixedLengthStreamingMode must run before the output stream connects, so the length is
     * declared first; the status is then read into lastReadHTTPStatus.
     */
    private void sendOutput(byte[] bytes) throws IOException {
        urlConnection.setFixedLengthStreamingMode(bytes.length);
        DataOutputStream wr = new DataOutputStream(
                urlConnection.getOutputStream());
        Out.i("UPLOAD", "Uploading " + bytes.length + " bytes");
        wr.write(bytes);
        wr.flush();
        wr.close();
        lastReadHTTPStatus = urlConnection.getResponseCode();
    }

    /**
     * The declared length is the byte count of json.getBytes(), not json.length(), so characters
     * that encode to several bytes are counted correctly. The whole JSON body is logged.
     */
    private void sendOutput(String json) throws IOException {
        urlConnection.setFixedLengthStreamingMode(json.getBytes().length);
        DataOutputStream wr = new DataOutputStream(
                urlConnection.getOutputStream());
        Out.i("JSON", json);
        wr.write(json.getBytes());
        wr.flush();
        wr.close();
        lastReadHTTPStatus = urlConnection.getResponseCode();
    }
    /**
     * Outside 200-299 this returns the error stream, which is null when the server sent no body,
     * so error payloads still reach streamToString.
     */
    private InputStream getInputIncludeError() throws IOException
    {
        lastReadHTTPStatus = urlConnection.getResponseCode();
        Out.i("STATUS", lastReadHTTPStatus + "");
        if(lastReadHTTPStatus < HttpURLConnection.HTTP_OK || lastReadHTTPStatus >= HttpURLConnection.HTTP_MULT_CHOICE)
            return urlConnection.getErrorStream();
        else
            return urlConnection.getInputStream();
    }
    /**
     * Any status outside 200-299 yields null, which streamToString turns into a null result; the
     * status itself stays available in lastReadHTTPStatus.
     */
    private InputStream getInput() throws IOException
    {
        lastReadHTTPStatus = urlConnection.getResponseCode();
        Out.i("STATUS", lastReadHTTPStatus + "");
        if(lastReadHTTPStatus < HttpURLConnection.HTTP_OK || lastReadHTTPStatus >= HttpURLConnection.HTTP_MULT_CHOICE)
            return null;
        else
            return urlConnection.getInputStream();
    }
    /**
     * Does nothing before the first request.
     */
    public void closeConnection()
    {
        if(urlConnection != null)
            urlConnection.disconnect();
    }

    /**
     * The only request method that leaves the connection open, because the caller still reads the
     * returned stream; the caller must call closeConnection when done, also after a null result.
     * Null comes back on a non-2xx status or an IOException, and a null json sends no body.
     */
    public InputStream doRequestForStream(URL endpoint, Method method, String json) {
        boolean doOutput = json != null;
        InputStream result = null;
        try {
            prepareConnection(endpoint, true, doOutput, method);
            if(json != null)
            {
                sendOutput(json);
            }
            result = getInput();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Sends the named file as the raw body. When the file is missing nothing is written, and the
     * status is then read only if expectResonpse is true. The connection is closed in every case
     * before returning.
     */
    public String doFileRequest(URL endpoint, Method method, String fileName, boolean expectResonpse) {
        boolean doOutput = fileName != null;
        String result = null;
        try {
            prepareConnection(endpoint, expectResonpse, doOutput, method);
            if(fileName != null)
            {
                File file = new File(fileName);
                if (file.exists()) {
                    FileInputStream fstream = new FileInputStream(file);
                    try {
                        sendOutput(fstream);
                    } finally {
                        fstream.close();
                    }
                }
            }
            if(expectResonpse)
                result = streamToString(getInput());
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            closeConnection();
        }
        return result;
    }

    /**
     * For URLs containing /nfcampus/ws/oc/ with a non-empty tracking string, that string is
     * appended as a consume parameter: .../oc/x becomes .../oc/x?consume=T, and .../oc/x?a=1
     * becomes .../oc/x?a=1&consume=T. The body text is returned only for a 2xx status with
     * expectResonpse true, otherwise null.
     */
    public String doRequest(Context context, URL endpoints, Method method, byte[] httpPostData, boolean expectResonpse) {
        String result = null;
        try {
            String tmpUrl = endpoints.toString();
            if (context!=null && tmpUrl.contains("/nfcampus/ws/oc/")) {
                String tracked = TrackingHelper.getTrackingString(context);
                if (tracked != null && tracked.length() > 0) {
                    if (tmpUrl.contains("?")) {
                        endpoints = new URL(tmpUrl + "&consume=" + tracked);
                    } else {
                        endpoints = new URL(tmpUrl + "?consume=" + tracked);
                    }
                    // Refreshing tmpUrl lets the later clearing test find the consume= parameter
                    // just added.
                    tmpUrl = endpoints.toString();
                }
            }
            prepareConnection(endpoints, expectResonpse, httpPostData != null, method);
            if (httpPostData != null)
                sendOutput(httpPostData);
            // When a body was sent, sendOutput already read the status; otherwise reading the
            // response code below is what carries out a body-less request that expects no reply.
            if (expectResonpse)
                result = streamToString(getInput());
            else if (httpPostData == null)
                lastReadHTTPStatus = urlConnection.getResponseCode();
            // Tracking data is cleared only after a 2xx status, so a failed request resends it
            // next time; with expectResonpse false the status comes from sendOutput or from the
            // response code read above.
            if (context!=null && tmpUrl.contains("/nfcampus/ws/oc/") && tmpUrl.contains("consume=") && lastReadHTTPStatus>=HttpURLConnection.HTTP_OK && lastReadHTTPStatus<HttpURLConnection.HTTP_MULT_CHOICE)
                TrackingHelper.clearTracked(context);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            closeConnection();
        }

        return result;
    }

    /**
     * Same flow as the byte-array overload with a JSON string body, including the consume
     * parameter and the 2xx-only clearing of tracking data.
     */
    public String doRequest(Context context, URL endpoints, Method method, String json, boolean expectResonpse)
    {
        String result = null;
        try {
            String tmpUrl = endpoints.toString();
            if (context!=null && tmpUrl.contains("/nfcampus/ws/oc/")) {
                String tracked = TrackingHelper.getTrackingString(context);
                if (tracked != null && tracked.length() > 0) {
                    if (tmpUrl.contains("?")) {
                        endpoints = new URL(tmpUrl + "&consume=" + tracked);
                    } else {
                        endpoints = new URL(tmpUrl + "?consume=" + tracked);
                    }
                    tmpUrl = endpoints.toString();
                }
            }

            prepareConnection(endpoints, expectResonpse, json != null, method);
            if(json != null)
                sendOutput(json);
            if(expectResonpse)
                result = streamToString(getInput());
            else if(json == null)
                lastReadHTTPStatus = urlConnection.getResponseCode();
            if (context!=null && tmpUrl.contains("/nfcampus/ws/oc/") && tmpUrl.contains("consume=") && lastReadHTTPStatus>=HttpURLConnection.HTTP_OK && lastReadHTTPStatus<HttpURLConnection.HTTP_MULT_CHOICE)
                TrackingHelper.clearTracked(context);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            closeConnection();
        }
        return result;
    }
    /**
     * Posts formData and files as multipart/form-data with the fixed boundary *****. A null or
     * empty files map returns null with no request made; formData must be non-null but may be
     * empty, and missing files are skipped. With expectResonpse the body is returned even for
     * error statuses, through getInputIncludeError.
     */
    public String performMultipartUpload(URL url, Map<String, String> formData, Map<String, File> files, boolean expectResonpse)
    {
        String result = null;
        if(files != null && files.size() > 0)
        {
            String boundary =  "*****";
            String delimiter = "--";
            String crlf = "\r\n";

            try {

                prepareConnection(url, false, true, Method.POST);
                // These replace any Content-Type set from customHeaders in prepareConnection,
                // because setRequestProperty overwrites the value under the same key.
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty(
                        "Content-Type", "multipart/form-data; boundary=" +
                                boundary);

                DataOutputStream wr = new DataOutputStream(
                        urlConnection.getOutputStream()
                );
                // For field a=1 and file f the body is: --*****, the field's disposition line, a
                // blank line, 1, --*****, the file's disposition and Content-Type lines, a blank
                // line, the bytes, a CRLF, then --*****--, each line ending in CRLF. The opening
                // delimiter is written once, and each field writes the delimiter that opens the
                // next part.
                wr.writeBytes(delimiter + boundary + crlf);
                // writeBytes keeps only the low eight bits of each char, so keys, values and file
                // names go out one byte per character.
                for(String key: formData.keySet())
                {
                    wr.writeBytes(
                            "Content-Disposition: form-data; name=\"" + key +
                                    "\"" + crlf
                    );
                    wr.writeBytes(crlf);
                    wr.writeBytes(formData.get(key) + crlf);
                    wr.writeBytes(delimiter + boundary + crlf);
                }
                boolean firstFile = true;
                for(String key: files.keySet())
                {
                    File file = files.get(key);
                    if (file != null && file.exists()) {
                        // The first file reuses the delimiter already written after the fields;
                        // later files need a CRLF to end the previous file's bytes before their
                        // own delimiter.
                        if (!firstFile)
                            wr.writeBytes(crlf + delimiter + boundary + crlf);
                        firstFile = false;
                        wr.writeBytes(
                                "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" +
                                        crlf
                        );
                        wr.writeBytes(
                                "Content-Type: application/octet-stream" + crlf
                        );
                        wr.writeBytes(crlf);

                        // Reads the whole file into memory, sized by file.length() cast to int. If
                        // the first read returns 8192 of 10000 bytes, rest is 1808 and the next
                        // chunk is copied from buf into arr at offset 8192, repeating until rest
                        // reaches 0.
                        byte[] arr = new byte[(int) file.length()];
                        byte[] buf = new byte[(int) file.length()];
                        FileInputStream fstream = new FileInputStream(file);
                        try {
                            int count = fstream.read(arr, 0, arr.length);
                            if (count < arr.length) {
                                int rest = arr.length - count;
                                while (rest > 0) {
                                    int current = fstream.read(buf, 0, rest);
                                    System.arraycopy(buf, 0, arr, arr.length - rest, current);
                                    rest -= current;
                                }
                            }
                            wr.write(arr);
                        } finally {
                            fstream.close();
                        }

                    }
                }
                // Ends the last file's bytes, then writes the closing delimiter with its trailing
                // --.
                wr.writeBytes(crlf);
                wr.writeBytes(delimiter + boundary + delimiter + crlf);
                wr.flush();
                wr.close();

                // Without expectResonpse, reading the response code still completes the exchange
                // and records the status.
                if(expectResonpse)
                {
                    result = streamToString(getInputIncludeError());
                }else{
                    lastReadHTTPStatus = urlConnection.getResponseCode();
                }

            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            } finally {
                closeConnection();
            }

        }

        return result;
    }
    /**
     * Decodes the stream as UTF-8 in 4096-char chunks into one String. A null stream gives null,
     * and a read error gives null rather than a partial result. The stream is not closed here; the
     * request methods close the connection afterwards.
     */
    private String streamToString(InputStream is1)
    {
        java.lang.System.gc();
        if(is1==null)
        {
            Out.d("INPUT_READER", "stream is NULL");
            return null;
        }
        String result = null;
        int len = 0;
        char[] chars = new char[4096];
        try {
            final InputStreamReader isReader =new InputStreamReader(is1, "UTF-8");
            StringWriter writer = new StringWriter(4096);
            Out.d("INPUT_READER", "stream " + is1.available());
            while ( -1 != (len = isReader.read(chars))) {
                Out.d("INPUT_READER",len+"");
                writer.write(chars, 0, len);
            }
            result = writer.toString();
        }catch(IOException es)
        {
            es.printStackTrace();
            result = null;
        }
        return result;
    }
    /**
     * Status of the most recent response this instance read; 0 before any status has been read.
     */
    public int getLastReadHTTPStatus() {
        return lastReadHTTPStatus;
    }
}
