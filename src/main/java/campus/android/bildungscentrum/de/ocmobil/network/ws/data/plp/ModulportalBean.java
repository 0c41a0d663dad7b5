/*
 * Bundles study programmes with module descriptions keyed by a Long id, so the Long ids listed in
 * each StudiengangBean can be looked up here rather than repeated in every programme.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModulportalBean implements Serializable{
	private List<StudiengangBean> studienganglist = new ArrayList<StudiengangBean>();
	/**
	 * Both collections start empty, so the getters return null only if a setter stored null.
	 */
	private Map<Long, ModulBeschreibungBean> modulbeschreibungmap = new HashMap<Long, ModulBeschreibungBean>();
	
	public List<StudiengangBean> getStudienganglist() {
		return studienganglist;
	}
	public void setStudienganglist(List<StudiengangBean> studienganglist) {
		this.studienganglist = studienganglist;
	}
	public Map<Long, ModulBeschreibungBean> getModulbeschreibungmap() {
		return modulbeschreibungmap;
	}
	public void setModulbeschreibungmap(
			Map<Long, ModulBeschreibungBean> modulBeschreibungMap) {
		this.modulbeschreibungmap = modulBeschreibungMap;
	}
}
