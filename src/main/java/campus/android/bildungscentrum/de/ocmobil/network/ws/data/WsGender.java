/*
 * Two constants; reordering them changes their ordinal() values.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public enum WsGender {
    MALE,
    FEMALE
}
