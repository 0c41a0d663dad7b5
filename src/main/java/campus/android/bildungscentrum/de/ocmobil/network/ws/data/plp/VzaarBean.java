/*
 * Pairs a Long media id with a token string. The no-argument constructor leaves both null until
 * the setters are called.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

public class VzaarBean implements Serializable{
	private Long mediaid;
	private String tokenFs;
	
	public VzaarBean(){}
	
	public VzaarBean(Long mediaid, String tokenFs) {
		this.mediaid = mediaid;
		this.tokenFs = tokenFs;
	}

	public Long getMediaid() {
		return mediaid;
	}

	public void setMediaid(Long mediaid) {
		this.mediaid = mediaid;
	}

	public String getTokenFs() {
		return tokenFs;
	}

	public void setTokenFs(String tokenFs) {
		this.tokenFs = tokenFs;
	}
}
