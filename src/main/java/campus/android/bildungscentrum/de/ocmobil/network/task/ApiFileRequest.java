/*
 * Describes a file-related API call. It reuses every ApiRequest setting but has no JSON body, and
 * adds an AppFile and a directory name, which the constructor stores as fileDir.
 */
package campus.android.bildungscentrum.de.ocmobil.network.task;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.AppFile;

public class ApiFileRequest  extends ApiRequest {

    private AppFile appFile;
    private String fileDir;

    public ApiFileRequest(String taskCode, String dirName, AppFile appFile, String url,
            boolean isLoginRequired, boolean isResponseExpected, WebRequestHandler.Method httpMethod) {
        // A null second argument with a String url third selects ApiRequest's JSON constructor, so
        // getJsonRequest and getBytes both return null here.
        super(taskCode, null, url, isLoginRequired, isResponseExpected, httpMethod);
        this.fileDir = dirName;
        this.appFile = appFile;
    }

    public AppFile getAppFile() {
        return appFile;
    }

    public void setAppFile(AppFile appFile) {
        this.appFile = appFile;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }
}
