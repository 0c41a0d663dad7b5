/*
 * Two constants; any code that compares or stores ordinal() depends on their order.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public enum WsLayerType {
    EVAL_STUDENT, EVAL_DOCENT
}
