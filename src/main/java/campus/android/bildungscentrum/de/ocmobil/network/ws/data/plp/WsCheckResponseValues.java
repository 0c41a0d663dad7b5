/*
 * Carries two maps from string keys to integer values, percentage and rpercentage. Neither is
 * initialised, so each getter returns null until its setter is called.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.Map;

public class WsCheckResponseValues implements Serializable{

	private Map<String, Integer> percentage;

	private Map<String, Integer> rpercentage;
	
	public Map<String, Integer> getPercentage() {
		return percentage;
	}

	public void setPercentage(Map<String, Integer> percentage) {
		this.percentage = percentage;
	}

	public Map<String, Integer> getRpercentage() {
		return rpercentage;
	}

	public void setRpercentage(Map<String, Integer> rpercentage) {
		this.rpercentage = rpercentage;
	}
}
