package campus.android.bildungscentrum.de.ocmobil.network.connection.mex;

/**
 * SQLite storage type of a bound column.
 */
public enum SQLiteDataType {
	INTEGER,
	REAL,
	TEXT,
	BLOB
}
