/*
 * Maps one person row from a ResultSet into an id, names, gender and a display name built once
 * during construction. The setters change each part on its own, so fullname is not rebuilt when
 * the first or last name is set later.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGender;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonBean implements Serializable{
	private Long objectid;
	
	private String lastname;
	private String firstname;
	private WsGender gender;
	private String fullname; // creates by title_de + " " + firstname + " " + lastname + " " + title_int
	
	public PersonBean(ResultSet rs) throws SQLException {
		objectid = rs.getLong("personenid");
		lastname = rs.getString("Nachname");
		firstname = rs.getString("vorname");
		// Only an exact uppercase "W" gives FEMALE; lowercase, any other value and SQL NULL all
		// map to MALE.
		gender = ("W".equals(rs.getString("geschlecht")))?WsGender.FEMALE:WsGender.MALE;
		
		String title_de = rs.getString("titel_de");
		String title_int = rs.getString("titel_int");

		//full name synthesize
		try{
			// Each non-empty part is trimmed and followed by one space, so an absent part leaves
			// no gap; e.g. titel_de null, vorname " Max ", Nachname "Muster", titel_int "" builds
			// "Max Muster ".
			String name = "";
			
			if(title_de != null && title_de.length() > 0)
				name+= title_de.trim() + " "; 
			if(firstname != null && firstname.length() > 0)
				name+= firstname.trim() + " ";
			if(lastname != null && lastname.length() > 0)
				name+= lastname.trim() + " ";
			if(title_int != null && title_int.length() > 0)
				name+= title_int.trim();
			
			// The final trim drops the trailing space left when titel_int is absent; if every part
			// is null or empty the result is the empty string.
			fullname = name.trim();
		}catch(Exception e){
			//default
			fullname = "Frank Mustermann";
		}
	}

	public Long getObjectid() {
		return objectid;
	}

	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public WsGender getGender() {
		return gender;
	}

	public void setGender(WsGender gender) {
		this.gender = gender;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
}
