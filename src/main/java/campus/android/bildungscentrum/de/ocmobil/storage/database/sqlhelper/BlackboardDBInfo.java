/*
 * Describes the blackboard table. The create statement is fixed text, while the column list is
 * derived by reflection from BlackboardEntry and its superclasses through BaseDBInfo.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackboardDBInfo extends BaseDBInfo {

    /**
     * CustomSQLHelper runs this in onCreate. Because it is fixed text, changing BlackboardEntry's
     * fields alters only the list that getAllColumns returns, not the table.
     */
    public static final String DATABASE_CREATE = "create table blackboard(read integer,selected integer,category text," +
            "changed text,created text,creatorid integer,fck integer,groups text,objectid integer,overridegroups integer," +
            "ownermoduleid integer,sticky integer,text text,timerFrom text,timerTo text,title text);";

    public static final String COLUMN_ID = "newsID";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_CHANGED = "changed";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_CREATOR_ID = "creatorID";
    public static final String COLUMN_OWNERMODULEID = "ownermoduleID";
    public static final String COLUMN_GROUPS = "groups";
    public static final String COLUMN_IS_STICKY = "isSticky";
    public static final String COLUMN_IS_READ = "isRead";
    public static final String COLUMN_OVERRIDEGROUPS = "overridegroups";
    public static final String COLUMN_FCK = "fck";
    public static final String COLUMN_TIMER_FROM = "timerFrom";
    public static final String COLUMN_TIMER_TO = "timerTo";

    private static final Map<String, String> additional = new HashMap<String, String>() {{
        put("masterID", "integer");
    }
    };

    private static BlackboardDBInfo db = null;

    private BlackboardDBInfo() {
    }

    /**
     * Returns db when it is set; otherwise it builds and returns a new instance without storing it
     * in db.
     */
    public static BlackboardDBInfo getInstance() {
        if (db == null) {
            return new BlackboardDBInfo();
        }
        return db;
    }

    public List<String> getAllColumns() {
        // Passes null for additional columns, so the list holds only BlackboardEntry field names,
        // minus List-typed fields and serialVersionUID.
        return getAllColumnStrings(getAllFields(new ArrayList<Field>(), BlackboardEntry.class), null);
    }

    public String getCreateStatement() {
        return DATABASE_CREATE;
    }
}
