/*
 * Wraps a list of WsPerson together with the request time kept by WsTimeBaseRest. The list starts
 * empty, and setPersons replaces it by reference, accepting null as well.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WsPersonBaseRest extends WsTimeBaseRest {

	private List<WsPerson> persons = new ArrayList<WsPerson>(); 
	
	
	public WsPersonBaseRest(Date requestTime) {
		super(requestTime);
	}

	public List<WsPerson> getPersons() {
		return persons;
	}

	public void setPersons(List<WsPerson> persons) {
		this.persons = persons;
	}
	
	
	

}
