/*
 * Holds a Long id and a name string, both null until set. The class only stores the name and does
 * no formatting of it.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

public class WsContentCommentPerson implements Serializable{
	private Long id;
	private String transientLastnameFirst;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTransientLastnameFirst() {
		return transientLastnameFirst;
	}
	public void setTransientLastnameFirst(String transientLastnameFirst) {
		this.transientLastnameFirst = transientLastnameFirst;
	}

}
