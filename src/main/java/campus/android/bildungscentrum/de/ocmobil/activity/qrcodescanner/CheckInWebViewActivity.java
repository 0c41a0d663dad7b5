/*
 * Shows the outcome of a QR check-in. The scanned value comes from the launching intent and is
 * sent to a "checkin" sync while a progress indicator is shown. A WsQRCheckIn result is stored as
 * JSON through the QR check-in preferences connector, and its HTML is drawn in a WebView inside a
 * themed page. wsContent holds the raw HTML body and is shared by saveResult, populateWebView and
 * onSaveInstanceState, so a recreated activity redraws from the bundle without syncing again.
 * Links tapped in the page go to IntentManager and are not loaded in the WebView.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.qrcodescanner;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.SharedPreferencesConnectorQRCodeCheckin;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsQRCheckIn;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CheckInTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

public class CheckInWebViewActivity extends SyncableActivity<CheckInTask> {

    /**
     * Raw HTML body of the last check-in, without the page wrapper; null until a result with HTML
     * arrives or a saved state restores it, and populateWebView draws nothing while it is null.
     */
    private String wsContent;
    private WebView webViewContent;
    private ProgressBar progressBar;
    private TextView txtView;
    private SharedPreferencesConnectorQRCodeCheckin propertyConnector;

    /**
     * The task instance is passed to the base class at construction, so it exists before onCreate
     * calls sync.
     */
    public CheckInWebViewActivity() {
        super(new CheckInTask());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_web_view);

        ThemeManager.getInstance().applyThemeToActionBar(this);
        progressBar = findViewById(R.id.progress_circular);
        txtView = findViewById(R.id.txt_view);


        // On recreation the bundle is used instead of the intent, so the check-in is not sent a
        // second time; if no HTML was saved the WebView stays empty.
        if (savedInstanceState != null) {
            // The saved string is the unformatted body, so populateWebView wraps it exactly once.
            wsContent = savedInstanceState.getString("htmlContent");
            populateWebView();
            setProgressInVisable();
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String dataQRCode = extras.getString(QRCodeCheckInActivity.EXTRA_DATA);

                // The scanned raw value is passed under the key "data"; the progress bar and text
                // view are made visible before the sync starts.
                Bundle params = new Bundle();
                params.putString("data", dataQRCode);
                setProgressVisable();
                sync("checkin", true, params);
            }else {
                txtView.setText("Der Check-in hat leider nicht funktioniert, bitte versuchen Sie es erneut.");
                txtView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSyncResult(final Serializable result, final boolean aToken) {
        // Progress is hidden for every result; results of any other type are ignored and leave the
        // page empty.
        setProgressInVisable();
        if (result instanceof WsQRCheckIn) {
            saveResult((WsQRCheckIn) result);
        }

    }

    private void saveResult(WsQRCheckIn aResult) {

        if (aResult != null) {

            // The connector is fetched on the first result and then kept in the field.
            if (propertyConnector == null)
                propertyConnector = SharedPreferencesConnectorQRCodeCheckin.getInstance(this);

            // The whole result is stored as JSON even when its HTML is null; in that case the
            // WebView keeps its current content.
            String json = CustomGsonBuilder.create().toJson(aResult);
            propertyConnector.saveJsonData(json);
            if (aResult.getHtml() != null) {
                wsContent = aResult.getHtml();
                populateWebView();

            }
        } else {
            txtView.setText("Der Check-in hat leider nicht funktioniert, bitte versuchen Sie es erneut.");
            txtView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSyncError(String table, Context context, boolean networkRelated, TaskError error) {
        // The base handler runs first, then the same failure text used when extras are missing
        // replaces the progress views.
        super.onSyncError(table, context, networkRelated, error);
        setProgressInVisable();
        txtView.setText("Der Check-in hat leider nicht funktioniert, bitte versuchen Sie es erneut.");
        txtView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onSyncFinished() {
        setProgressInVisable();
        Log.d("Finished","Task");
    }

    /**
     * Wraps a body fragment in a full page with a viewport, a fixed font, padding and link colours
     * from the current theme: normal and visited links get the dark main colour, hover and active
     * links the light one. The fragment is inserted as is, and the ThemeManager singleton must
     * already hold a theme.
     */
    public static String formatContent(final String aContent) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        final String colorLinkDefault = themeManager.colorToHex(themeManager.getTheme().getColorMainDark());
        final String colorLinkPress = themeManager.colorToHex(themeManager.getTheme().getColorMainLight());
        final String links = "a:link {color: " + colorLinkDefault + ";}"
                + " a:visited {color: " + colorLinkDefault + ";}"
                + " a:hover {color: " + colorLinkPress + ";}"
                + " a:active {color: " + colorLinkPress + ";}";

        String html = "<html>\n"
                + " <head> \n"
                + " <meta name='viewport' content='width=device-width, shrink-to-fit=no, user-scalable=no'/> \n"
                + " <style type=\"text/css\"> \n"
                + " * {font-family: \"helvetica\"; font-size: 16; -webkit-text-size-adjust: none;}"
                + " body{margin: 0; padding: 15;} \n " + links + " \n </style> \n"
                + " </head> \n"
                + " <body>"
                + aContent
                + "</body> \n </html>";
        Out.d("HTML", html);
        return html;
    }

    /**
     * The WebView is looked up and its client installed on every call, so calling this again after
     * a new result replaces the old page.
     */
    private void populateWebView() {
        if (wsContent != null) {
            webViewContent = findViewById(R.id.webView_content);
            webViewContent.setBackgroundColor(Color.TRANSPARENT);
            webViewContent.setWebViewClient(new WebViewClient() {
                private void handleUrl(final WebView aWebView, final String aUrl) {
                    // For mailto links the text after the prefix is handed to IntentManager as the
                    // recipient, with empty subject and body.
                    if (aUrl.startsWith("mailto:")) {
                        IntentManager.startMail(aWebView.getContext(), aUrl.replace("mailto:", ""), "", "");
                    } else {
                        IntentManager.startURL(aWebView.getContext(), aUrl);
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl) {
                    // Every non-null URL is consumed by returning true, so the WebView never
                    // navigates away from the check-in page; this String overload serves platforms
                    // older than the WebResourceRequest one.
                    if (aUrl != null) {
                        handleUrl(aWebView, aUrl);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(aWebView, aUrl);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView aWebView, WebResourceRequest aRequest) {
                    final String url = aRequest.getUrl().toString();
                    if (url != null) {
                        handleUrl(aWebView, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(aWebView, aRequest);
                }
            });
            final String formattedContent = formatContent(wsContent);
            // The server base URL lets relative links and resources in the HTML resolve against
            // the server.
            webViewContent.loadDataWithBaseURL(ServerInformation.getBaseUrl(), formattedContent, "text/html", null, null);
        }
    }

    private void setProgressVisable() {
        progressBar.setVisibility(View.VISIBLE);
        txtView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the space of both views in the layout, unlike GONE.
     */
    private void setProgressInVisable() {
        progressBar.setVisibility(View.INVISIBLE);
        txtView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw body is saved, which onCreate wraps again on restore.
        outState.putString("htmlContent", wsContent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview_qr_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, the back action included, closes the activity.
        switch (item.getItemId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                finish();
                break;
        }


        return super.onOptionsItemSelected(item);

    }

}
