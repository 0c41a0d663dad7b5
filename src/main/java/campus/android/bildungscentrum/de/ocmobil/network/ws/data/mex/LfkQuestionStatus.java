/*
 * Status of a question, with the numeric code used in JSON and the drawable shown for it. OPEN and
 * WITHOUT share one icon.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import campus.android.bildungscentrum.de.ocmobil.R;

public enum LfkQuestionStatus {
    OPEN(0, R.drawable.mex_grey),
    ANSWERED(1, R.drawable.mex_dot),
    ERROR(2, R.drawable.mex_minus),
    SOLVED(3, R.drawable.mex_plus),
    WITHOUT(4, R.drawable.mex_grey);

    private final int number;
    private final int icon;

    public int getNumber() {
        return number;
    }

    /**
     * Scans all five values in order. A number with no match, such as 5 or -1, gives null.
     */
    public static LfkQuestionStatus getStatus(int number) {
        for (LfkQuestionStatus status : LfkQuestionStatus.values()) {
            if (status.getNumber() == number) {
                return status;
            }
        }
        return null;
    }

    public int getIcon() {
        return icon;
    }

    private LfkQuestionStatus(int number, int icon) {
        this.number = number;
        this.icon = icon;
    }
}
