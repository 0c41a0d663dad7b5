/*
 * Serializable holder for two lists: WsStudiengangTn entries and address strings. Both start as
 * null and are stored by reference.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsExamConfirmationOptions implements Serializable
{

    private List<WsStudiengangTn> studiengaenge;

    /**
     * Nothing here ties the number or order of these strings to the studiengaenge list.
     */
    private List<String> mailaddresses;

    public List<WsStudiengangTn> getStudiengaenge() {
        return studiengaenge;
    }

    public void setStudiengaenge(List<WsStudiengangTn> studiengaenge) {
        this.studiengaenge = studiengaenge;
    }

    public List<String> getMailaddresses() {
        return mailaddresses;
    }

    public void setMailaddresses(List<String> mailaddresses) {
        this.mailaddresses = mailaddresses;
    }
}
