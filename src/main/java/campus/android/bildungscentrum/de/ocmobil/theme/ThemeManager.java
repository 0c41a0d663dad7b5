package campus.android.bildungscentrum.de.ocmobil.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsInstitute;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsInstituteTheme;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton which includes the currently used style for the app.<br>
 * Sets the style for AppBar, list view items, background and all components.
 */
public class ThemeManager {

    // ThemeManager is a Singleton
    private static ThemeManager instance;

    private BrandTheme theme;

    private GradientDrawable normalButtonDrawable;
    private GradientDrawable normalMainButtonDrawable;
    private GradientDrawable pressedButtonDrawable;
    private GradientDrawable normalButtonHighlightDrawable;

    private GradientDrawable normalItemDrawable;
    private GradientDrawable selectedItemDrawable;

    private ShapeDrawable normalFABDrawable;
    private ShapeDrawable pressedFABDrawable;

    /**
     * Get an Instance of this Singleton.
     *
     * @return Singleton instance
     */
    public static ThemeManager getInstance() {
        // Lazy creation is not synchronized, so the instance is expected to be used from one
        // thread.
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Private so that instances are only created through getInstance.
     */
    private ThemeManager() {

        // load Default theme for first start
        theme = new BrandTheme(Color.rgb(0, 153, 138), Color.rgb(76, 183, 173), Color.rgb(251, 140, 0), Color.rgb(153, 214, 208));
    }

    /**
     * Get the current Theme.
     *
     * @return current theme
     */
    public BrandTheme getTheme() {
        return theme;
    }

    public String getCurrentThemeName(Context context) {
        // All theme data lives in the "col_theme" preferences file.
        SharedPreferences pref = context.getSharedPreferences("col_theme", Context.MODE_PRIVATE);
        // Returns null when no theme has ever been selected.
        return pref.getString("currTheme", null);
    }

    public Set<String> getSelectableThemeNames(Context context) {
        SharedPreferences pref = context.getSharedPreferences("col_theme", Context.MODE_PRIVATE);
        // Returns null when no themes have been stored yet.
        return pref.getStringSet("allThemes", null);
    }

    public void updateTheme(Context c, List<WsInstitute> themes, String defaultTheme) {
        // A null list leaves stored themes untouched, unlike an empty list, which deletes all of
        // them and falls back to the default name.
        if (themes == null) {
            return;
        }

        // remove all old entries
        deleteAllThemes(c);
        String name = getCurrentThemeName(c);
        boolean flag = false;
        for (WsInstitute theme : themes) {
            if (theme != null) {

                // store the institute's theme
                Out.i("TASK", "Updating Theme: " + theme.getName());
                updateTheme(c, theme);
                if (name != null && name.equals(theme.getName())) {
                    flag = true;
                }
            }
        }

        // current theme no longer available, fall back to the default one
        if (!flag) setCurrentThemeName(c, defaultTheme);
    }

    public void deleteAllThemes(Context c) {
        SharedPreferences pref = c.getSharedPreferences("col_theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Set<String> names = pref.getStringSet("allThemes", new HashSet<String>());

        for (String name : names) {
            // Removing the "allThemes" key once per name is repeated but harmless; when no names
            // are stored the loop body never runs and the set key is not removed.
            edit.remove("allThemes");
            edit.remove("colDark" + name);
            edit.remove("colLight" + name);
            edit.remove("colAcc" + name);
            edit.remove("colHi" + name);
            edit.remove("logo" + name);
        }
        edit.apply();
    }

    private void updateTheme(Context c, WsInstitute inst) {
        SharedPreferences pref = c.getSharedPreferences("col_theme", Context.MODE_PRIVATE);

        WsInstituteTheme theme = inst.getTheme();
        // Institutes without a theme are skipped and not added to the stored name set.
        if (theme == null) {
            return;
        }

        BrandTheme bTheme = new BrandTheme(theme);

        SharedPreferences.Editor edit = pref.edit();
        // The set returned by getStringSet must not be modified per the SharedPreferences
        // contract; the name is added to a copy of it, which is written back.
        Set<String> names = new HashSet<String>(pref.getStringSet("allThemes", new HashSet<String>()));
        // Theme names are used as key suffixes ("colDark" + name etc.), so two institutes with the
        // same name overwrite each other's entries.
        names.add(inst.getName());
        edit.putStringSet("allThemes", names);

        edit.putInt("colDark" + inst.getName(), bTheme.getColorMainDark());
        edit.putInt("colLight" + inst.getName(), bTheme.getColorMainLight());
        edit.putInt("colAcc" + inst.getName(), bTheme.getColorAccent());
        edit.putInt("colHi" + inst.getName(), bTheme.getColorButtonPressed());

        try {
            // The logo is stored as Base64 text because SharedPreferences holds no byte arrays;
            // any failure here, including a null logo, is only logged and the colours are still
            // saved.
            edit.putString("logo" + inst.getName(), new String(Base64.encode(theme.getLogo(), Base64.DEFAULT), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.apply();
    }

    /**
     * Loads the theme stored in the SharedPreferences, as current theme.
     *
     * @param context for SP
     */
    public void loadCurrentTheme(Context context) {
        SharedPreferences pref = context.getSharedPreferences("col_theme", Context.MODE_PRIVATE);
        // An empty name means no theme was selected; it finds no colour keys, so the default theme
        // is loaded.
        String theme_name = pref.getString("currTheme", "");

        Out.i("THEME", "Loading Theme: " + ((theme_name.equals("")) ? "Default" : theme_name));

        // If the stored current name is not among the saved themes, the first name the set yields
        // is used; a HashSet has no defined order, so which theme that is can differ between runs.
        if (getSelectableThemeNames(context) != null && getSelectableThemeNames(context).size() > 0) {
            if (!getSelectableThemeNames(context).contains(theme_name)) {
                Out.i("THEME", "Selected Theme not stored. Loading first stored Theme");

                for (String key : getSelectableThemeNames(context)) {
                    theme_name = key;
                    break;
                }
                Out.i("THEME", "Loading Theme: " + ((theme_name.equals("")) ? "Default" : theme_name));
            }
        }

        int colDark = pref.getInt("colDark" + theme_name, 0);
        int colLight = pref.getInt("colLight" + theme_name, 0);
        int colAcc = pref.getInt("colAcc" + theme_name, 0);
        int colHi = pref.getInt("colHi" + theme_name, 0);

        // Colour 0 is the getInt default for a missing key, so a theme whose dark and light
        // colours were both stored as fully transparent black is treated as absent and the
        // built-in default theme is used instead.
        if (colDark == 0 && colLight == 0) {
            theme = new BrandTheme(Color.rgb(0, 153, 138), Color.rgb(76, 183, 173), Color.rgb(251, 140, 0), Color.rgb(153, 214, 208));
            theme.setLogo(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        } else {
            theme = new BrandTheme(colDark, colLight, colAcc, colHi);

            // A missing logo entry gives an empty string, which decodes to an empty byte array;
            // setLogoFromByteArray then gets zero bytes.
            String logoString = pref.getString("logo" + theme_name, "");
            byte[] bytes = Base64.decode(logoString, Base64.DEFAULT);
            theme.setLogoFromByteArray(bytes);
        }

        // Every cached drawable below is rebuilt from the newly loaded theme, so views themed
        // before this call keep the old colours until they are themed again.
        normalFABDrawable = new ShapeDrawable(new OvalShape());
        normalFABDrawable.getPaint().setColor(theme.getColorAccent());

        pressedFABDrawable = new ShapeDrawable(new OvalShape());
        pressedFABDrawable.getPaint().setColor(theme.getColorAccentDark());

        // A corner radius of 2 dp is converted to pixels for the current display density, e.g. 6
        // px at density 3.0.
        normalButtonDrawable = (GradientDrawable) generateGradientShape(
                theme.getColorButtonNormal(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

        normalMainButtonDrawable = (GradientDrawable) generateGradientShape(
                theme.getColorBackground(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

        pressedButtonDrawable = (GradientDrawable) generateGradientShape(
                theme.getColorButtonPressed(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

        normalItemDrawable = (GradientDrawable) generateGradientShape(
                theme.getColorBackground(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

        selectedItemDrawable = (GradientDrawable) generateGradientShape(
                theme.getColorSelected(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

        normalButtonHighlightDrawable = (GradientDrawable) generateGradientShape(
                theme.getColorAccent(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

    }

    /**
     * Converts an integer color into an Hex-Color as String.
     *
     * @param color color to convert
     * @return Hex representation of the color
     */
    public String colorToHex(int color) {
        // Masks off the alpha byte, so only RGB is printed, e.g. 0xFF00998A becomes "#00998A".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Stores the theme name (as key for loading the theme-data from SP).
     *
     * @param c     for SharedPreferences
     * @param name  the theme name
     */
    public void setCurrentThemeName(Context c, String name) {
        SharedPreferences pref = c.getSharedPreferences("col_theme", Context.MODE_PRIVATE);
        // commit is used instead of apply so the name is written before loadCurrentTheme reads it
        // back.
        pref.edit().putString("currTheme", name).commit();
        // Reloading here rebuilds the theme and all cached drawables right after the name changes.
        loadCurrentTheme(c);
    }

    /**
     * Apply the theme to the hint balloon (imageview and textview)
     *
     * @param iv    the bubble imageview
     * @param tv    the balloon textview
     */
    public void applyThemeToHintBubble(ImageView iv, TextView tv) {

        // SRC_ATOP keeps the drawable's alpha and replaces its colours with the accent colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(theme.getColorAccent(), PorterDuff.Mode.SRC_ATOP);

        if (iv != null) {
            Drawable d = iv.getDrawable();
            if (d != null) {
                d.setColorFilter(filter);
            }
        }

        if (tv != null) {
            Drawable d = tv.getBackground();
            if (d != null) {
                d.setColorFilter(filter);
            }
        }
    }

    /**
     * Apply Theme to the ActionBar.
     * Including the statusbar and navigationbar.
     *
     * @param c AppCompatActivity, including the ActionBar
     */
    public void applyThemeToActionBar(AppCompatActivity c) {

        if (c == null) {
            return;
        }
        ActionBar ab = c.getSupportActionBar();

        // set color of the ActionBar
        if (ab != null) {
            ab.setBackgroundDrawable(getColorDrawableFromColor(theme.getColorActionBar()));
        }

        // the title of the ActionBar is white
        if (c.getTitle() != null) {
            Spannable word = new SpannableString(c.getTitle().toString());

            // Spans the full title so it is drawn white regardless of the ActionBar theme.
            word.setSpan(new ForegroundColorSpan(Color.WHITE), 0, word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // if exists and not null, set the title
            if (ab != null) {
                ab.setTitle(word);
            }
        }

        // set color of the statusbar, if the device runs with Lollipop or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = c.getWindow();
            // This flag is needed for the window to draw the status and navigation bar colours set
            // below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getColorStatusBar());
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * Apply Theme to the background of the View.
     *
     * @param v which should get the new style
     */
    public void applyThemeToBackground(View v) {

        if (v == null) {
            return;
        }

        v.setBackgroundColor(theme.getColorBackground());
    }

    /**
     * Apply theme to listview, or any subclass of listview
     *
     * @param lv, that should get the style
     */
    public void applyThemeToListView(ListView lv) {

        if (lv == null) {
            return;
        }

        // Only an existing ripple selector is recoloured; otherwise it is replaced by a state list
        // built from the cached item drawables, which requires loadCurrentTheme to have run first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (lv.getSelector() instanceof RippleDrawable)) {
            applyThemeToLollipopList(lv);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                lv.setSelector(generateSelectorFromDrawables(selectedItemDrawable, normalItemDrawable));
            } else {
                // Below Jelly Bean the state list is set as the list background rather than as the
                // selector.
                lv.setBackgroundDrawable(generateSelectorFromDrawables(selectedItemDrawable, normalItemDrawable));
            }
        }
    }

    /**
     * Apply theme to lollipop ListView
     *
     * @param lv listview
     */
    private void applyThemeToLollipopList(ListView lv) {
        RippleDrawable rpd = (RippleDrawable) lv.getSelector();
        // Recolours the existing ripple in place and sets it again so the list picks up the
        // change.
        rpd.setColor(getPressedColorSelector(theme.getColorButtonPressed()));
        lv.setSelector(rpd);
    }

    /**
     * Apply theme to ImageView
     *
     * @param iv   the imageview
     * @param deep should be the color of the drawable of the imageview applied to only this view? (mutate)
     */
    public void applyThemeToImageView(ImageView iv, boolean deep) {
        if (iv != null) {
            if (deep) {
                // With deep set, mutate gives this view its own drawable state, so the colour
                // filter does not spread to other views sharing the same drawable.
                applyThemeToDrawable(iv.getDrawable() == null ? null : iv.getDrawable().mutate());
            } else {
                applyThemeToDrawable(iv.getDrawable());
            }
        }
    }

    /**
     * Tints with the light main colour; without mutate, the filter affects every user of a shared
     * drawable.
     */
    public void applyThemeToDrawable(Drawable d) {
        if (d != null) {
            d.setColorFilter(new PorterDuffColorFilter(theme.getColorMainLight(), PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Highlight a Button with the accent color
     *
     * @param btn button
     */
    public void highlightButton(View btn) {

        if (btn == null) {
            return;
        }

        if (btn instanceof Button) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (btn.getBackground() instanceof RippleDrawable)) {
                RippleDrawable rpd = (RippleDrawable) btn.getBackground();
                rpd.setColor(getPressedColorSelector(theme.getColorButtonPressed()));
                // Only layer 0 of the ripple is recoloured, and only if it is a gradient or colour
                // drawable; other content keeps its colour.
                if (rpd.getDrawable(0) instanceof GradientDrawable) {
                    ((GradientDrawable) rpd.getDrawable(0)).setColor(theme.getColorAccent());
                } else if (rpd.getDrawable(0) instanceof ColorDrawable) {
                    ((ColorDrawable)rpd.getDrawable(0)).setColor(theme.getColorAccent());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn.setBackground(generateSelectorFromDrawables(pressedButtonDrawable, normalButtonHighlightDrawable));
                } else {
                    btn.setBackgroundDrawable(generateSelectorFromDrawables(pressedButtonDrawable, normalButtonHighlightDrawable));
                }
            }
        }
    }

    /**
     * Apply Theme to Button
     *
     * @param btn        button
     * @param ic         icon of the button or null
     * @param mainButton is the btn a main-button (background color)? else secondary (button color)
     */
    public void applyThemeToButton(View btn, ImageView ic, boolean mainButton) {

        if (btn == null) {
            return;
        }

        // set the buttons text and icon
        if (ic != null) {
            // set the icons color to dark-primary
            Drawable d = ic.getDrawable();
            if (d != null) {
                d.mutate().setColorFilter(new PorterDuffColorFilter(theme.getColorMainDark(), PorterDuff.Mode.SRC_ATOP));

            }
        }
        if (btn instanceof Button) {
            Button b = (Button) btn;
            // Main buttons sit on the background colour and get black text; secondary buttons get
            // white text.
            b.setTextColor(mainButton ? Color.BLACK : Color.WHITE);

            // if a drawable for a button exists, set proper color filter
            Drawable[] drawables = b.getCompoundDrawables();
            // Index 1 is the top compound drawable; start, end and bottom drawables are not tinted
            // and are dropped by the set call below.
            Drawable icon = drawables[1];
            if (icon != null) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(theme.getColorMainDark(), PorterDuff.Mode.SRC_ATOP);

                Drawable d = icon.mutate();
                d.setColorFilter(filter);
                int intrinsicHeight = d.getIntrinsicHeight();
                // Bounds are set from the intrinsic size so the tinted mutated drawable keeps its
                // natural dimensions.
                d.setBounds(0, 0, d.getIntrinsicWidth(), intrinsicHeight);
                b.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (btn.getBackground() instanceof RippleDrawable)) {
            applyThemeToLollipopButton(btn, mainButton);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(generateSelectorFromDrawables(pressedButtonDrawable,
                        (mainButton) ? normalMainButtonDrawable :
                                normalButtonDrawable));
            } else {
                btn.setBackgroundDrawable(generateSelectorFromDrawables(pressedButtonDrawable,
                        (mainButton) ? normalMainButtonDrawable :
                                normalButtonDrawable));
            }
        }
    }

    /**
     * Apply theme to FloatingActionButton
     *
     * @param c     used the Context for appropriated sizes of the FAB
     * @param fabBt FloatingActionButton
     */
    public void applyThemeToFAB(Context c, View fabBt) {

        if (fabBt == null) {
            return;
        }

        // set the button padding to a default size, if context is not null
        if (c != null) {
            // Padding is applied only when a context is given; otherwise the view keeps its
            // existing padding.
            int padding = c.getResources().getDimensionPixelSize(R.dimen.space_medium);
            fabBt.setPadding(padding, padding, padding, padding);
        }

        // if SDK-Version is lollipop or newer and the background of the FAB is a lollipop style
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (fabBt.getBackground() instanceof RippleDrawable)) {
            RippleDrawable rpd = (RippleDrawable) fabBt.getBackground();
            rpd.setColor(getPressedColorSelector(theme.getColorAccentDark()));

            // Assumes layer 0 of the FAB ripple is a GradientDrawable; any other type throws
            // ClassCastException.
            GradientDrawable gd = (GradientDrawable) rpd.getDrawable(0);
            gd.setColor(theme.getColorAccent());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fabBt.setBackground(generateSelectorFromDrawables(pressedFABDrawable, normalFABDrawable));
            } else {
                fabBt.setBackgroundDrawable(generateSelectorFromDrawables(pressedFABDrawable, normalFABDrawable));
            }
        }
    }

    /**
     * Apply theme to Badge
     *
     * @param badge badge view
     */
    public void applyThemeToBadge(View badge) {
        ((GradientDrawable) badge.getBackground()).setColor(theme.getColorAccent());
    }

    /**
     * Apply theme to ProgressBar
     *
     * @param pb progressbar
     */
    public void applyThemeToProgressBar(ProgressBar pb) {
        // Eight values give x and y radii for each of the four corners, in pixels, not dp.
        float[] f = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape r = new RoundRectShape(f, null, null);
        ShapeDrawable sd = new ShapeDrawable(r);
        sd.getPaint().setColor(theme.getColorAccent());
        // The ClipDrawable shows the left part of the bar in proportion to the progress level.
        pb.setProgressDrawable(new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL));
        pb.setBackgroundColor(theme.getColorSelected());
    }

    /**
     * Apply Theme for Lollipop Buttons
     *
     * @param btn button
     * @param isMainButton whether the button uses the background color
     */
    private void applyThemeToLollipopButton(View btn, boolean isMainButton) {

        RippleDrawable rpd = (RippleDrawable) btn.getBackground();
        rpd.setColor(getPressedColorSelector(theme.getColorButtonPressed()));

        if (isMainButton) {
            // Main buttons drop the state list animator and elevation so they appear flat on the
            // background.
            btn.setStateListAnimator(null);
            btn.setElevation(0);
            if (rpd.getDrawable(0) instanceof GradientDrawable) {
                ((GradientDrawable) rpd.getDrawable(0)).setColor(theme.getColorBackground());
            } else if (rpd.getDrawable(0) instanceof ColorDrawable) {
                ((ColorDrawable)rpd.getDrawable(0)).setColor(theme.getColorBackground());
            }
        } else {
            if (rpd.getDrawable(0) instanceof GradientDrawable) {
                ((GradientDrawable) rpd.getDrawable(0)).setColor(theme.getColorButtonNormal());
            } else if (rpd.getDrawable(0) instanceof ColorDrawable) {
                ((ColorDrawable)rpd.getDrawable(0)).setColor(theme.getColorButtonNormal());
            }
        }
    }

    /**
     * Get an Selector for Lollipop buttons
     *
     * @param colorPressed color for pressed-effect
     * @return ColorStateList as Selector for Buttons
     */
    public static ColorStateList getPressedColorSelector(int colorPressed) {
        // A single empty state set matches every state, so the ripple always uses colorPressed.
        return new ColorStateList(new int[][]{new int[]{}}, new int[]{colorPressed});
    }

    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Returns an StateListDrawable, that can react on click and touch events, the style of the
     * drawable will be changed.
     *
     * @param drawablePress   the drawable if pressed
     * @param drawableNormal  the drawable in normal state
     * @return the combined StateListDrawable
     */
    public static Drawable generateSelectorFromDrawables(Drawable drawablePress, Drawable drawableNormal) {
        StateListDrawable res = new StateListDrawable();
        // Order matters: a StateListDrawable picks the first state set that matches, so the normal
        // entry must exclude both focused and pressed, or it would shadow the pressed and focused
        // drawables added below.
        res.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, drawableNormal);
        res.addState(new int[]{android.R.attr.state_pressed}, drawablePress);
        res.addState(new int[]{android.R.attr.state_focused}, drawablePress);

        return res;
    }

    /**
     * Generates a drawable, that can be used in layouts/xml
     *
     * @param rgb    color to  be used
     * @param radius radius of the corners
     * @return a drawable as drawable
     */
    public static Drawable generateGradientShape(int rgb, float radius) {
        return generateGradientShape(rgb, rgb, rgb, 0, radius);
    }


    /**
     * Generates a drawable, that can be used in layouts/xml
     *
     * @param color1       first gradient color for the drawable
     * @param color2       second gradient color for the drawable
     * @param borderColor  color of the border
     * @param borderWeight weight/size of the border
     * @param radius       the radius of the edges
     * @return the generated drawable
     */
    public static Drawable generateGradientShape(int color1, int color2, int borderColor, int borderWeight, float radius) {

        // With color1 equal to color2 the gradient is a solid fill; a borderWeight of 0 draws no
        // visible border.
        GradientDrawable bt = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color1, color2});
        bt.setStroke(borderWeight, borderColor);
        bt.setCornerRadius(radius);
        return bt;
    }

}
