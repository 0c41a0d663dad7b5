/*
 * Serializable holder for one mutable boolean flag, passable by reference.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.io.Serializable;

public class BooleanWrapper implements Serializable {

	public boolean value;

	public BooleanWrapper(boolean value) {
		this.value = value;
	}
}
