/*
 * Fills a horizontal LinearLayout with badge views, as many as fit its measured width.
 * setBadgesInLayout clears the layout and, if the width is not measured yet, waits for the first
 * global layout pass before calling setBadges. setBadges works out how many badges fit, inflates
 * one item_badge view per badge through addNewBadge, and ends with a "+n" text when some badges
 * did not fit. setBadgeView and getLevelIcon fill the icon and the level-colored background and
 * are also usable on their own.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsBadge;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

/**
 * Helper class to set/generate a row of badges.
 */
public class BadgeHelper {

    /**
     * Badge width in dp; it is turned into pixels with the screen density before any fitting is
     * done.
     */
    private final static float BADGE_WITH_DP = 40;

    /**
     * Given a WsBadge list and the final layout to add the views to, sets the badges in the layout.
     * A layout has a width, which will be given to the 'setBadges' method.
     *
     * @param context                       the context used to resolve the badge width
     * @param badgeLayout                   the layout to add the views to.
     * @param badges                        the badges to show - already sorted
     */
    public static void setBadgesInLayout(final Context context, final LinearLayout badgeLayout, final List<WsBadge> badges) {
        // Old views are always removed, so a null or empty list leaves the layout empty.
        badgeLayout.removeAllViews();
        ViewTreeObserver.OnGlobalLayoutListener pending = (ViewTreeObserver.OnGlobalLayoutListener) badgeLayout.getTag(R.id.badge_foreground);
        if (pending != null) {
            badgeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(pending);
            badgeLayout.setTag(R.id.badge_foreground, null);
        }
        if (badges != null && badges.size() > 0) {
            Out.d("BADGES", "Got some for you");

            final float BADGE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    BADGE_WITH_DP, context.getResources().getDisplayMetrics());
            Out.d("BADGES", "Badge_WIDTH = " + BADGE_WIDTH);
            int WIDTH = badgeLayout.getMeasuredWidth();
            // A layout not yet measured reports width 0, so the fitting is deferred until the next
            // layout pass.
            if (WIDTH <= 0) {
                ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself first so the badges are added only once, and not again on
                        // each later layout pass.
                        badgeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        badgeLayout.setTag(R.id.badge_foreground, null);
                        setBadges(badgeLayout, BADGE_WIDTH, badgeLayout.getMeasuredWidth(), badges);
                    }
                };
                badgeLayout.setTag(R.id.badge_foreground, listener);
                badgeLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            } else {
                setBadges(badgeLayout, BADGE_WIDTH, WIDTH, badges);
            }
        }
    }

    /**
     * Adds as many badges as fit into the layout. If not all badges fit, the last place shows
     * the number of remaining badges.
     *
     * @param layout        the layout, in which the badges will be added to
     * @param BADGE_WIDTH   the width the badges have
     * @param WIDTH         the width the layout has, when measured
     * @param badges        the badges to be added
     */
    private static void setBadges(LinearLayout layout, float BADGE_WIDTH, int WIDTH, List<WsBadge> badges) {
        Out.d("BADGES", "WIDTH = " + WIDTH);

        // Float division, then floor: 300 px wide with 80 px badges (40 dp at density 2) gives
        // 3.75, so 3 places.
        int places = (int) Math.floor(WIDTH / BADGE_WIDTH);
        Out.d("BADGES", "Places = " + places);
        boolean more = false;
        // When badges overflow, one place is given up for the counter: 3 places and 5 badges gives
        // 2 badges plus "+3".
        if(places < badges.size()) {
            places -= 1;
            more = true;
        }

        // Also bounded by the list size, so a wide layout with few badges adds each badge once and
        // no counter.
        for (int i = 0; i < places && i < badges.size(); i++) {
            addNewBadge(layout, badges.get(i));
        }
        if(more){
            TextView moreView = new TextView(layout.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            moreView.setLayoutParams(params);

            // The one-argument setTextAppearance exists from API 23; older versions need the
            // context overload.
            if(Build.VERSION.SDK_INT >= 23){
                moreView.setTextAppearance(R.style.textViewL_Dark);
            } else{
                moreView.setTextAppearance(layout.getContext(), R.style.textViewL_Dark);
            }
            // Number of badges left out; above 99 the text reads ">" instead of "+", e.g. 120
            // hidden gives ">120".
            int num = badges.size() - places;
            if(num > 99)
                moreView.setText(">" + num);
            else
                moreView.setText("+" + num);

            layout.addView(moreView);
        }
    }

    /**
     * Sets the image and color of a WsBadge item to a ImageView.
     * Also sets the theme for the first ImageView (foreground).
     *
     * @param imageViewFront    the icon of the WsBadge
     * @param imageViewBack     the background
     * @param badge             the badge WsBadge item to read the values
     */
    public static void setBadgeView(ImageView imageViewFront, ImageView imageViewBack, WsBadge badge) {
        // Default icon first, so a badge without icon data, or with bytes that do not decode,
        // still shows an image.
        imageViewFront.setImageResource(R.drawable.badge_default);

        if (badge.getIconData() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(badge.getIconData(), 0, badge.getIconData().length);
            if (bitmap != null) {
                imageViewFront.setImageBitmap(bitmap);
            }
        }
        ThemeManager.getInstance().applyThemeToImageView(imageViewFront, false);

        imageViewBack.setImageResource(getLevelIcon(badge.getLevel()));

        // The badge color string must be in a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor(badge.getColor()), PorterDuff.Mode.SRC_ATOP);
        // mutate gives this view its own drawable state, so tinting one badge does not recolor
        // other views that share the same drawable resource.
        imageViewBack.getDrawable().mutate().setColorFilter(colorFilter);
    }

    /**
     * Adds a new badge to the layout. Inflates a new item_badge layout, containing two ImageViews,
     * which will be found and filled with the WsBadge Item.
     *
     * @param layout    the layout the badge will be added to
     * @param badge     the badge (containing the needed data) to be added
     */
    private static void addNewBadge(LinearLayout layout, WsBadge badge) {
        Out.d("BADGE", "ADDING");
        // Inflated without a parent, so the LinearLayout applies its own default layout params
        // when the view is added.
        View badgeView = LayoutInflater.from(layout.getContext()).inflate(R.layout.item_badge, null);
        setBadgeView((ImageView) badgeView.findViewById(R.id.badge_foreground), (ImageView) badgeView.findViewById(R.id.badge_background), badge);
        layout.addView(badgeView);
    }

    /**
     * Gets the background drawable for a specific level.
     *
     * @param level the level to retrieve the matching drawable for
     * @return      the level background drawable
     */
    public static int getLevelIcon(int level) {
        // Only levels 2 and 3 have their own backgrounds; any other value, such as 0 or 5, gets
        // the level 1 drawable.
        switch (level) {
            case 2:
                return R.drawable.badge_lvl_2;
            case 3:
                return R.drawable.badge_lvl_3;
            default:
                return R.drawable.badge_lvl_1;
        }
    }
}
