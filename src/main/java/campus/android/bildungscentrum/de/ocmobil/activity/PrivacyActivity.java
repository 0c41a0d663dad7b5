package campus.android.bildungscentrum.de.ocmobil.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Shows the privacy statement ("Datenschutz") as a web page, the way AGBActivity shows the terms.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setTitle("Datenschutz");

        WebView webViewContent = findViewById(R.id.webView_content);
        // Links stay inside this WebView, as on the terms page.
        webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webViewContent.loadUrl(ServerInformation.getBaseUrlMex() + "/apps/datenschutz.jsp");

        ThemeManager.getInstance().applyThemeToActionBar(this);
    }
}
