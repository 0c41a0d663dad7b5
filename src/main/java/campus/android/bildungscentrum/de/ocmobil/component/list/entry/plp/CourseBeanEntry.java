/*
 * Extends CourseBean with a list of WsPerson people, building the superclass part from an existing
 * bean by passing that bean's getter values to the superclass constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry.plp;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;

import java.io.Serializable;
import java.util.List;

public class CourseBeanEntry extends CourseBean implements Serializable{

    private List<WsPerson> persons;

    /**
     * The persons list is not filled here and stays null until setPersons is called.
     */
    public CourseBeanEntry(CourseBean courseBean) {
        super(
                courseBean.getInstitut(), courseBean.getName(), courseBean.getLehrgang(),
                courseBean.getGruppe(), courseBean.getPersonfid(), courseBean.getStandort(),
                courseBean.getSemester(), courseBean.getStandortkuerzel(), courseBean.getOwnermoduleid(),
                courseBean.getKursbasisdatenfid(), courseBean.isPlp(), courseBean.getMbid(),
                courseBean.getMpid(), courseBean.getEvents(), courseBean.getList(),
                courseBean.getPlprolle(), courseBean.getEventbased(), courseBean.getFunctions(),
                courseBean.isBlearning(), courseBean.getWebinarlink(), courseBean.getKuerzel()
        );
    }

    public List<WsPerson> getPersons() {
        return persons;
    }

    public void setPersons(List<WsPerson> persons) {
        this.persons = persons;
    }
}
