/*
 * Builds complete HTML documents as strings, styled with the current theme's main colors. format
 * wraps the content in a div with the id "content" and adds CSS for link colors. It can also add a
 * script that checks for overflow, and when the content mentions "youtube." it adds a script that
 * reports video playback progress to the app's server. It then hands CSS and body to setHeader,
 * which adds the head and the viewport. wrapGameResult builds its own document with a separate
 * stylesheet for result blocks and does not use setHeader.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.util.Base64;

import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class HtmlHelper {

    /**
     * Diese Methode wandelt einen String in ein HTML-Format. Zudem werden CSS und JS dem Inhalt
     * hinzugefügt.
     * @param content Inhalt
     * @param detectOverflow fügt ein Skript hinzu, das meldet, ob der Inhalt überläuft
     * @return vollständiges HTML-Dokument
     */
    public static String format(String content, boolean detectOverflow) {
        // The theme is read on every call, so the returned HTML reflects whichever theme is active
        // at that moment.
        ThemeManager themeManager = ThemeManager.getInstance();

        // The overflow script looks up this id with getElementById('content'); without the wrapper
        // that lookup would find nothing.
        content = "<div id=\"content\">" + content + "</div>";

        // Unvisited and visited links get the dark main color, hovered and active links the light
        // one. p and h1 are fixed at 16px with overflow hidden.
        String css = "a:link {color: " +
                themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";}" +
                " a:visited {color: " +
                themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";}" +
                " a:hover {color: " +
                themeManager.colorToHex(themeManager.getTheme().getColorMainLight()) + ";}" +
                " a:active {color: " +
                themeManager.colorToHex(themeManager.getTheme().getColorMainLight()) + ";}"
                + "p, h1 {font-size: 16px; overflow:hidden}";

        String javascript = "";
        if (detectOverflow) {
            javascript += "<script>" +
                    "function isOverflowed(element){" +
                    "alert(element.scrollWidth);" +
                    "alert(element.clientWidth);" +
                    "alert(element.scrollWidth);" +
                    "alert(element.clientWidth);" +
                    "return element.scrollHeight > element.clientHeight || element.scrollWidth > element.clientWidth;}" +
                    "window.onload = " +
                    "alert(isOverflowed(document.getElementById('content')));" +
                    "</script>";
        }

        // This is a plain substring test on the wrapped content, so any occurrence of "youtube."
        // in text, attributes or links adds the tracking script.
        if (content.contains("youtube.")) {
            LoginManager loginManager = LoginManager.getInstance();
            // The header value is "Basic " followed by the Base64 of "username:password". NO_WRAP
            // keeps the encoding on one line, which matters because it is placed inside a
            // single-line JavaScript string literal.
            String authHeader = "Basic " + Base64.encodeToString(
                    (loginManager.getUsername() + ":" + loginManager.getPassword()).getBytes(),
                    Base64.NO_WRAP);

            // Add YouTube tracking script
            javascript += "<script>";
            // After the page loads, the script inserts the YouTube iframe API script before the
            // first script element. Once the API is ready, it checks every 3000 ms for
            // iframe#ytplayer. On the check that first finds an iframe it only creates a
            // YT.Player. Later checks send the current time, cut to whole seconds by parseInt,
            // together with an id taken from the enclosing li's id without its first seven
            // characters. For example, an li id of "content42" reports the id "42".
            javascript += "(function() {\n" +
                    "  /**\n" +
                    "   * The tracking API base URL.\n" +
                    "   *\n" +
                    "   * @type {string}\n" +
                    "   */\n" +
                    "  var BASE_URL = \"" + ServerInformation.getBaseUrlNoWS() + "\";\n" +
                    "\n" +
                    "  /**\n" +
                    "   * Sends video id and time to the endpoint.\n" +
                    "   *\n" +
                    "   * @param {string} id The video ID.\n" +
                    "   * @param {string} time The current playback time.\n" +
                    "   */\n" +
                    "  function sendVideoInfo(id, time) {\n" +
                    "    var xhr = new XMLHttpRequest();\n" +
                    "    xhr.open(\n" +
                    "      \"GET\",\n" +
                    "      BASE_URL + \"/ws/oc/content/consume?id=\" + id + \"&s=\" + parseInt(time)\n" +
                    "    );\n" +
                    " xhr.setRequestHeader(\"Authorization\", \"" + authHeader + "\");\n" +
                    "    xhr.send();\n" +
                    "  }\n" +
                    "\n" +
                    "  /**\n" +
                    "   * Finds a parent element with the given `tag` name.\n" +
                    "   *\n" +
                    "   * @param {HTMLElement} elem The element to start from.\n" +
                    "   * @param {string} tag The tag name.\n" +
                    "   * @returns {HTMLElement} The parent element.\n" +
                    "   */\n" +
                    "  function findParent(elem, tag) {\n" +
                    "    if (!elem.parentElement) {\n" +
                    "      return null;\n" +
                    "    } else if (elem.parentElement.tagName === tag.toUpperCase()) {\n" +
                    "      return elem.parentElement;\n" +
                    "    } else {\n" +
                    "      return findParent(elem.parentElement, tag);\n" +
                    "    }\n" +
                    "  }\n" +
                    "\n" +
                    "  // YouTube and Vzaar player tracking\n" +
                    "  window.addEventListener(\"load\", function initVideoTracking() {\n" +
                    "    var youtubeScript = document.createElement(\"script\");\n" +
                    "    youtubeScript.src = \"https://www.youtube.com/iframe_api\";\n" +
                    "    window.onYouTubeIframeAPIReady = function() {\n" +
                    "      var elem, player;\n" +
                    "      setInterval(function() {\n" +
                    "        var _elem = document.querySelector(\"iframe#ytplayer\");\n" +
                    "        if (_elem && _elem !== elem) {\n" +
                    "          elem = _elem;\n" +
                    "          player = new YT.Player(elem.id, { host: \"https://www.youtube.com\" });\n" +
                    "          window.ytplayer = player;\n" +
                    "        } else if (elem && player) {\n" +
                    "          var id = findParent(elem, \"li\").id.substr(7);\n" +
                    "          sendVideoInfo(id, player.getCurrentTime());\n" +
                    "        }\n" +
                    "      }, 3000);\n" +
                    "    };\n" +
                    "\n" +
                    "    var firstScript = document.getElementsByTagName(\"script\")[0];\n" +
                    "    firstScript.parentNode.insertBefore(youtubeScript, firstScript);\n" +
                    "  });\n" +
                    "})();";
            javascript += "</script>";
        }
        // The scripts are appended after the content div, so they sit inside the body behind the
        // content.
        content = content + javascript;
        return setHeader(css, content);
    }


    /**
     * Erstellt das Grundgerüst für einen HTML-Dokument.
     * @param css Style in CSS
     * @param content HTML-Code
     * @return vollständiges HTML-Dokument
     */
    public static String setHeader(String css, String content) {
        // A null css is left out, and content is inserted as it is, without escaping. The body
        // margin and padding are reset before the caller's CSS, so the caller's rules can override
        // them.
        return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'/>" +
                "<style type=\"text/css\"> " +
                "body{margin: 0; padding: 0;} " + (css == null ? "" : css) +
                " </style></head><body>" + content + "</body> \n </html>";
    }


    /**
     * Verpackt ein Spielergebnis in ein HTML-Dokument mit passendem Style.
     * @param html result body
     * @return vollständiges HTML-Dokument
     */
    public static String wrapGameResult(String html) {
        // Uses the same theme lookup as format, but reads the two colors once into locals that the
        // four link rules reuse.
        ThemeManager themeManager = ThemeManager.getInstance();

        String css;
        String colorMainDark =
                themeManager.colorToHex(themeManager.getTheme().getColorMainDark());
        String colorMainLight =
                themeManager.colorToHex(themeManager.getTheme().getColorMainLight());
        String link1 = "a:link {color: " + colorMainDark + ";}";
        String link2 = " a:visited {color: " + colorMainDark + ";}";
        String link3 = " a:hover {color: " + colorMainLight + ";}";
        String link4 = " a:active {color: " + colorMainLight + ";}";

        // Result blocks float the image left at 20% width and give the info block a 20% left
        // margin, so the text sits beside the image rather than under it. The transparent body
        // background lets whatever lies behind the page show through.
        css = "* {font-family: \"helvetica\"; font-size: 16; -webkit-text-size-adjust: none;} body{margin: 0; padding: 0; background: transparent;} \n "
                + link1 + link2 + link3 + link4 + " " +
                ".result {" +
                "    height: auto;" +
                "    overflow: hidden;" +
                "    vertical-align: top;" +
                "}" +
                ".result div.result-image {" +
                "    float: left;" +
                "    padding: 10px;" +
                "    width: 20%;" +
                "}" +
                ".result div.result-image img {" +
                "    width: 100%;" +
                "    height: auto;" +
                "    display: block;" +
                "}" +
                ".result div.result-info {" +
                "    vertical-align: top;" +
                "    margin-left: 20%;" +
                "}" +
                ".result div.result-info p {" +
                "    margin-top: 0.4em;" +
                "    padding-top: 0;" +
                "}";

        // Unlike setHeader, this document has no viewport meta tag.
        return "<html>\n<head> \n <style type=\"text/css\"> \n " + css +
                " \n </style> \n </head> \n <body>" + html + "</body> \n </html>";
    }
}
