/*
 * Records one upload of a project: id, date, ip, percentage, passed flag and a result text. The
 * JSON constructor reads the keys that LfkProject.convertLfkUpload writes, and parses datumString
 * with the same UTC date format.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import campus.android.bildungscentrum.de.ocmobil.helper.JsonToBeanConverter;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LfkUpload implements Serializable {

    static final long serialVersionUID = 1L;

    private Long id;

    private Date datum;

    private String ip;

    private Double prozent;

    private Boolean bestanden;

    private String result;

    public LfkUpload() {
    }

    public LfkUpload(Long id, Date datum, String ip, Double prozent, Boolean bestanden, String result) {
        this.id = id;
        this.datum = datum;
        this.ip = ip;
        this.prozent = prozent;
        this.bestanden = bestanden;
        this.result = result;
    }

    /**
     * A key that is absent or JSON null leaves its field null. A JSONException, for example a
     * non-numeric id, is logged and skips the remaining keys in the order shown.
     */
    public LfkUpload(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("id")) {
                this.id = jsonObject.getLong("id");
            }
            if (!jsonObject.isNull("ip")) {
                this.ip = jsonObject.getString("ip");
            }
            if (!jsonObject.isNull("datumString")) {
                try {
                    this.datum = JsonToBeanConverter.DATEFORMATUTC.parse(jsonObject.getString("datumString"));
                } catch (ParseException e) {
                    // A date that cannot be parsed falls back to the current time rather than to
                    // null.
                    this.datum = new Date();
                }
            }
            if (!jsonObject.isNull("bestanden")) {
                this.bestanden = jsonObject.getBoolean("bestanden");
            }
            // Uses isNull, so an explicit JSON null for prozent leaves it unset and parsing
            // goes on to result.
            if (!jsonObject.isNull("prozent")) {
                this.prozent = jsonObject.getDouble("prozent");
            }
            if (!jsonObject.isNull("result")) {
                this.result = jsonObject.getString("result");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. An unset date reads as the current time, which differs on each call.
     */
    public Date getDatum() {
        return datum == null ? new Date() : datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Double getProzent() {
        return prozent;
    }

    public void setProzent(Double prozent) {
        this.prozent = prozent;
    }

    public Boolean getBestanden() {
        return bestanden;
    }

    public void setBestanden(Boolean bestanden) {
        this.bestanden = bestanden;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
