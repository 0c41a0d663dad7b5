/*
 * Three constants; their order fixes the ordinal() values EXTERNAL 0, OC_LINK 1, APP 2.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public enum WsLiteratureItemType {
    EXTERNAL, OC_LINK, APP
}
