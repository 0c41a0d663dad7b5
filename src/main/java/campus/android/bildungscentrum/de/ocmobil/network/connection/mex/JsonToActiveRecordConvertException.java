/*
 * Checked exception carrying only a message, with a fixed serialVersionUID and no other fields.
 */
package campus.android.bildungscentrum.de.ocmobil.network.connection.mex;

public class JsonToActiveRecordConvertException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public JsonToActiveRecordConvertException(String message) {
		super(message);
	}

}
