/*
 * Four named event kinds; ordinal and compareTo follow this order.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

public enum EventType {

    VORLESUNG, UPLOAD, KOLLOQUIUM, KLAUSUR;
}
