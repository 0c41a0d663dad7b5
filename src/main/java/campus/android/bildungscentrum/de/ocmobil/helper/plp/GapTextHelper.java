/*
 * Builds a complete HTML page for a gap-text exercise. Link and input colors come from the current
 * theme. The luecke.js asset is inlined in a script element together with the page id, and the
 * caller's markup is placed inside a form with the id gaptextform, beneath a fixed German hint
 * about upper and lower case.
 */
package campus.android.bildungscentrum.de.ocmobil.helper.plp;

import android.content.Context;
import android.graphics.Color;

import campus.android.bildungscentrum.de.ocmobil.helper.AssetHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class GapTextHelper {

    /**
     * The script precedes head and sets courseId from pageId without quotes. pageId must therefore
     * be text that is a valid JavaScript value there, such as a number.
     */
    public static String formatContent(Context context, ThemeManager themeManager, String unformatedContent, String pageId) {
        String primaryColor = themeManager.colorToHex(themeManager.getTheme().getColorMainDark());
        String secondaryColor = themeManager.colorToHex(themeManager.getTheme().getColorMainLight());
        // The dark theme color styles unvisited and visited links. The light theme color styles
        // hover and active links.
        String cssLink = "a:link {color: " + primaryColor + ";} " +
                "a:visited {color: " + primaryColor + ";} " +
                "a:hover {color: " + secondaryColor + ";} " +
                "a:active {color: " + secondaryColor + ";}";
        String fontSize = "font-size: " + "16" + ";";
        String cssInput = generateCSS(primaryColor);
        String jsAdd = "<script type=\"text/javascript\"> var courseId = " + pageId + ";" + AssetHelper.loadAssetTextAsString(context, "luecke.js") + "</script>";
        Out.d("JS", "JS: " + jsAdd);
        return "<html>\n "
                + jsAdd +
                "<head> \n " +
                "<meta name='viewport' content='width=device-width, initial-scale=1'/> \n " +
                "<style type=\"text/css\"> \n " +
                "* {font-family: \"helvetica\"; " + fontSize + " -webkit-text-size-adjust: none;} " +
                "body{margin: 0; padding: 15; background: transparent;} \n "
                + cssLink + " \n  "
                + cssInput + " \n " +
                "</style> \n " +
                "</head> \n " +
                "<body>" +
                "<div style=\"margin-bottom: 20px;\">Bitte achten Sie auf Groß und Kleinschreibung</div> " +
                "<form id=\"gaptextform\">" + unformatedContent + "</form>" +
                "</body> \n " +
                "</html>";
    }

    /**
     * Inputs get a border in the primary color, and a focused input gets a pale fill at 85% white.
     * Unfocused inputs with the class hc show only a centered bottom line at 50% white.
     */
    private static String generateCSS(String color) {
        return "input { " +
                "border: 1px solid " + color + "; " +
                "min-width: 30px; " +
                "vertical-align: baseline; " +
                "font-weight: bold; " +
                "} input:focus { " +
                "background-color: " + mixWithWhite(color, 85) + ";" +
                "} input.hc:not(:focus) {" +
                "border-color: transparent; " +
                "border-bottom-color: " + mixWithWhite(color, 50) + ";" +
                "text-align: center;" +
                "}";
    }

    /**
     * Blends each channel linearly toward 255 using integer division, so any percentage from 0 to
     * 100 keeps the results within 0..255. For example, #0066CC at 50 gives (0*50+255*50)/100=127,
     * (102*50+12750)/100=178 and (204*50+12750)/100=229, which is #7FB2E5. Color.parseColor throws
     * IllegalArgumentException on text it cannot parse.
     */
    private static String mixWithWhite(String color, int whitePercent) {
        int c = Color.parseColor(color);
        int r = (Color.red(c) * (100 - whitePercent) + 255 * whitePercent) / 100;
        int g = (Color.green(c) * (100 - whitePercent) + 255 * whitePercent) / 100;
        int b = (Color.blue(c) * (100 - whitePercent) + 255 * whitePercent) / 100;
        return String.format("#%02X%02X%02X", r, g, b);
    }
}
