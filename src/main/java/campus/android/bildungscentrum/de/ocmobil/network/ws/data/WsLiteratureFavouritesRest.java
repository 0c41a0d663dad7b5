/*
 * Pairs a list of WsLiteratureBook with a list of standorte strings; neither list is initialised,
 * so both getters return null until their setters run.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsLiteratureFavouritesRest implements Serializable {

    private List<WsLiteratureBook> books;
    private List<String> standorte;

    public List<String> getStandorte() {
        return standorte;
    }

    public void setStandorte(List<String> standorte) {
        this.standorte = standorte;
    }

    public List<WsLiteratureBook> getBooks() {
        return books;
    }

    public void setBooks(List<WsLiteratureBook> books) {
        this.books = books;
    }
}
