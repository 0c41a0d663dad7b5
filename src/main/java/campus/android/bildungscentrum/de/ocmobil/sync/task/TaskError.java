package campus.android.bildungscentrum.de.ocmobil.sync.task;

/**
 * Errors a sync task can report. The HTTP status and the additional message are stored on the
 * shared constant; setting the status of an error anew clears the message.
 */
public enum TaskError {
    CLIENT_INTERNAL_ERROR,
    HTTP_ERROR,
    LOGIN_INCORRECT,
    MALFORMED_SOURCE,
    NO_CONNECTION,
    NO_CONTEXT_ERROR,
    NO_RESPONSE,
    ONLY_ADDITIONAL_ERROR,
    PARSING_ERROR,
    SERVER_UNREACHABLE,
    USER_ABORTION,
    SYNC_FLOOD_PROTECTION,
    WRONG_ARGUMENT,
    EVAL_NOTHING_TO_SHOW,
    EVAL_SEND_ALREADY_SEND,
    EVAL_SEND_NOT_ALLOWED;

    private Integer httpStatus;
    private String additionalMessage;

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
        // An error set anew with its status drops the additional message of an earlier use.
        this.additionalMessage = null;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public void setAdditionalMessage(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }
}
