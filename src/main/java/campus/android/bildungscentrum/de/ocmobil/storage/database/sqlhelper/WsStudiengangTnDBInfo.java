/*
 * Supplies the SQLite schema for the studiengang table. getAllColumns reflects over the fields of
 * WsStudiengangTn and appends the isSelected integer column from additional. getCreateStatement
 * instead returns a fixed SQL string.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsStudiengangTn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsStudiengangTnDBInfo extends BaseDBInfo {

    private static WsStudiengangTnDBInfo dbInfo = null;
    private static Map<String, String> additional = new HashMap<>();

    static {
        // Extra column beyond the reflected fields; getAllColumns passes this map along and the
        // hand-written create statement starts with the same column.
        additional.put("isSelected", "integer");
    }

    private WsStudiengangTnDBInfo() {

    }

    /**
     * Nothing in this class assigns dbInfo, so each call constructs and returns a new instance.
     */
    public static WsStudiengangTnDBInfo getInstance() {
        if (dbInfo != null) {
            return dbInfo;
        } else {
            return (new WsStudiengangTnDBInfo());
        }
    }

    @Override
    public List<String> getAllColumns() {
        List<Field> list = new ArrayList<>();
        list = getAllFields(list, WsStudiengangTn.class);

        return getAllColumnStrings(list, additional);
    }

    @Override
    public String getCreateStatement() {
        // Written by hand rather than generated, so reflected fields are not picked up here: a new
        // field in WsStudiengangTn gets no column unless it is added to this string.
        return ("create table studiengang("
                + "isSelected integer,"
                + "exmatrikulation text,"
                + "institut text,"
                + "label text,"
                + "lehrgang text,"
                + "lehrgangsfid integer, "
                + "maxnote integer,"
                + "objectid integer,"
                + "pofid integer,"
                + "produktart text,"
                + "standort text,"
                + "studienfach text,"
                + "studiengang text"
                + ");");
    }
}
