/*
 * Pairs an objectid with one focus text. WsPerson keeps a list of these. Both fields start null
 * and have no constructor to set them.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

public class WsResearchFocus implements Serializable {

	private Long objectid;
	private String focus;



	public Long getObjectid() {
		return objectid;
	}
	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}
	public String getFocus() {
		return focus;
	}
	public void setFocus(String focus) {
		this.focus = focus;
	}

	
	
}
