package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.io.Serializable;

/**
 * {@link java.io.Serializable} wrapper for a byte[].
 */

public class Image implements Serializable {
    /**
     * Null until a caller assigns it; no copy is made on assignment.
     */
    public byte[] bytes;

    public Image() {
        bytes = null;
    }
}
