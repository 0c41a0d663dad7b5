/*
 * Renders one FAQ answer, passed in as an HTML string, in a WebView styled with the current theme,
 * and routes every link tapped in it out of the WebView. Mail links open a mail composer. Links
 * under "/nfcampus/dc/" become a temporary-file download through the DownloadManager service once
 * storage permissions are granted, and any other link goes to IntentManager.startURL. A
 * TempFileDownloadReceiver is registered only between onResume and onPause, and the HTML string is
 * kept in saved state so recreation rebuilds the page.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.faq;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.broadcast.TempFileDownloadReceiver;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadManager;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class QuestionDetailActivity extends BaseActivity {

    /**
     * HTML body of the answer, read from the "url" extra on first start and from saved state under
     * "contentView" afterwards.
     */
    private String wsContent;
    private WebView webViewContent;
    private BroadcastReceiver receiver = new TempFileDownloadReceiver();
    private NavigationDrawer drawer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_detail);

        drawer = new NavigationDrawer(this, NavigationDrawer.Screen.FAQ.getSelection());

        ThemeManager.getInstance().applyThemeToActionBar(this);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("contentView")) {
                wsContent = (String) savedInstanceState.getSerializable("contentView");

                populateWebView();
            }
        } else {
            // The launch intent must carry extras on first start; the "url" string is used as the
            // page body, not fetched.
            wsContent = getIntent().getExtras().getString("url");
            populateWebView();
        }
    }

    private void initiateDownload(final String urlPath, final String filename) {
        // Starts the DownloadManager service with the target URL and file name; "isTemp" true
        // marks the download as a temporary file.
        Intent downloadIntent = new Intent(this, DownloadManager.class);
        downloadIntent.putExtra("filename", filename);
        downloadIntent.putExtra("urlpath", urlPath);
        downloadIntent.putExtra("isTemp", true);
        startService(downloadIntent);
    }

    /**
     * Wraps the body in a div with id "content" inside a full HTML page whose style block takes
     * its colours from the current theme via colorToHex. The main dark colour goes to links and
     * the ".content-category" class, the main light colour to hovered and active links. The theme
     * in use at the moment of the call decides the colours.
     */
    public static String format(final String body) {
        ThemeManager themeManager = ThemeManager.getInstance();
        String theme = "<div id=\"content\">" + body + "</div>";
        String linkColor = "a:link {color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";} " +
                "a:visited {color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";} " +
                "a:hover {color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainLight()) + ";} " +
                "a:active {color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainLight()) + ";}";
        String contentColor = "a:link {color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + ";} " +
                ".content-category {color: " + themeManager.colorToHex(themeManager.getTheme().getColorMainDark()) + "; font-size: 12; margin-top:0; margin-bottom:18px;} " +
                ".content-title {font-size: 18; font-weight:bold; margin-top:0; margin-bottom:-5px;}";
        String stylesheet = "<html>\n<head> \n <style type=\"text/css\"> \n * {font-family: \"" + linkColor + "\"; font-size: 16; -webkit-text-size-adjust: none;} body{margin: 0; padding: 15px; background: transparent;} \n " + contentColor + " \n %@ </style> \n </head> \n <body>";
        return stylesheet + theme + "</body> \n </html>";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so the pair must stay balanced;
        // unregistering a receiver that is not registered throws.
        this.registerReceiver(receiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.download.service.receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (drawer.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("contentView", wsContent);
    }

    private void populateWebView() {
        if (wsContent != null) {
            // Looked up only when there is content; a null wsContent leaves the WebView empty.
            webViewContent = (WebView) findViewById(R.id.webView_content);
            // Transparent so the page's transparent body shows the activity background behind it.
            webViewContent.setBackgroundColor(Color.TRANSPARENT);

            webViewContent.getSettings().setDomStorageEnabled(true);

            webViewContent.setWebViewClient(new WebViewClient() {

                private void handleUrl(WebView view, String url) {
                    // mailto: links lose their prefix, and the bare address goes to
                    // IntentManager.startMail with two empty strings.
                    if (url.startsWith("mailto:")) {
                        url = url.replace("mailto:", "");
                        IntentManager.startMail(view.getContext(), url, "", "");
                    } else {
                        if (url.contains("/nfcampus/dc/")) {
                            // Document links are downloaded to a temporary file instead of being opened
                            // Query and fragment are no part of the document's id or ending.
                            url = url.split("[?#]")[0];
                            // The marker "/nfcampus/dc/" is 13 characters long, so the id starts
                            // right after it. For example, ".../nfcampus/dc/42/file.pdf?x=1"
                            // becomes ".../nfcampus/dc/42/file.pdf", giving id "42" and ending
                            // ".pdf". The file is then fetched from the base URL plus "/dc/42" and
                            // saved as "42.pdf". lastIndexOf picks the last marker when it occurs
                            // twice.
                            String id = url.substring(url.lastIndexOf("/nfcampus/dc/") + 13);
                            // Keeps the text before the next "/", or the whole rest when no "/"
                            // follows the id.
                            if (id.indexOf("/") >= 0) {
                                id = id.substring(0, (id.indexOf("/")));
                            }
                            Out.i("ID", id);
                            // Takes the text from the last dot in the last path segment, e.g. ".pdf";
                            // without one the ending is empty.
                            String ending = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.substring(url.lastIndexOf(".")) : "";

                            // Both storage permissions must be granted; otherwise FileManager asks
                            // for them and this tap downloads nothing. A link with an empty id or
                            // no ending is ignored; for example, ".../nfcampus/dc/42" has no dot
                            // after its last slash.
                            if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                if (!id.equals("") && !ending.equals("")) {
                                    initiateDownload(ServerInformation.getBaseUrl() + "/dc/" + id, id + ending);
                                }
                            } else {
                                FileManager.getInstance().checkPermissions(QuestionDetailActivity.this, true);
                            }
                        } else {
                            IntentManager.startURL(view.getContext(), url);
                        }
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null) {
                        handleUrl(view, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    if (url != null) {
                        handleUrl(view, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            if (wsContent != null) {
                String largeString = QuestionDetailActivity.format(wsContent);

                if (webViewContent != null) {
                    // Relative links in the body resolve against this fixed base URL; the
                    // generated page is loaded as UTF-8 HTML with an empty history URL.
                    webViewContent.loadDataWithBaseURL("https://portal.example/", largeString, "text/html", "UTF-8", "");
                }
            }
        }
    }

}
