/*
 * Builds table schemas and column lists by reflection over a data class's fields. getAllFields
 * collects the fields. getCreateString and getAllColumnStrings then filter them the same way,
 * dropping List-typed fields and serialVersionUID, and both put the keys of the additional map
 * first. As a result, the column list follows the column order of the create statement.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A database meta data class that provides easy access to db properties.
 */
public abstract class BaseDBInfo {

    protected List<String> allColumns;

    public abstract List<String> getAllColumns();

    public abstract String getCreateStatement();

    /**
     * A method to get all database columns.
     *
     * @return All columns.
     */
    protected List<String> getAllColumnStrings(List<Field> fields, Map<String, String> additional) {
        Out.i("BaseDBInfo", "FIELDS: " + fields.size());

        allColumns = new ArrayList<>();

        if (additional != null) {
            for (String key : additional.keySet()) {
                allColumns.add(key);
            }
        }

        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);

            Out.i("BaseDBInfo", "FIELD: " + f.getName() + " TYPE: " + f.getType());

            if (!f.getType().equals(List.class) && !f.getName().equals("serialVersionUID")) {
                allColumns.add(f.getName());
            }
        }

        return allColumns;

    }

    /**
     * Appends the type's own non-synthetic fields, then recurses into each superclass up to
     * Object, so subclass fields precede inherited ones. The given list is mutated and returned.
     */
    public List<Field> getAllFields(List<Field> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            // here we check all the fields if they are not synthetic and then add it to my list.
            if (!field.isSynthetic())
                fields.add(field);
        }
        if (type.getSuperclass() != null && !type.getSuperclass().equals(Object.class)) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }


    protected String getCreateString(List<Field> fields, String table, Map<String, String> additional) {
        Out.i("BaseDBInfo", "FIELDS: " + fields.size());

        String create = "create table " + table + "(";
        if (additional != null) {

            int cnt = additional.size();

            for (String key : additional.keySet()) {
                // The comma after the last additional column is dropped only when there are no
                // fields; any trailing comma is cut below. For example, {examResultId: integer}
                // with fields int count and String name gives create table t(examResultId
                // integer,count integer,name text);
                create += key + " " + additional.get(key) + (cnt == 1 && fields.size() == 0 ? "" : ",");
                cnt--;
            }
        }
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);

            Out.i("BaseDBInfo", "FIELD: " + f.getName() + " TYPE: " + f.getType());

            if (!f.getType().equals(List.class) && !f.getName().equals("serialVersionUID")) {
                create += f.getName() + " " + getType(f.getType()) + ",";
            }

        }
        if (create.endsWith(",")) {
            create = create.substring(0, create.length() - 1);
        }
        create += ");";
        return create;
    }

    /**
     * int, long, boolean and their boxed types map to integer; every other type, including double
     * and Date, maps to text.
     */
    protected String getType(Class<?> type) {
        if (type.equals(int.class) || type.equals(long.class) || type.equals(boolean.class)
                || type.equals(Integer.class) || type.equals(Long.class) || type.equals(Boolean.class))
            return "integer";
        else
            return "text";
    }
}
