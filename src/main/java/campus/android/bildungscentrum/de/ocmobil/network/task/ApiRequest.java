/*
 * Describes one outgoing API call as a mutable value. It holds the task code, target URL and HTTP
 * method, flags for whether login is needed and whether a response is expected, and a body given
 * either as a JSON string or as raw bytes. Each constructor fills one body form and leaves the
 * other null. Custom headers start null and are set only through setCustomHeaders.
 */
package campus.android.bildungscentrum.de.ocmobil.network.task;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;

import java.util.Map;

public class ApiRequest {

    private String url;
    private String taskCode;
    private boolean isLoginRequired;
    private String jsonRequest;
    private WebRequestHandler.Method httpMethod;
    private boolean isResponseExpected;
    /**
     * Null until setCustomHeaders is called, so readers must handle null.
     */
    private Map<String, String> customHeaders;
    private byte[] bytes;

    /**
     * JSON-body constructor; bytes stays null. The JSON string comes before url in the argument
     * order.
     */
    public ApiRequest(String taskCode, String jsonRequest, String url, boolean isLoginRequired,
            boolean isResponseExpected, WebRequestHandler.Method httpMethod) {

        this.taskCode = taskCode;
        this.jsonRequest = jsonRequest;
        this.url = url;
        this.isLoginRequired = isLoginRequired;
        this.isResponseExpected = isResponseExpected;
        this.httpMethod = httpMethod;
    }

    /**
     * Raw-body constructor; jsonRequest stays null, and url comes before the body. Both
     * constructors start with two Strings, so a call passing a literal null as the third argument
     * would be ambiguous and not compile.
     */
    public ApiRequest(String taskCode, String url, byte[] bytes, boolean isLoginRequired,
            boolean isResponseExpected, WebRequestHandler.Method httpMethod) {
        this.taskCode = taskCode;
        this.bytes = bytes;
        this.url = url;
        this.isLoginRequired = isLoginRequired;
        this.isResponseExpected = isResponseExpected;
        this.httpMethod = httpMethod;
    }

    public Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    public void setCustomHeaders(Map<String, String> customHeaders) {
        this.customHeaders = customHeaders;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        // Stores the array reference itself, so later changes to the caller's array show through
        // getBytes.
        this.bytes = bytes;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public boolean isResponseExpected() {
        return isResponseExpected;
    }

    public void setIsResponseExpected(boolean isResponseExpected) {
        this.isResponseExpected = isResponseExpected;
    }

    public String getJsonRequest() {
        return jsonRequest;
    }

    public void setJsonRequest(String jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLoginRequired() {
        return isLoginRequired;
    }

    public void setIsLoginRequired(boolean isLoginRequired) {
        this.isLoginRequired = isLoginRequired;
    }

    public WebRequestHandler.Method getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(WebRequestHandler.Method method) {
        this.httpMethod = method;
    }
}
