package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

/**
 * Two constants, whose names and ordinals follow the declaration order.
 */
public enum WsExamEventType
{
    REGISTRATION, DEREGISTRATION
}
