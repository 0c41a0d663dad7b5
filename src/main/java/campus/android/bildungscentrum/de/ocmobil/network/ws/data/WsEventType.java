package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

/**
 * Three fixed event categories. Their names and ordinals follow the declaration order.
 */
public enum WsEventType
{
    LECTURE, EXAM, OTHER
}
