/*
 * Derives the exam_lecturer_result schema from WsExamLecturerResult's fields through BaseDBInfo.
 * An extra examResultId integer column is placed first in both the create statement and the column
 * list, so both stay in step with the class.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamLecturerResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsExamLecturerResultDBInfo extends BaseDBInfo {

    private static Map<String, String> additional = new HashMap<String, String>() {{
        put("examResultId", "integer");
    }
    };

    private static WsExamLecturerResultDBInfo db = null;

    private WsExamLecturerResultDBInfo() {
    }

    /**
     * Returns db when it is set; otherwise it builds and returns a new instance without storing
     * it.
     */
    public static WsExamLecturerResultDBInfo getInstance() {
        if (db == null) {
            return new WsExamLecturerResultDBInfo();
        }
        return db;
    }

    public String getCreateStatement() {
        return getCreateString(getAllFields(new ArrayList<Field>(), WsExamLecturerResult.class), "exam_lecturer_result", additional);
    }

    public List<String> getAllColumns() {
        return getAllColumnStrings(getAllFields(new ArrayList<Field>(), WsExamLecturerResult.class), additional);
    }

}
