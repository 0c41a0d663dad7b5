package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.io.Serializable;

/**
 * Holds a stored result together with the time it was created.
 */

public class StorageObject {

	public Serializable result;

	/**
	 * Epoch milliseconds taken when the object is created, not when the result was fetched.
	 */
	public long lastLoad;

	public StorageObject(Serializable result) {
		this.result = result;
		lastLoad = System.currentTimeMillis();
	}
}
