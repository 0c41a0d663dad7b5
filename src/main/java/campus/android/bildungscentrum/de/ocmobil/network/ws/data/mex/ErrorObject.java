package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import java.io.Serializable;

/**
 * Error of an mEx answer: an id and the message to show.
 */
public class ErrorObject implements Serializable {

    private int id;
    private String message;

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
