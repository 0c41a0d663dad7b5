/*
 * Holds one file record: an id, a pdid reference, the file content as a JDBC Blob, and name, size,
 * type and content-type strings. toString prints every field.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk;

import java.io.Serializable;
import java.sql.Blob;

public class TaskFile implements Serializable {

    public Integer id;
    public Integer pdid;
    public Blob file;
    public String filename;
    /**
     * Size is kept as text, not a number, so arithmetic needs a parse first.
     */
    public String filesize;
    public String filetype;
    public String contentType;

    @Override
    public String toString() {
        return "TaskFiles{" +
                "id=" + id +
                ", pdid=" + pdid +
                ", file=" + file +
                ", filename='" + filename + '\'' +
                ", filesize='" + filesize + '\'' +
                ", filetype='" + filetype + '\'' +
                ", contentType='" + contentType + '\'' +
                '}';
    }
}
