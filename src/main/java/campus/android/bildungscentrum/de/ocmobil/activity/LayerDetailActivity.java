/*
 * Shows the current notification layers one at a time in a WebView, with Next and Previous buttons
 * that page through the list. currentIndex is shared by the buttons and updateView, and it is
 * saved in the bundle. Each page is built as an HTML string: CSS from the theme colours, the
 * escaped title, the layer's app content, and action links whose hrefs use the app's own scheme.
 * The WebViewClient catches every link click. App-scheme links close the screen or, for Yes, start
 * an evaluation or open the layer's yes link. All other URLs go to IntentManager.startURL.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.evaluation.EvalQuestionsActivity;
import campus.android.bildungscentrum.de.ocmobil.helper.HtmlHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.NotificationLayerManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayerType;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class LayerDetailActivity extends BaseActivity {

    /**
     * Prefix for the in-page action links. handleUrlInternal treats only URLs that start with it
     * as app actions, and each constant below must exactly match the href that createButtons
     * writes.
     */
    private static final String APP_SCHEME = "oc-app:";
    private static final String BUTTON_LINK_YES = APP_SCHEME + "BUTTON_LINK_YES";
    private static final String BUTTON_LINK_NO = APP_SCHEME + "BUTTON_LINK_NO";
    private static final String BUTTON_LINK_CLOSE = APP_SCHEME + "BUTTON_LINK_CLOSE";
    private static final String BUTTON_LINK_DEFAULT = APP_SCHEME + "BUTTON_LINK_DEFAULT";

    private Button btnNext;
    private Button btnPrevious;

    /**
     * Index into layerList of the layer on screen. onCreate restores it from the saved bundle and
     * onSaveInstanceState writes it back.
     */
    private int currentIndex;
    private List<WsLayer> layerList;
    private WsLayer currentLayer;

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layer);

        webView = findViewById(R.id.webView_content);

        // Restores the page after recreation. On a first start the index stays 0.
        if(savedInstanceState != null){
            currentIndex = savedInstanceState.getInt("currentIndex");
        }

        setTitle("Hinweis");

        btnNext = findViewById(R.id.btn_next);
        btnPrevious = findViewById(R.id.btn_previous);

        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.loadCurrentTheme(this);
        themeManager.applyThemeToButton(btnNext, null, false);
        themeManager.applyThemeToButton(btnPrevious, null, false);
        themeManager.applyThemeToActionBar(this);

        // The list is fetched once per creation. The button listeners and updateView index into
        // this same instance.
        layerList = NotificationLayerManager.getInstance().getCurrentNotifications(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a later layer exists, then hides Next at the last
                // index. Example: with 3 layers at index 1, a click moves to 2, and since 2 >= 2,
                // Next becomes invisible.
                if(currentIndex < layerList.size() - 1){
                    currentIndex++;
                    btnPrevious.setVisibility(View.VISIBLE);
                }
                if(currentIndex >= layerList.size() - 1){
                    btnNext.setVisibility(View.INVISIBLE);
                }
                updateView();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors Next: steps back while above 0 and hides Previous once index 0 is
                // reached.
                if(currentIndex > 0){
                    currentIndex--;
                    btnNext.setVisibility(View.VISIBLE);
                }
                if(currentIndex == 0){
                    btnPrevious.setVisibility(View.INVISIBLE);
                }
                updateView();
            }
        });

        // First render. An empty list ends the activity at once.
        updateView();
    }

    private void updateView() {
        // Finishes instead of rendering in three cases: the list is empty, a restored index no
        // longer fits the list, or the entry is null.
        if(layerList.size() <= 0 || currentIndex >= layerList.size() || layerList.get(currentIndex) == null){
            finish();
            return;
        }

        currentLayer = layerList.get(currentIndex);

        String html = createContent();
        setWebView(html);

        // With a single layer there is nothing to page through, so both buttons are removed from
        // the layout.
        if(layerList.size() == 1){
            btnNext.setVisibility(View.GONE);
            btnPrevious.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one full page. Normal and visited links use the theme's dark colour, hover and active
     * links use its light colour. The body holds the title as h1, then the layer's app content
     * inserted as markup, then the button block.
     */
    private String createContent(){
        String header = "h1 {font-size: 17; font-weight:bold; margin:0; margin-bottom:0.4em} h2 {font-size: 14; " +
                "font-weight:bold;margin:0; margin-bottom:0.4em} h3 {font-size: 12; font-weight:bold;margin:0; " +
                "margin-bottom:0.4em}";
        ThemeManager themeManager = ThemeManager.getInstance();

        String hexDark = themeManager.colorToHex(themeManager.getTheme().getColorMainDark());
        String hexLight = themeManager.colorToHex(themeManager.getTheme().getColorMainLight());
        String linkStyle = String.format("a:link {color: %s;} a:visited {color: %s;} a:hover {color: %s;} a:active {color: %s;}",
                hexDark, hexDark, hexLight, hexLight);

        String sHtml = "<html>\n<head> \n <style type=\"text/css\"> \n * {font-size: 16; -webkit-text-size-adjust: none;} body{margin: 0; padding: 0; background: transparent;} %s %s \n </style> \n </head> \n <body %s>%s %s</body> \n </html>";

        return String.format(sHtml, header, linkStyle, "style=\"padding:15px;\"", String.format("<h1>%s</h1>%s",
                htmlText(currentLayer.getTitle()), currentLayer.getAppcontent()), createButtons());
    }

    /**
     * Escapes text for HTML and passes null through unchanged.
     */
    private static String htmlText(String text){
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Each non-null Yes, No or Close label becomes a full-width themed link with its matching
     * app-scheme href. When all three are null, a default link is added so the page still offers a
     * way to close.
     */
    private String createButtons(){
        String strButtons = "<div style=\"padding-top:5px; padding-bottom:10px;\">";
        ThemeManager themeManager = ThemeManager.getInstance();
        String style = " style=\"font-size: 18; display:block; color: %s; text-decoration: none; margin-top:15px; padding-top:10px; padding-bottom:10px; background-color: %s; text-align: center;\"";
        style = String.format(style, "#ffffff", themeManager.colorToHex(themeManager.getTheme().getColorMainDark()));
        // Two-stage format: the style is filled in now, and the two "%s" placeholders stay open
        // for each button's href and label.
        String sformat = String.format("<a %s href=\"%s\">%s</a>", style, "%s", "%s");
        if(currentLayer.getYes() != null){
            strButtons += String.format(sformat, BUTTON_LINK_YES, htmlText(currentLayer.getYes()));
        }
        if(currentLayer.getNo() != null){
            strButtons += String.format(sformat, BUTTON_LINK_NO, htmlText(currentLayer.getNo()));
        }
        if(currentLayer.getClose() != null){
            strButtons += String.format(sformat, BUTTON_LINK_CLOSE, htmlText(currentLayer.getClose()));
        }

        if(currentLayer.getYes() == null && currentLayer.getNo() == null && currentLayer.getClose() == null){
            strButtons += String.format("<a %s href=\"%s\">Schließen</a>", style, BUTTON_LINK_DEFAULT);
        }

        strButtons += "</div>";
        return strButtons;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on every page change. It reconfigures the settings and installs a fresh client before
     * loading the new HTML.
     */
    protected void setWebView(String sHtml) {
        // Colour 0 is fully transparent, matching the transparent body background in the CSS, so
        // the activity layout shows through.
        webView.setBackgroundColor(0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Returns true when the URL was an app action it handled. Close, No and Default all
            // finish the activity. Yes never finishes it. Anything else returns false.
            private boolean handleUrlInternal(String url){
                // decide yes no close or global by parse the url
                if(url.startsWith(APP_SCHEME)){
                    if(BUTTON_LINK_CLOSE.equals(url)){
                        finish();
                        return true;
                    }else if(BUTTON_LINK_YES.equals(url)){
                        // check type of layer and redirect to evaluation if needed
                        if(WsLayerType.EVAL_STUDENT.equals(currentLayer.getType())){
                            Intent intent = new Intent(LayerDetailActivity.this, EvalQuestionsActivity.class);
                            intent.putExtra("key_student", true);
                            startActivity(intent);
                        }else if(WsLayerType.EVAL_DOCENT.equals(currentLayer.getType())){
                            Intent intent = new Intent(LayerDetailActivity.this, EvalQuestionsActivity.class);
                            intent.putExtra("key_lecturer", true);
                            startActivity(intent);
                        }else {
                            // For any other layer type, Yes opens yeslink only when one is set.
                            // Otherwise the click does nothing and the page stays open.
                            if(currentLayer.getYeslink() != null){
                                IntentManager.startURL(LayerDetailActivity.this, currentLayer.getYeslink());
                            }
                        }

                        return true;
                    }else if(BUTTON_LINK_NO.equals(url)){
                        finish();
                        return true;
                    }else if(BUTTON_LINK_DEFAULT.equals(url)){
                        finish();
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Out.d("shouldOverrideUrlLoading", "String URL: " + url);

                // Every non-null URL is consumed, so the WebView never navigates away from the
                // generated page. Links that are not app actions are opened through
                // IntentManager.startURL instead. The request-based overload below uses the same
                // logic.
                if (url != null) {
                    if(!handleUrlInternal(url)){
                        IntentManager.startURL(view.getContext(), url);
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Out.d("shouldOverrideUrlLoading", "WebResourceRequest URL: " + url);


                if (url != null) {
                    if(!handleUrlInternal(url)){
                        IntentManager.startURL(view.getContext(), url);
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setInitialScale(100);
        webView.setWebChromeClient(new WebChromeClient());

        // The HTML goes through HtmlHelper.format first. The fixed base URL is what relative links
        // in the app content resolve against.
        sHtml = HtmlHelper.format(sHtml, false);
        webView.loadDataWithBaseURL("https://portal.example/", sHtml, "text/html", "UTF-8", "");
    }
}
