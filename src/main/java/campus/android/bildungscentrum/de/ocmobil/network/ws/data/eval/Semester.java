package campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval;

import java.io.Serializable;

/**
 * The semester of an evaluation: its display name and the middle date that identifies it.
 */
public class Semester implements Serializable {

    private String name;
    private String middle;

    public String getName() {
        return name;
    }

    public String getMiddle() {
        return middle;
    }
}
