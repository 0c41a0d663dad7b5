/*
 * Holds a push token, the token it replaces, and the WsOperatingSystem it belongs to. All three
 * start null and are filled only through setters, so any of them may be absent.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public class WsPushRegistration {
	
	private String replacedToken;
	private String token;
	private WsOperatingSystem os;

	public String getReplacedToken() {
		return replacedToken;
	}
	public void setReplacedToken(String replacedToken) {
		this.replacedToken = replacedToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public WsOperatingSystem getOs() {
		return os;
	}

	public void setOs(WsOperatingSystem os) {
		this.os = os;
	}
}
