/*
 * Holds the app's brand palette and logo, derived from four base colors. One constructor reads
 * optional RGB colors and a logo byte array from a WsInstituteTheme; the other takes four color
 * ints. Both hand the four colors to init, which copies them into their slots and derives the
 * rest: a white background, the accent darkened 30%, the status bar darkened 60% and a minimal
 * color brightened 15% from the highlight color. darker and brighter scale each channel and return
 * opaque colors. Setters only store their value, and nothing is derived again afterwards.
 */
package campus.android.bildungscentrum.de.ocmobil.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsInstituteTheme;

/**
 * Model class for theme and brand properties
 */
public class BrandTheme {

    /**
     * Percent by which init brightens the highlight color into colorMinimal.
     */
    private static final float ACCENT_PERCENT = 15f;

    @SuppressWarnings("unused")
    public BrandTheme(WsInstituteTheme theme) {
        // Missing server colors stay 0, the int for fully transparent black. Derived slots still
        // come out opaque, since darker(0, 30) gives Color.rgb(0, 0, 0).
        this.colorMainDark = 0;
        this.colorMainLight = 0;
        this.colorAccent = 0;
        this.colorMinimal = 0;
        if (theme != null) {
            // Each server color is optional and checked on its own.
            if (theme.getColorDark() != null)
                colorMainDark = Color.rgb(theme.getColorDark().getRed(), theme.getColorDark().getGreen(), theme.getColorDark().getBlue());
            if (theme.getColorLight() != null)
                colorMainLight = Color.rgb(theme.getColorLight().getRed(), theme.getColorLight().getGreen(), theme.getColorLight().getBlue());
            if (theme.getColorAccent() != null)
                colorAccent = Color.rgb(theme.getColorAccent().getRed(), theme.getColorAccent().getGreen(), theme.getColorAccent().getBlue());
            // The highlight color goes into colorMinimal only to reach init, which overwrites
            // colorMinimal with the brightened value.
            if (theme.getColorHighlighted() != null)
                colorMinimal = Color.rgb(theme.getColorHighlighted().getRed(), theme.getColorHighlighted().getGreen(), theme.getColorHighlighted().getBlue());
        }
        init(colorMainDark, colorMainLight, colorAccent, colorMinimal);
        // Only this constructor sets a logo; a null theme passes null and leaves logo null.
        setLogoFromByteArray(theme != null ? theme.getLogo() : null);
    }

    @SuppressWarnings("unused")
    public BrandTheme(int colorPrimary, int colorPrimaryLight, int colorAccent, int colorMinimal) {
        // No logo is set here, so getLogo returns null until a logo setter is called.
        init(colorPrimary, colorPrimaryLight, colorAccent, colorMinimal);
    }

    /**
     * Construct all color information for the BrandTheme class.
     * It is assumed that all colors for primary and light primary are given<br>
     * The full profile will be:<br>
     * colorMainDark:    primary<br>
     * colorMainLight:   light primary<br>
     * colorBackground:  always white (#ffffff)<br>
     * colorAccent:      given
     * colorAccentDark:  about 30% darker than colorAccent
     * colorActionBar:   =colorMainDark
     * colorStatusBar:   about 60% darker than colorActionBar
     * colorButtonNormal: colorMainLight
     * colorButtonPressed: the given highlight color
     * colorMinimal:     about 15% brighter than pressed buttons
     * colorSelected:    =colorButtonPressed
     * colorListIcon:    colorMainLight
     * colorListIconSelected: colorMainDark
     *
     * @param colorPrimary          the base color primary for some properties
     * @param colorPrimaryLight     the highlight color for some properties
     * @param colorAccent           the accent color for some properties
     * @param highlightedButtonDark the color for pressed and selected buttons
     */
    private void init(int colorPrimary, int colorPrimaryLight, int colorAccent, int highlightedButtonDark) {
        // main color
        this.colorMainDark = colorPrimary;
        this.colorMainLight = colorPrimaryLight;
        // The background is white whatever the input.
        this.colorBackground = Color.WHITE;

        // accent colors
        this.colorAccent = colorAccent;
        // Factor 0.7 with each channel truncated: accent (25, 45, 255) becomes (17, 31, 178).
        this.colorAccentDark = darker(colorAccent, 30f);

        // toolbar colors
        this.colorActionBar = colorPrimary;
        // Factor 0.4, truncated per channel, so the status bar is a much darker shade of the
        // primary color.
        this.colorStatusBar = darker(colorPrimary, 60f);

        // button colors
        this.colorButtonNormal = colorPrimaryLight;
        this.colorButtonPressed = highlightedButtonDark;
        this.colorSelected = highlightedButtonDark;
        // Factor 1.15: highlight (10, 30, 240) becomes (11, 34, 255), with the last channel
        // clamped.
        this.colorMinimal = brighter(highlightedButtonDark, ACCENT_PERCENT);

        // list icon colors
        this.colorListIcon = colorPrimaryLight;
        this.colorListIconSelected = colorPrimary;
    }

