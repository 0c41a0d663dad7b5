/*
 * Shows a terms page loaded from the server in a WebView and stores the user's answer under
 * "isAGB" in the "col_settings" preferences. Each onResume reloads the page through loadAGB. Its
 * client sets isError when a load fails, and onPageFinished reveals both buttons only if no error
 * was reported, then dismisses the progress dialog. Accepting stores true and opens LoginActivity,
 * while declining stores false and just closes. Between onStart and onStop, a broadcast receiver
 * takes task results whose group ident matches agbTask and passes errors to ErrorNotifier.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAgb;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.AGBTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class AGBActivity extends BaseActivity {

    private Button btnAccept;
    private Button btnDecline;

    private ProgressDialog dialog;
    private SharedPreferences.Editor editPreferences;

    private WebView webViewContent;

    /**
     * Written by either onReceivedError callback and reset to false right before each loadUrl;
     * onPageFinished reads it to decide whether the buttons become visible and enabled.
     */
    private boolean isError;

    private final AGBTask agbTask = new AGBTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agb);

        btnAccept = findViewById(R.id.btn_accept);
        btnDecline = findViewById(R.id.btn_decline);

        webViewContent = findViewById(R.id.webView_content);
        dialog = new ProgressDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
            }
        });
        dialog.setMessage(getString(R.string.please_wait));
        // Taps outside the dialog do not dismiss it; a back press still cancels it, and the cancel
        // listener above does nothing.
        dialog.setCanceledOnTouchOutside(false);

        // One editor serves both click handlers; commit writes synchronously, so the flag is on
        // disk before this screen starts LoginActivity or closes.
        editPreferences = getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit();

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPreferences.putBoolean("isAGB", true);
                editPreferences.commit();

                Intent loginIntent = new Intent(AGBActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Closing the terms screen keeps it from reappearing when the user presses back
                // from the login screen.
                AGBActivity.this.finish();
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPreferences.putBoolean("isAGB", false);
                editPreferences.commit();

                // Declining stores false and closes the screen without opening any other screen.
                finish();
            }
        });

        ThemeManager manager = ThemeManager.getInstance();
        manager.loadCurrentTheme(this);

        manager.applyThemeToButton(btnAccept, null, false);
        manager.applyThemeToButton(btnDecline, null, false);

        manager.applyThemeToActionBar(this);
    }

    private void loadAGB() {
        webViewContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same WebView and returning true keeps navigation inside
                // this screen instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Newer platform error callback; the deprecated overload below covers older
                // platform versions, and both set the same flag.
                isError = true;
                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Out.i(this.getClass().getSimpleName(), "Finished loading URL: " +url);
                // After a failed load the buttons are left in their current state, so the user
                // cannot answer an error page.
                if (!isError) {
                    btnDecline.setEnabled(true);
                    btnDecline.setVisibility(View.VISIBLE);
                    btnAccept.setEnabled(true);
                    btnAccept.setVisibility(View.VISIBLE);
                }

                // The dialog is dismissed whether or not the load failed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The flag is cleared before loading so an error from an earlier load does not hide the
        // buttons this time.
        isError = false;
        webViewContent.loadUrl(ServerInformation.getBaseUrlMex() + "/apps/agb.jsp");
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String ident = extras.getString("extraIdentGroup", "");
                    // A missing ident defaults to "", so broadcasts from other task groups, or
                    // broadcasts carrying no ident, are ignored.
                    if (ident.equals(agbTask.getGroupIdent())) {
                        TaskError taskError = (TaskError) extras.getSerializable("extraError");
                        boolean finished = extras.getBoolean("extraFinished");
                        boolean manualRefresh = extras.getBoolean("extraManualRefresh");

                        if (taskError == null) {
                            Object result = extras.getSerializable("extraResult");
                            if (result instanceof WsAgb) {
                                //TODO HERE HANDLE WsAgb
                            }
                        } else {
                            // A refresh the user started reports the error insistently; background
                            // refreshes report it silently.
                            if (manualRefresh) {
                                ErrorNotifier.notifyUserInsistently(context, taskError);
                            } else {
                                ErrorNotifier.notifySilent(taskError);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to while the screen is
        // started; the two calls must stay paired, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(broadcastReceiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.task.broadcast"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps a dialog window from outliving the visible activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Out.i("WEB_VIEW", "PROGRESS: " + webViewContent.getProgress());
        // The page is fetched again on every resume, including when the user returns from another
        // app.
        loadAGB();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isError", isError);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
