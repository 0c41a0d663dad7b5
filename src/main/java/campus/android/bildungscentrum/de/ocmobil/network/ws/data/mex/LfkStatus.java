/*
 * Project status, with the label sent in JSON and its drawable. The declaration order matters
 * because LfkProject.compareTo sorts by it, with LOKAL first.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import campus.android.bildungscentrum.de.ocmobil.R;

public enum LfkStatus {
    LOKAL("s2_lokal", R.drawable.mex_dot),
    ONLINE("s1_online", R.drawable.mex_grey),
    BESTANDEN("s4_bestanden", R.drawable.mex_plus),
    DURCHGEFALLEN("s3_durchgefallen", R.drawable.mex_minus);

    private final String label;
    private final int icon;

    private LfkStatus(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }

    /**
     * Matches the label exactly and case-sensitively. An unknown or null label gives null.
     */
    public static LfkStatus getStatus(String label) {
        for (LfkStatus status : LfkStatus.values()) {
            if (status.getLabel().equals(label)) {
                return status;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }


}
