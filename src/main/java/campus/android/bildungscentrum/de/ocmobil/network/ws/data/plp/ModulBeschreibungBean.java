/*
 * Holds one module description: an id, a name, an exam text, hour and credit counts, and a list of
 * title/text entries. The ResultSet constructor fills every field except the content list, which
 * starts empty and is then filled through its getter or replaced with the setter.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ModulBeschreibungBean implements Serializable {
	private Long mbid;
	
	private String name;
	private String pruefungen; // which exams?
	private int ue; // number of Unterrichtseinheiten
	private int cp; // ECTS Credits as int
	
	private List<TitleTextBean> contentlist = new ArrayList<TitleTextBean>();
	
	public ModulBeschreibungBean(){}
	
	/**
	 * Reads the row the cursor is already positioned on. getLong and getInt turn SQL NULL into 0,
	 * so a missing Modulid becomes 0 rather than null.
	 */
	public ModulBeschreibungBean(ResultSet rs) throws SQLException{
		mbid = rs.getLong("Modulid");
		name = rs.getString("Vorgabe");
		pruefungen = rs.getString("Pruefungsleistung");
		ue = rs.getInt("Praesenzstd");
		cp = rs.getInt("ects");
	}
	
	public Long getMbid() {
		return mbid;
	}
	public void setMbid(Long mbid) {
		this.mbid = mbid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPruefungen() {
		return pruefungen;
	}
	public void setPruefungen(String pruefungen) {
		this.pruefungen = pruefungen;
	}
	public int getUe() {
		return ue;
	}
	public void setUe(int ue) {
		this.ue = ue;
	}
	public int getCp() {
		return cp;
	}
	public void setCp(int cp) {
		this.cp = cp;
	}
	public List<TitleTextBean> getContentlist() {
		return contentlist;
	}
	public void setContentlist(List<TitleTextBean> contentlist) {
		this.contentlist = contentlist;
	}
}
