/*
 * Serializable holder for a mail address string, a Long id and raw PDF bytes, with no logic beyond
 * the accessors.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

public class WsExamConfirmation implements Serializable
{

    private String mailaddress;
    private Long poid;
    /**
     * The setter stores the caller's array and the getter returns the same array, so writes
     * through either reference alter this object.
     */
    private byte[] pdf;

    public String getMailaddress() {
        return mailaddress;
    }

    public void setMailaddress(String mailaddress) {
        this.mailaddress = mailaddress;
    }

    public Long getPoid() {
        return poid;
    }

    public void setPoid(Long poid) {
        this.poid = poid;
    }

    public byte[] getPdf() {
        return pdf;
    }

    public void setPdf(byte[] pdf) {
        this.pdf = pdf;
    }
}
