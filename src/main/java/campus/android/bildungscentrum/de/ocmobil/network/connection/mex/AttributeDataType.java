/*
 * Attribute kinds a binding can carry, from STRING and DATE to JSON types.
 */
package campus.android.bildungscentrum.de.ocmobil.network.connection.mex;

public enum AttributeDataType {
	STRING,
	DATE,
	BOOLEAN,
	ENUM,
	BLOB,
	ONE_TO_MANY, //=LIST
	LONG_OBJECT, //= LONG
	LONG_PRIMITIVE, //=long
	MANY_TO_ONE,
	DOUBLE,
	JSONArray,
	JSONObject
}
