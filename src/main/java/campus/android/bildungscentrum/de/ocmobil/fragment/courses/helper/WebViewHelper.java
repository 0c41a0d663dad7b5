/*
 * Shows HTML or a URL in a WebView that it creates inside a given container, and passes form data
 * from the page's script back to Java. setWebViewContent first stores the display options in
 * fields, and initWebview then builds the view from them, so the assignments must come first.
 * Content is loaded either as a URL or as formatted HTML against the server base URL. evaluateForm
 * and clearSavedState call page functions on the current WebView. Results come back through
 * receiveString, which is exposed as "AndroidApp" only with JavaScript enabled, and go to the
 * listener set by the last evaluateForm.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import campus.android.bildungscentrum.de.ocmobil.helper.HtmlHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.storage.TrackingHelper;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;

public class WebViewHelper {
    private Context context;
    private ProgressBar progressStatus;
    private LinearLayout layoutStatus;
    /**
     * Replaced on every load; the instance made in the constructor is never added to the layout.
     */
    private WebView webView;
    /**
     * Kept after evaluateForm, so later results from the page also reach it.
     */
    private FormListener formListener;
    private boolean enableJavascript;
    private boolean loadAsURL;
    private boolean authNeeded;
    private Long contentId;
    private int contentType;
    private boolean plp;
    private LinearLayout layoutContainer;

    public WebViewHelper(Context context, ProgressBar progress, LinearLayout statusBar, LinearLayout layoutContainer) {
        this.context = context;
        this.progressStatus = progress;
        this.layoutStatus = statusBar;
        this.layoutContainer = layoutContainer;
        this.webView = new WebView(context);
    }

    /**
     * Each call adds a new WebView without removing earlier ones, so repeated loads stack views in
     * the container.
     */
    private void initWebview() {
        webView = new WebView(context);
        if (authNeeded) {
            // Auth credentials are stored for the server's host with realm "realm" before any load,
            // so AuthWebViewClient can answer the first challenge from that host.
            webView.setHttpAuthUsernamePassword(Uri.parse(ServerInformation.getBaseUrl()).getHost(), "realm", LoginManager.getInstance().getUsername(), LoginManager.getInstance().getPassword());
        }
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutContainer.addView(webView);
        layoutContainer.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.WHITE);
        WebSettings webSettings = webView.getSettings();
        if (enableJavascript) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Exposes this helper so that page script can call receiveString.
            webView.addJavascriptInterface(this, "AndroidApp");
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // In HTML mode every non-null link opens outside the WebView, and returning true keeps the
        // WebView on the page. When plp is set and a content id is present, the click is tracked
        // first. In URL mode the WebView follows links itself.
        if (!loadAsURL) {
            webView.setWebViewClient(new AuthWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null) {
                        if (plp) {
                            if (contentId != null) {
                                TrackingHelper.consumeLink(view.getContext(), contentType, contentId);
                            }
                        }
                        Out.d("URL CLICKED", "" + url);
                        if (url.startsWith("mailto:")) {
                            IntentManager.startMail(view.getContext(), url.replace("mailto:", ""), "", "");
                        } else {
                            IntentManager.startURL(view.getContext(), url);
                        }
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
        } else {
            webView.setWebViewClient(new AuthWebViewClient());
        }

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setInitialScale(100);
    }

    /**
     * The fields are set before the content check, so even a skipped load changes what later link
     * clicks and auth requests on the current WebView see.
     */
    public void setWebViewContent(String htmlData, boolean enableJS, boolean loadAsURL, boolean enableAuth, int contentType, Long contentid, boolean plp) {
        Out.i(getClass().getSimpleName(), "CONTENT: " + htmlData);

        this.enableJavascript = enableJS;
        this.loadAsURL = loadAsURL;
        this.authNeeded = enableAuth;
        this.contentId = contentid;
        this.contentType = contentType;
        this.plp = plp;

        // With null or empty content only the status bar is hidden.
        if (context != null && htmlData != null && htmlData.length() > 0 ) {
            initWebview();
            if (loadAsURL) {
                webView.loadUrl(htmlData);
            } else {
                // The trailing slash on the base URL lets relative links in the HTML resolve
                // against the server.
                webView.loadDataWithBaseURL(ServerInformation.getBaseUrlMex() + "/", HtmlHelper.format(htmlData, true), "text/html", "UTF-8", "");
            }
        }else
        {
            layoutStatus.setVisibility(View.GONE);
        }
    }

    public void evaluateForm(FormListener listener, boolean addEditState) {
        this.formListener = listener;
        // The result does not come back from this call; the page sends it later through
        // receiveString.
        webView.loadUrl("javascript:onca.getFormData(true," + addEditState + ")");
    }

    public void clearSavedState() {
        webView.loadUrl("javascript:onca.clearStore()");
    }

    /**
     * Called from page script on a WebView background thread rather than the UI thread, so the
     * listener runs there too.
     */
    @JavascriptInterface
    public void receiveString(String value) {
        Out.d("WEBVIEW", "GOT RESULT: " + value);
        if (formListener != null) {
            formListener.onFormRead(value);
        }
    }

    /**
     * For content loaded with auth, answers an HTTP auth challenge with the credentials stored for
     * the challenging host, unless the server has already refused them; otherwise the request is
     * cancelled.
     */
    private class AuthWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials are looked up under the fixed realm "realm", the same one initWebview
            // stored them with, not under the realm the server sent.
            String[] credentials = view.getHttpAuthUsernamePassword(host, "realm");
            // useHttpAuthUsernamePassword is false once stored credentials have been refused,
            // which stops a retry loop; the default handling then cancels the request.
            if (authNeeded && credentials != null && handler.useHttpAuthUsernamePassword()) {
                handler.proceed(credentials[0], credentials[1]);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    }

    private final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            Out.d(getClass().getSimpleName(), "progress " + progress);
            // Both the progress bar and the status layout are hidden once loading reaches 100.
            if (progress >= 100) {
                progressStatus.setVisibility(View.GONE);
                layoutStatus.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Out.d("LogTag", message);
            // Alerts are only logged and confirmed at once; no dialog is shown.
            result.confirm();
            return true;
        }
    }

    public interface FormListener {
        void onFormRead(String result);
    }

}
