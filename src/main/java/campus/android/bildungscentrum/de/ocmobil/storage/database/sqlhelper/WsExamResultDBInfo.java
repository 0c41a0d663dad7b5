/*
 * Supplies the SQLite schema for exam results. Both the column list and the exam_result create
 * statement come from reflecting over the fields of WsExamResult through the BaseDBInfo helpers,
 * and neither helper is given extra columns.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsExamResultDBInfo extends BaseDBInfo {

    private static WsExamResultDBInfo dbInfo = null;
    private static Map<String, String> additional = new HashMap<>();

    static {
        additional.put("masterID", "integer");
    }

    private WsExamResultDBInfo() {

    }

    /**
     * Nothing in this class assigns dbInfo, so each call constructs and returns a new instance.
     */
    public static WsExamResultDBInfo getInstance() {
        if (dbInfo != null) {
            return dbInfo;
        } else {
            return (new WsExamResultDBInfo());
        }
    }

    @Override
    public List<String> getAllColumns() {
        List<Field> list = new ArrayList<>();
        list = getAllFields(list, WsExamResult.class);
        return getAllColumnStrings(list, null);
    }

    @Override
    public String getCreateStatement() {
        List<Field> list = new ArrayList<>();
        list = getAllFields(list, WsExamResult.class);

        // The table name is fixed here; the columns follow whatever fields WsExamResult has when
        // this runs.
        return getCreateString(list, "exam_result", null);
    }
}
