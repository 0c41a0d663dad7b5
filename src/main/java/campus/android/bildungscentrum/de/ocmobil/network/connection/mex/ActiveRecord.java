/*
 * Contract for serializable records that report a table name, column count, bindings, object id
 * and int insert and update values.
 */
package campus.android.bildungscentrum.de.ocmobil.network.connection.mex;

import java.io.Serializable;
import java.util.List;

public interface ActiveRecord extends Serializable {
	
	public int getInsertSQL();
	public int getUpdateSQL();
	public int getColumnCount();
	public String getTableName();
	public List<SQLiteBinding> getBindings();
	public long getObjectid();
}
