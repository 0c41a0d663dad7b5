/*
 * Shows a fixed German page of literature research links in a WebView, styled to the current
 * theme. onCreateView builds link-colour CSS from the theme's main dark and light colours,
 * converted to hex by ThemeManager. It sets the page's viewport width to a quarter of the screen's
 * pixel width and loads the HTML with no base URL. It also sets the action-bar title. The fragment
 * keeps no state between calls.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.literature;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * This class provides a structure to the end user where he
 * can see a list of all available links referring to literature
 * sources.
 */
public class LiteratureDetailActivityFragment extends Fragment {
    /**
     * The main constructor.
     */
    public LiteratureDetailActivityFragment() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView background is made transparent so the fragment's own background shows behind
        // the page text.
        View view = inflater.inflate(R.layout.fragment_literature_detail, container, false);
        WebView content = (WebView) view.findViewById(R.id.webView_content);
        content.setBackgroundColor(Color.TRANSPARENT);
        content.getSettings().setDomStorageEnabled(true);

        final ThemeManager themeManager = ThemeManager.getInstance();

        // Unvisited and visited links use the theme's dark main colour, while hovered and active
        // links use the light one. The colours are read again each time the view is created.
        String css = "a:link "      + "{color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";} " +
                "a:visited "    + "{color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";} " +
                "a:hover "      + "{color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainLight()) + ";} " +
                "a:active "     + "{color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainLight()) + ";}";

        // The viewport width is a quarter of the screen width in pixels, using integer division;
        // for example, 1080 gives 270 and 1081 also gives 270.
        String html = "<html><head><meta name='viewport' content='width=" + (getWidth() / 4) +", initial-scale=1'/>" +
                "<style type=\"text/css\"> " + css + " </style></head><body>" +
                "<h1>Weitere Recherchemöglichkeiten</h1>\n" +
                "<p>Nachfolgend finden Sie eine Auflistung verschiedener Links zu bibliografischen Daten sowie Volltexten. Mit diesen Anbietern bestehen keine Verträge. Somit haben wir keinen Einfluss auf den zur Verfügung stehenden Inhalt.</p>\n" +
                "<b>Überblick:</b><br>\n" +
                "<p><a href=\"http://base.ub.uni-bielefeld.de\" target=\"_blank\">BASE (Bielefeld Academic Search Engine)</a><br>ist eine der weltweit größten Suchmaschinen speziell für frei im Sinne des Open Access zugängliche wissenschaftliche Dokumente im Internet.</p>\n" +
                "<p><a href=\"http://www.econstor.eu/dspace/escollectionhome/10419/75163\" target=\"_blank\">EconStore</a><br>dient der freien Veröffentlichung wissenschaftlicher Literatur aus den Wirtschaftswissenschaften.</p>\n" +
                "<p><a href=\"http://rzblx1.uni-regensburg.de/ezeit/\" target=\"_blank\">Elektronische Zeitschriftenbibliothek</a><br>bietet einen schnellen, strukturierten und einheitlichen Zugang zu wissenschaftlichen Volltextzeitschriften.</p>\n" +
                "<p><a href=\"http://scholar.google.de/advanced_scholar_search?hl=de&lr=\" target=\"_blank\">Google Scholar</a><br>ist eine Suchmaschine des Unternehmens Google Inc. und dient der allgemeinen Literaturrecherche wissenschaftlicher Dokumente.</p>\n" +
                "<p><a href=\"http://www.ubka.uni-karlsruhe.de/kvk.html\" target=\"_blank\">KVK - Karlsruher Virtueller Katalog</a><br>ist eine Meta-Suchmaschine zum Nachweis von mehr als 500 Millionen Büchern, Zeitschriften und anderen Medien in Bibliotheks- und Buchhandelskatalogen weltweit.</p>\n" +
                "<p><a href=\"http://ideas.repec.org/s/zbw/fomarb.html\" target=\"_blank\">RePEc (Research Papers in Economics)</a><br>is a collaborative effort of hundreds of volunteers in 76 countries to enhance the dissemination of research in Economics and related sciences.</p>\n" +
                "<p><a href=\"http://dispatch.opac.d-nb.de/DB=1.1/START_TEXT\" target=\"_blank\">Zeitschriftendatenbank (ZDB)</a><br>ist die weltweit größte Datenbank für Titel- und Besitznachweise fortlaufender Sammelwerke, also von Zeitschriften, Zeitungen usw.</p>" +
                "</body> \n </html>";

        content.getSettings().setAppCacheEnabled(true);
        content.getSettings().setSaveFormData(true);
        // A wide viewport makes the WebView honour the meta viewport width set above, and overview
        // mode zooms out to fit the page to the view.
        content.getSettings().setUseWideViewPort(true);
        content.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        content.getSettings().setBuiltInZoomControls(true);
        content.getSettings().setDisplayZoomControls(false);
        // The HTML is passed as UTF-8 so the German umlauts in the text display correctly. There
        // is no base URL, and every link in the page is absolute.
        content.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
        // Requests an initial scale of 1 percent, so the page starts zoomed fully out before the
        // user pinches to zoom.
        content.setInitialScale(1);

        // The title is set only while attached to an activity that has a support action bar.
        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_literature_review);
            }
        }

        return view;
    }

    /**
     * Adds nothing to the superclass's onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the width of the device.
     *
     * @return The device width.
     */
    private int getWidth() {
        // widthPixels is the current display width in physical pixels, so it changes with screen
        // rotation and is read again each time the view is created.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int realWidth = metrics.widthPixels;

        return realWidth;
    }
}
