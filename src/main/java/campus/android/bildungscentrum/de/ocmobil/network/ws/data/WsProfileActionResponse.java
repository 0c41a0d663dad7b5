/*
 * Groups a WsPerson profile, a list of error strings, a WsAddress and a WsCommunicationEntry into
 * one serializable object. There is no constructor and no defaults, so every field, including the
 * errors list, is null until its setter runs, and readers must check each one.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsProfileActionResponse implements Serializable{
	private WsPerson profile;
	private List<String> errors;
	private WsAddress address;
	private WsCommunicationEntry communicationEntry;



	public WsPerson getProfile() {
		return profile;
	}
	public void setProfile(WsPerson profile) {
		this.profile = profile;
	}
	public List<String> getErrors() {
		return errors;
	}
	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
	public WsAddress getAddress() {
		return address;
	}
	public void setAddress(WsAddress address) {
		this.address = address;
	}
	public WsCommunicationEntry getCommunicationEntry() {
		return communicationEntry;
	}
	public void setCommunicationEntry(WsCommunicationEntry communicationEntry) {
		this.communicationEntry = communicationEntry;
	}
}
