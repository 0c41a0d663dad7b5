/*
 * Wraps a service response: message and version are read from JSON, and a data payload of any type
 * is set separately and read back through the typed getters.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LfkReturn implements Serializable {

    static final long serialVersionUID = 1L;

    private Object data;
    private String message;
    private String version;
    private ErrorObject error;

    public LfkReturn() {
    }

    /**
     * getString throws when a key is missing. A missing message therefore also leaves version
     * unset, and the exception is only logged.
     */
    public LfkReturn(JSONObject jsonObject) {

        try {
            this.setError(error);
            this.setMessage(jsonObject.getString("message"));
            this.setVersion(jsonObject.getString("version"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the payload is not an LfkProject, the cast throws ClassCastException, which is
     * swallowed, so the result is null. Null data also gives null.
     */
    public LfkProject getDataAsProject() {
        LfkProject project = null;
        try {
            project = (LfkProject) data;
        } catch (Exception e) {
        }
        return project;
    }

    /**
     * The cast to List is unchecked, so only a payload that is not a List gives null. The element
     * types are not checked here, and a wrong element fails later, where it is read as an
     * LfkProject.
     */
    public List<LfkProject> getDataAsProjectList() {
        List<LfkProject> project = null;
        try {
            project = (List<LfkProject>) data;
        } catch (Exception e) {
        }
        return project;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ErrorObject getError() {
        return error;
    }

    public void setError(ErrorObject error) {
        this.error = error;
    }

}
