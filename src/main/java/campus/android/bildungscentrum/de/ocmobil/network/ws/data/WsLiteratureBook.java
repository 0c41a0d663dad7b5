/*
 * Read-only record of one saved book: seven text fields, each with a getter and no setter or
 * constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * A book on the literature favourites list (Merkliste).
 */
public class WsLiteratureBook implements Serializable {

    /**
     * When filled by Gson, fields are matched to JSON keys by these exact names, so renaming one
     * leaves its value null.
     */
    private String titel;
    private String autor;
    private String verlag;
    private String standort;
    private String isbn;
    private String ean;
    private String signatur;

    public String getTitel() {
        return titel;
    }

    public String getAutor() {
        return autor;
    }

    public String getVerlag() {
        return verlag;
    }

    public String getStandort() {
        return standort;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getEan() {
        return ean;
    }

    public String getSignatur() {
        return signatur;
    }
}
