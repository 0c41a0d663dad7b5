/*
 * Holds one attribute's position index, storage type, AttributeDataType, column name, JSON key,
 * reflective getter and setter methods and an optional enum class. All of these are exposed
 * through plain getters and setters that do no validation.
 */
package campus.android.bildungscentrum.de.ocmobil.network.connection.mex;

import java.lang.reflect.Method;

public class SQLiteBinding {

	private int index;
	private SQLiteDataType type;
	private String json;
	private String column;
	private AttributeDataType datatype;
	private Method getter;
	private Method setter;
	/**
	 * Null unless a constructor taking a Class, or setEnumclass, supplied one.
	 */
	private Class enumclass;
	
	public Class getEnumclass() {
		return enumclass;
	}

	public void setEnumclass(Class enumclass) {
		this.enumclass = enumclass;
	}

	public SQLiteDataType getType() {
		return type;
	}

	public void setType(SQLiteDataType type) {
		this.type = type;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * Column name and JSON key are given separately; enumclass stays null.
	 */
	public SQLiteBinding(int index, SQLiteDataType type, AttributeDataType datatype, String column, String json, Method getter, Method setter) {
		super();
		this.json = json;
		this.datatype = datatype;
		this.index = index;
		this.type = type;
		this.column = column;
		this.getter = getter;
		this.setter = setter;
	}
	
	/**
	 * The JSON key doubles as the column name, so a binding built with the key name has column
	 * name; enumclass stays null.
	 */
	public SQLiteBinding(int index, SQLiteDataType type, AttributeDataType datatype, String json, Method getter, Method setter) {
		super();
		this.json = json;
		this.datatype = datatype;
		this.index = index;
		this.type = type;
		this.column = json;
		this.getter = getter;
		this.setter = setter;
	}
	
	/**
	 * As in the six-argument form, column equals the JSON key; enumclass is also stored.
	 */
	public SQLiteBinding(int index, SQLiteDataType type, AttributeDataType datatype, String json, Method getter, Method setter, Class enumclass) {
		super();
		this.json = json;
		this.datatype = datatype;
		this.index = index;
		this.type = type;
		this.column = json;
		this.getter = getter;
		this.setter = setter;
		this.enumclass = enumclass;
	}
	
	/**
	 * Full form, with a separate column name, JSON key and enumclass.
	 */
	public SQLiteBinding(int index, SQLiteDataType type, AttributeDataType datatype, String column, String json, Method getter, Method setter, Class enumclass) {
		super();
		this.json = json;
		this.datatype = datatype;
		this.index = index;
		this.type = type;
		this.column = column;
		this.getter = getter;
		this.setter = setter;
		this.enumclass = enumclass;
	}
	
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public Method getGetter() {
		return getter;
	}
	public void setGetter(Method getter) {
		this.getter = getter;
	}
	public Method getSetter() {
		return setter;
	}
	public void setSetter(Method setter) {
		this.setter = setter;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public AttributeDataType getDatatype() {
		return datatype;
	}
	public void setDatatype(AttributeDataType datatype) {
		this.datatype = datatype;
	}
}
