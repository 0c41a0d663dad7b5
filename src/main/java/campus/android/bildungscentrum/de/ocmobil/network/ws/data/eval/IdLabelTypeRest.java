package campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval;

import java.io.Serializable;

/**
 * One choice of an evaluation question: the id sent as answer and the label shown.
 */
public class IdLabelTypeRest implements Serializable {

    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
