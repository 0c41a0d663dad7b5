/*
 * Describes one research project by objectid, project leader, title, and start and end dates;
 * WsPerson keeps a list of these. Every field starts null, and the setters store values without
 * checking, including whether projectStart comes before projectEnd.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

public class WsResearchProject implements Serializable {

	private Long objectid;
	private String projectLeader;
	private String title;
	/**
	 * projectStart and projectEnd are mutable Dates stored and returned by reference, so modifying
	 * a Date obtained from a getter alters this project as well.
	 */
	private Date projectStart;
	private Date projectEnd;



	public Long getObjectid() {
		return objectid;
	}
	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}
	public String getProjectLeader() {
		return projectLeader;
	}
	public void setProjectLeader(String projectLeader) {
		this.projectLeader = projectLeader;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getProjectStart() {
		return projectStart;
	}
	public void setProjectStart(Date projectStart) {
		this.projectStart = projectStart;
	}
	public Date getProjectEnd() {
		return projectEnd;
	}
	public void setProjectEnd(Date projectEnd) {
		this.projectEnd = projectEnd;
	}

	
	
}
