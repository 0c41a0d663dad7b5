package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

/**
 * The Enum WsUserGroup.
 * 
 * 
 */
public enum WsUserGroup {

	/** Student */
	STUDENT,
	/** Lecturer */
	LECTURER,
	/** MEX */
	MEX;
}
