package campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import campus.android.bildungscentrum.de.ocmobil.R;

/**
 * Dividers are plain Views with the dividerHeight size and dividerLine color, full width.
 */
public class ViewHelper {
    /**
     * Generate a default divider with default margins
     *
     * @param context context to use
     * @return view object, null if context was null
     */
    public static View generateDivider(Context context) {
        // Default margins are space_small above and below, none at the sides.
        if (context != null) {
            return generateDivider(context, 0, context.getResources().getDimensionPixelSize(R.dimen.space_small), 0, context.getResources().getDimensionPixelSize(R.dimen.space_small));
        }
        return null;
    }

    /**
     * Generiert einen Divider mit dem angegebenen Rand
     *
     * @param context context to use
     * @return Divider mit den angegebenen Margins als Abstand zum Rand
     */
    public static View generateDivider(Context context, int left, int top, int right, int bottom) {
        // Returns null without a context, which addView would reject, so callers must pass one.
        if (context != null) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.dividerHeight));
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.color.dividerLine);
            return view;
        }
        return null;
    }
}
