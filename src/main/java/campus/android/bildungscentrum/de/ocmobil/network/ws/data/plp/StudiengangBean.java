/*
 * Carries one study-programme enrolment read from a ResultSet: two ids, enrolment and
 * exmatriculation times, descriptive strings and a list of module-description ids. The row
 * constructor leaves the id list empty. Callers add ids through the list that
 * getModulbeschreibunglist returns, which is the field itself, or replace the whole list with the
 * setter.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudiengangBean implements Serializable{
	private Long stnfid; // studiengang_tn_ID
	private Long pofid; //pofid
	private Date immaseit; //ImmaSeit
	private Date exmatrikulation; //exmatrikulation
	
	private String studiengang;
	private String studienfach;
	private String institut;
	/**
	 * studienstart keeps the raw column string and is not parsed into a date.
	 */
	private String studienstart;
	
	private List<Long> modulbeschreibunglist = new ArrayList<Long>(); // mbid
	
	public StudiengangBean(){}
	
	/**
	 * getLong turns SQL NULL into 0, so a missing studiengang_tn_ID or pofid becomes 0, while
	 * getTimestamp returns null, so either date may be null.
	 */
	public StudiengangBean(ResultSet rs) throws SQLException {
		stnfid = rs.getLong("studiengang_tn_ID");
		pofid = rs.getLong("pofid");
		// java.sql.Timestamp extends java.util.Date, so the value is stored directly without any
		// conversion.
		immaseit = rs.getTimestamp("ImmaSeit");
		exmatrikulation = rs.getTimestamp("exmatrikulation");
		studiengang = rs.getString("studiengang");
		studienfach = rs.getString("studienfach");
		institut = rs.getString("institut");
		studienstart = rs.getString("studienstart");
	}

	public Long getStnfid() {
		return stnfid;
	}

	public void setStnfid(Long stnfid) {
		this.stnfid = stnfid;
	}

	public String getStudienfach() {
		return studienfach;
	}

	public void setStudienfach(String studienfach) {
		this.studienfach = studienfach;
	}

	public Long getPofid() {
		return pofid;
	}

	public void setPofid(Long pofid) {
		this.pofid = pofid;
	}

	public List<Long> getModulbeschreibunglist() {
		return modulbeschreibunglist;
	}

	public String getStudiengang() {
		return studiengang;
	}

	public void setStudiengang(String studiengang) {
		this.studiengang = studiengang;
	}

	public String getStudienstart() {
		return studienstart;
	}

	public void setStudienstart(String studienstart) {
		this.studienstart = studienstart;
	}

	public String getInstitut() {
		return institut;
	}

	public void setInstitut(String institut) {
		this.institut = institut;
	}

	public Date getImmaseit() {
		return immaseit;
	}

	public void setImmaseit(Date immaseit) {
		this.immaseit = immaseit;
	}

	public Date getExmatrikulation() {
		return exmatrikulation;
	}

	public void setExmatrikulation(Date exmatrikulation) {
		this.exmatrikulation = exmatrikulation;
	}

	public void setModulbeschreibunglist(List<Long> modulbeschreibunglist) {
		this.modulbeschreibunglist = modulbeschreibunglist;
	}
}
