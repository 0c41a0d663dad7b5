/*
 * Carries kennung, md5 and version together with projectid, branche, berufsfeld, uid and a data
 * string. It is built either from the first three values alone or from a JSON object. toString
 * lists every field in one line.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LfkUser implements Serializable {

    static final long serialVersionUID = 1L;

    private String kennung;
    private String md5;
    private String version;
    private Long projectid;
    private String data;
    private Long branche;
    private Long berufsfeld;
    private Long uid;

    public Long getBranche() {
        return branche;
    }

    public void setBranche(Long branche) {
        this.branche = branche;
    }

    public Long getBerufsfeld() {
        return berufsfeld;
    }

    public void setBerufsfeld(Long berufsfeld) {
        this.berufsfeld = berufsfeld;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getKennung() {
        return kennung;
    }

    public void setKennung(String kennung) {
        this.kennung = kennung;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }


    /**
     * Sets only these three values, and the other fields stay null.
     */
    public LfkUser(String kennung, String md5, String version) {
        this.kennung = kennung;
        this.md5 = md5;
        this.version = version;
    }

    /**
     * Checks keys with has rather than isNull as the other classes do, so a key present with JSON
     * null is still read. For a Long key, getLong then throws, the exception is logged, and every
     * key after it is skipped. Because berufsfeld is read first, a null there leaves all fields
     * unset.
     */
    public LfkUser(JSONObject jsonObject) {
        try {
            if (jsonObject.has("berufsfeld")) {
                this.berufsfeld = jsonObject.getLong("berufsfeld");
            }
            if (jsonObject.has("branche")) {
                this.branche = jsonObject.getLong("branche");
            }
            if (jsonObject.has("data")) {
                this.data = jsonObject.getString("data");
            }
            if (jsonObject.has("kennung")) {
                this.kennung = jsonObject.getString("kennung");
            }
            if (jsonObject.has("md5")) {
                this.md5 = jsonObject.getString("md5");
            }
            if (jsonObject.has("projectid")) {
                this.projectid = jsonObject.getLong("projectid");
            }
            if (jsonObject.has("uid")) {
                this.uid = jsonObject.getLong("uid");
            }
            if (jsonObject.has("version")) {
                this.version = jsonObject.getString("version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public Long getProjectid() {
        return projectid;
    }

    public void setProjectid(Long projectid) {
        this.projectid = projectid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // super.toString adds the class name and identity hash in front of the field values.
        return "LfkUser ( "
                + super.toString() + "    "
                + "kennung = " + this.kennung + "    "
                + "md5 = " + this.md5 + "    "
                + "projectid = " + this.projectid + "    "
                + "version = " + this.version + "    "
                + "data = " + this.data + "    "
                + "branche = " + this.branche + "    "
                + "berufsfeld = " + this.berufsfeld + "    "
                + "uid = " + this.uid + "     "
                + ")";
    }


}
