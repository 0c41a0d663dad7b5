package campus.android.bildungscentrum.de.ocmobil.helper;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the current display.
 */
public class PixelHelper {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
