/*
 * Describes a multipart upload. Alongside the ApiRequest settings, it holds string-keyed maps of
 * text values and of files. The constructor fixes the method to POST and the JSON body to null by
 * calling ApiRequest's JSON constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.network.task;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;

import java.io.File;
import java.util.Map;

public class MultipartFileRequest extends ApiRequest {

    private Map<String, String> textParameters;
    private Map<String, File>   files;

    public MultipartFileRequest(String taskCode, Map<String, String> textParameters, Map<String, File> files, String url, boolean isLoginRequired, boolean isResponseExpected) {
        super(taskCode, null, url, isLoginRequired, isResponseExpected, WebRequestHandler.Method.POST);
        // Both maps are stored by reference, not copied, so later changes the caller makes to them
        // are visible through the getters.
        this.files = files;
        this.textParameters = textParameters;
    }

    public Map<String, String> getTextParameters() {
        return textParameters;
    }

    public void setTextParameters(Map<String, String> textParameters) {
        this.textParameters = textParameters;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }
}
