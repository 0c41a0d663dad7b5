/*
 * Shows a page in a WebView, chosen by intent extras. If loadviatask is set, content is passed to
 * sync("getNotenspiegel"), and the HTML that comes back is shown later by onSyncResult. Otherwise,
 * non-null content is shown in one of three ways: as raw HTML with an asset base URL, as a URL, or
 * as HTML formatted by HtmlHelper. Link taps are handed to IntentManager.startURL instead of
 * opening in the view, and a title extra, when present, replaces the title.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.courses;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.HtmlHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.URLTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

/**
 * Universal WebView Activity. Call with intent parameters.
 *
 * title:           sets a custom title
 * content:         which is loaded
 * isImage:         loads a base url which points to assets for images
 * loadviatask:     content is passed to the "getNotenspiegel" sync method, which will load the html
 * loadasurl:       content will be loaded as an URL
 */
public class WebViewActivity extends SyncableActivity<URLTask> {

    public WebViewActivity() {
        // Supplies a new URLTask to the SyncableActivity base class.
        super(new URLTask());
    }

    public static final String EXTRAS_TITLE = "title";
    public static final String EXTRAS_CONTENT = "content";
    public static final String EXTRAS_IS_IMAGE = "isImage";
    public static final String EXTRAS_LOAD_VIA_TASK = "loadviatask";
    public static final String EXTRAS_LOAD_AS_URL = "loadasurl";

    protected WebView webView;
    /**
     * Holds markup, a URL, or the sync argument, depending on which flags are set.
     */
    protected String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webView_content);

        boolean isImage = false;
        boolean loadAsURL = false;
        boolean loadViaTask = false;

        // With no extras, all flags stay false and content stays null, so nothing is loaded.
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            content = extras.getString(EXTRAS_CONTENT);
            isImage = extras.getBoolean(EXTRAS_IS_IMAGE);
            loadAsURL = extras.getBoolean(EXTRAS_LOAD_AS_URL);
            loadViaTask = extras.getBoolean(EXTRAS_LOAD_VIA_TASK);

            // The title is replaced only when the key exists and its value is non-null.
            if(extras.containsKey(EXTRAS_TITLE) && extras.getString(EXTRAS_TITLE) != null) {
                setTitle(extras.getString(EXTRAS_TITLE));
            }
        }

        ThemeManager.getInstance().applyThemeToActionBar(this);

        // loadViaTask takes precedence; if it is false and content is null, the view stays blank.
        if(loadViaTask) {
            sync("getNotenspiegel", true, content);
        } else if(content != null) {
            setWebView(content, false, loadAsURL, isImage);
        }
    }

    protected void setWebView(String content, boolean javascript, boolean loadAsURL, boolean loadAsImage) {
        // Color 0 is fully transparent ARGB, so the layout background shows through.
        webView.setBackgroundColor(0);

        WebSettings webSettings = webView.getSettings();

        // Every call in this class passes false, so JavaScript stays off.
        if(javascript) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every non-null link is passed to IntentManager.startURL, and returning true
                // stops the WebView from loading it itself.
                if(url != null) {
                    IntentManager.startURL(view.getContext(), url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Starts at 100 percent scale.
        webView.setInitialScale(100);

        // isImage is checked before loadAsURL. Raw content is loaded against the asset folder, so
        // relative image paths resolve there, and HtmlHelper is skipped.
        if(loadAsImage) {
            webView.loadDataWithBaseURL("file:///android_asset/",
                    content, "text/html", "UTF-8", "");

        } else if(loadAsURL) {
            webView.loadUrl(content);

        } else {
            // With no base URL, the content is first passed through HtmlHelper.format.
            webView.loadDataWithBaseURL(null, HtmlHelper.format(content, false),
                    "text/html", "UTF-8", "");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onSyncResult(Serializable result, boolean async) {
        // A null result leaves the page unchanged; a non-null result must be a String, or the cast
        // throws ClassCastException.
        if(result != null) {
            setWebView((String) result, false, false, false);
        }
    }

    @Override
    protected void onSyncFinished() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
