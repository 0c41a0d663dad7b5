package campus.android.bildungscentrum.de.ocmobil.helper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamLecturerResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

import java.util.Comparator;

/**
 * Eine zustandslose {@link Comparator} Implementierung, um eine alphabetisch sortierte Liste von Prüfungsergebnissen zu erhalten <p>
 * <p>
 * Eine Liste von {@link LecturerResultWrapper} wird mittels jener {@link LecturerResultWrapper#getLecturerResult()}{@link
 * WsExamLecturerResult#getRole()} Variable, gefolgt von {@link LecturerResultWrapper#getResultPerson()}{@link WsPerson#getFullname()}
 * sortiert.
 */
public class LecturerResultComparator implements Comparator<LecturerResultWrapper> {

    /**
     * <p>Ist ein {@code null} Wert dabei, wird dieser als kleiner angesehen</p>
     *
     * @param entry1 a first {@link LecturerResultWrapper} entry
     * @param entry2 a second {@link LecturerResultWrapper} entry
     * @return a negative {@link Integer}, 0 or a positive {@link Integer}
     */
    @Override
    public int compare(LecturerResultWrapper entry1, LecturerResultWrapper entry2) {
        // A null entry is ordered before any non-null entry.
        if (entry1 == null) {
            return entry2 == null ? 0 : -1;
        }
        if (entry2 == null) {
            return 1;
        }

        // The role decides first; the full name only breaks ties between equal roles.
        final int compare1 = compareRole(entry1.getLecturerResult(), entry2.getLecturerResult());
        if (compare1 != 0) {
            return compare1;
        }

        final int compare2 = compareName(entry1.getResultPerson(), entry2.getResultPerson());
        return compare2;
    }

    /**
     * Missing results or roles count as equal, so such entries fall through to the name comparison
     * instead of being ordered by role.
     */
    private int compareRole(WsExamLecturerResult result1, WsExamLecturerResult result2) {
        if (result1 != null && result1.getRole() != null && result2 != null && result2.getRole() != null) {
            return result1.getRole().compareTo(result2.getRole());
        }
        return 0;
    }


    /**
     * A missing person or full name is ordered before a present one. Names are compared with plain
     * String ordering, so it is case-sensitive and capital letters sort before lowercase ones.
     */
    private int compareName(WsPerson person1, WsPerson person2) {
        if (person1 == null || person1.getFullname() == null) {
            return (person2 == null || person2.getFullname() == null) ? 0 : -1;
        }
        if (person2 == null || person2.getFullname() == null) {
            return 1;
        }


        return person1.getFullname().compareTo(person2.getFullname());
    }
}
