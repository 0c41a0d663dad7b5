package campus.android.bildungscentrum.de.ocmobil.helper.mex;

import java.io.IOException;

/**
 * Base64 (standard alphabet) for the MEX JSON data.
 */
public class Base64 {

    /**
     * Decodes Base64 text; line breaks are ignored.
     */
    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