    /**
     * Multiplies red, green and blue by 1 - percent/100 and truncates. The floor of 0 is reached
     * only when percent exceeds 100, which gives black. Alpha is dropped, so the result is always
     * opaque.
     */
    public static int darker(int color, float percent) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        float brightness = 1f - (percent / 100f);
        return Color.rgb(Math.max((int) (r * brightness), 0), Math.max((int) (g * brightness), 0), Math.max((int) (b * brightness), 0));
    }

    /**
     * Multiplies each channel by 1 + percent/100, truncates and caps at 255. Alpha is dropped, so
     * the result is opaque.
     */
    public static int brighter(int color, float percent) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        float brightness = 1f + (percent / 100f);
        return Color.rgb(Math.min((int) (r * brightness), 255), Math.min((int) (g * brightness), 255), Math.min((int) (b * brightness), 255));
    }


    @SuppressWarnings("unused")
    public Bitmap getLogo() {
        // Null unless a logo was set or decoded.
        return logo;
    }

    @SuppressWarnings("unused")
    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    @SuppressWarnings("unused")
    public void setLogoFromByteArray(byte[] logoArray) {
        // Null or empty input leaves the current logo unchanged, while bytes that BitmapFactory
        // cannot decode set logo to null.
        if (logoArray != null && logoArray.length > 0)
            this.logo = BitmapFactory.decodeByteArray(logoArray, 0, logoArray.length);
    }

    @SuppressWarnings("unused")
    public int getColorAccentDark() {
        return colorAccentDark;
    }

    @SuppressWarnings("unused")
    public void setColorAccentDark(int colorAccentDark) {
        this.colorAccentDark = colorAccentDark;
    }

    @SuppressWarnings("unused")
    public int getColorMinimal() {
        return colorMinimal;
    }

    @SuppressWarnings("unused")
    public void setColorMinimal(int colorMinimal) {
        this.colorMinimal = colorMinimal;
    }

    @SuppressWarnings("unused")
    public int getColorBackground() {
        return colorBackground;
    }

    @SuppressWarnings("unused")
    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
    }

    @SuppressWarnings("unused")
    public int getColorStatusBar() {
        return colorStatusBar;
    }

    @SuppressWarnings("unused")
    public void setColorStatusBar(int colorStatusBar) {
        this.colorStatusBar = colorStatusBar;
    }

    @SuppressWarnings("unused")
    public int getColorAccent() {
        return colorAccent;
    }

    /**
     * Storing a new accent does not update colorAccentDark; the same holds for every setter here.
     */
    @SuppressWarnings("unused")
    public void setColorAccent(int colorAccent) {
        this.colorAccent = colorAccent;
    }

    @SuppressWarnings("unused")
    public int getColorActionBar() {
        return colorActionBar;
    }

    @SuppressWarnings("unused")
    public void setColorActionBar(int colorActionBar) {
        this.colorActionBar = colorActionBar;
    }

    @SuppressWarnings("unused")
    public int getColorButtonNormal() {
        return colorButtonNormal;
    }

    @SuppressWarnings("unused")
    public void setColorButtonNormal(int colorButtonNormal) {
        this.colorButtonNormal = colorButtonNormal;
    }

    @SuppressWarnings("unused")
    public int getColorButtonPressed() {
        return colorButtonPressed;
    }

    @SuppressWarnings("unused")
    public void setColorButtonPressed(int colorButtonPressed) {
        this.colorButtonPressed = colorButtonPressed;
    }

    @SuppressWarnings("unused")
    public int getColorSelected() {
        return colorSelected;
    }

    @SuppressWarnings("unused")
    public int getColorMainDark() {
        return colorMainDark;
    }

    /**
     * colorActionBar, colorStatusBar and colorListIconSelected keep the values derived from the
     * old primary color.
     */
    @SuppressWarnings("unused")
    public void setColorMainDark(int colorMainDark) {
        this.colorMainDark = colorMainDark;
    }

    @SuppressWarnings("unused")
    public int getColorMainLight() {
        return colorMainLight;
    }

    /**
     * colorButtonNormal and colorListIcon keep the old light color.
     */
    @SuppressWarnings("unused")
    public void setColorMainLight(int colorMainLight) {
        this.colorMainLight = colorMainLight;
    }

    /**
     * The selected and pressed colors start equal in init but are set independently afterwards.
     */
    @SuppressWarnings("unused")
    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    @SuppressWarnings("unused")
    public int getColorListIcon() {
        return colorListIcon;
    }

    @SuppressWarnings("unused")
    public void setColorListIcon(int colorListIcon) {
        this.colorListIcon = colorListIcon;
    }

    @SuppressWarnings("unused")
    public int getColorListIconSelected() {
        return colorListIconSelected;
    }

    @SuppressWarnings("unused")
    public void setColorListIconSelected(int colorListIconSelected) {
        this.colorListIconSelected = colorListIconSelected;
    }

    // web attributes
    private Bitmap logo;

    // base color attributes
    private int colorMainDark;
    private int colorMainLight;
    private int colorAccent;
    /**
     * Set only by init, to white, or by its setter.
     */
    private int colorBackground;
    private int colorAccentDark;

    private int colorActionBar;
    private int colorStatusBar;
    private int colorButtonNormal;
    private int colorButtonPressed;
    private int colorSelected;
    private int colorMinimal;

    // list item attributes
    private int colorListIcon;
    private int colorListIconSelected;
}
