/*
 * Names the two platforms, ANDROID and IOS, that a WsPushRegistration can report.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public enum WsOperatingSystem {
	ANDROID, IOS;
}
