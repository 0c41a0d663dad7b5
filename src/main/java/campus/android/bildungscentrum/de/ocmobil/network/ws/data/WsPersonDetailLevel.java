/*
 * Levels of detail for a WsPerson. The PersonBean constructor always picks NAME_ONLY.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public enum WsPersonDetailLevel {
	COMPLETE, WITHOUT_FOTO, NAME_ONLY;
}
