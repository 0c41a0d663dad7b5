package campus.android.bildungscentrum.de.ocmobil.theme;

import android.content.Context;
import android.os.Vibrator;

/**
 * <b>HapticEffects:</b><br>
 * This class will provide haptic effects.
 */
public class HapticEffects {


    private static HapticEffects instance;

    /**
     * Standard no-args constructor.
     */
    private HapticEffects() {
    }

    /**
     * Will return the Singleton for HapticEffects.
     *
     * @return The Singleton
     */
    public static HapticEffects getInstance() {
        // This lazy creation is not synchronized, so two threads calling at the same moment can
        // each create an instance.
        if (instance == null) {
            instance = new HapticEffects();
        }
        return instance;
    }

    public void vibrate(Context context, Style style) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern only once. The vibrator service is assumed to be
        // present, because v is used without a null check.
        v.vibrate(style.getSelection(), -1);
    }

    public enum Style {
        /**
         * Define selections of different vibrator rhythms.<br>
         * Alternating wait and vibrate durations in millis; the pattern is played once.
         */
        SHORT(new long[]{0, 50}),
        LONG(new long[]{0, 150}),
        /**
         * Pattern: wait 0 ms, then 150 ms on, 50 ms off, 10 ms on, 200 ms off, 140 ms on.
         */
        GO_CRAZY(new long[]{0, 150, 50, 10, 200, 140});

        private long[] selection;

        Style(long[] selection) {
            this.selection = selection;
        }

        /**
         * This returns the shared array itself, so changing it changes the pattern for every later
         * call.
         */
        public long[] getSelection() {
            return selection;
        }
    }
}
