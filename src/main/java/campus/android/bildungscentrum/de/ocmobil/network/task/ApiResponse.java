/*
 * Holds the outcome of one API call: the raw JSON text, an optional TaskError and the HTTP status.
 * The constructor and setHttpStatusCode copy the status into the error when one is present,
 * keeping both in step.
 */
package campus.android.bildungscentrum.de.ocmobil.network.task;

import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

public class ApiResponse<T extends Serializable> implements Serializable {

    private String jsonResponse;
    private TaskError error;
    private int httpStatusCode;

    public ApiResponse(String jsonResponse, TaskError error, int httpStatus) {
        this.jsonResponse = jsonResponse;
        this.error = error;
        this.httpStatusCode = httpStatus;
        // A null error is allowed; the status is then kept only in httpStatusCode.
        if (error != null) {
            this.error.setHttpStatus(httpStatus);
        }
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
        if (error != null) {
            this.error.setHttpStatus(httpStatusCode);
        }
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public TaskError getError() {
        return error;
    }

    /**
     * Does not copy httpStatusCode into the new error. Call setHttpStatusCode afterwards to bring
     * them in step.
     */
    public void setError(TaskError error) {
        this.error = error;
    }
}
