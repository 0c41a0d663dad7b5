/*
 * Shows one blackboard entry (category, title, date and HTML body) and toggles it as a favourite
 * through sync calls on a BlackboardTask. loadFromNews stores the entry and requests its favourite
 * status. onSyncResult records that status and swaps the menu icon, and the favourite action runs
 * only after a status has arrived. The WebView client routes body links: mail links open a
 * composer, course-file links start a temporary download through the DownloadManager service, and
 * all others open outside the view. A download receiver is registered in onResume and unregistered
 * in onPause, and the host activity must implement ItemClickListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.blackboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.HtmlHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.broadcast.TempFileDownloadReceiver;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadManager;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.BlackboardTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.Date;

public class BlackboardActivityDetailFragment extends SyncableFragment<BlackboardTask> {

    private TextView txtCategory;
    private TextView txtTitle;
    private TextView txtDate;
    private WebView webViewContent;

    /**
     * Host activity, set in onAttach; told after each accepted favourite add or remove.
     */
    private BlackboardActivityDetailFragment.ItemClickListener listener;

    /**
     * Kept so a title set before the view exists is still applied in onCreateView; category, date
     * and content have no such field and are dropped if their views are not built yet.
     */
    private String title;

    private BlackboardEntry entry;

    /**
     * True once a getFavStatus result has arrived; it and favorite survive recreation through the
     * saved state.
     */
    private boolean gotStatus;
    private boolean favorite;

    private ProgressDialog dialog;

    /**
     * Null until onCreateOptionsMenu runs; onResume and the status result check it, while add and
     * remove results use it directly.
     */
    private MenuItem menuItem;

    private BroadcastReceiver receiver = new TempFileDownloadReceiver();

    public BlackboardActivityDetailFragment() {
        super(new BlackboardTask());
    }

    /**
     * Does nothing when called before onCreateView has found the view.
     */
    public void setCategory(String category) {
        if(txtCategory != null)
            txtCategory.setText(category );
    }

    public void setTitle(String title) {
        this.title = title;

        if(txtTitle != null)
            txtTitle.setText(title);
    }

    /**
     * Formatted with the shared human-readable date format before the view check, so a date is
     * needed even when there is no view to show it.
     */
    public void setDate(Date date) {
        String dateString = GlobalSettings.DATE_FORMAT.HUMAN.format(date);

        if(txtDate != null)
            txtDate.setText(dateString);
    }

    /**
     * The body goes through HtmlHelper first and is loaded with a fixed base URL, so relative
     * links and resources in it resolve against the portal host.
     */
    public void setContent(String content) {
        content = HtmlHelper.format(content,false);

        if(webViewContent != null)
            webViewContent.loadDataWithBaseURL("https://learning-portal.example/",content,"text/html","UTF-8","");
    }

    /**
     * A null entry is ignored and leaves any earlier entry in place; a non-null one also starts a
     * status request, so the favourite action becomes usable only after that result.
     */
    public void loadFromNews(BlackboardEntry entry) {
        if(entry != null) {
            this.entry = entry;
            setTitle(entry.getTitle());
            setDate(entry.getCreated());
            setContent(entry.getText());

            // Prefixed with a separator; an entry without a category leaves the category text
            // unchanged.
            if(entry.getCategory() != null)
                setCategory(" | " + entry.getCategory());

            sync("getFavStatus",entry.getObjectid());
        }
    }

    /**
     * On every resume the icon falls back to the border form until a fresh status result arrives,
     * so a change made elsewhere is picked up.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(entry != null) {
            if(menuItem != null)
                menuItem.setIcon(R.drawable.ic_favorite_border_black_24dp);
            sync("getFavStatus",entry.getObjectid());
        }

        // Registered here and unregistered in onPause, so the receiver is only active while the
        // fragment is resumed.
        if(getActivity() != null)
            getActivity().registerReceiver(receiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.download.service.receiver"));

    }

    @Override
    public void onPause() {
        super.onPause();

        Out.i(getClass().getSimpleName(),"PAUSED");

        onSaveInstanceState(new Bundle());

        if(getActivity() != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blackboard_detail, container, false);

        txtCategory = (TextView)v.findViewById(R.id.txt_category);
        txtTitle = (TextView)v.findViewById(R.id.txt_title);
        txtDate = (TextView)v.findViewById(R.id.txt_date);

        ThemeManager tm = ThemeManager.getInstance();

        txtCategory.setTextColor(tm.getTheme().getColorMainDark());

        // Re-shows the wait dialog if one was showing when the state was saved, and restores the
        // status flags so the favourite action works without a new fetch.
        if(savedInstanceState != null) {
            if(savedInstanceState.getBoolean("dialog",false))
                showDialog();

            gotStatus = savedInstanceState.getBoolean("gotStatus");
            favorite = savedInstanceState.getBoolean("favorite");
        }

        webViewContent = (WebView)v.findViewById(R.id.webView_content);
        webViewContent.setBackgroundColor(Color.TRANSPARENT);

        webViewContent.getSettings().setDomStorageEnabled(true);

        // Every non-null URL returns true, so the WebView never navigates itself; links either
        // start an action or open outside the view.
        webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Out.i(getClass().getSimpleName(), "Processing webview url click: " + url);
                if (url != null) {
                    if(url.startsWith("mailto:")) {
                        IntentManager.startMail(view.getContext(),url.replace("mailto:",""),"","");
                    } else {
                        // Checks for course files
                        if(url.contains("/nfcampus/dc/")) {
                            // expected form: .../nfcampus/dc/<id>/<name>.<extension>
                            int indexOfSubStart;
                            // The constant 13 is the length of the marker, so parsing starts just
                            // after it, and any query or fragment is cut off. For example,
                            // .../nfcampus/dc/123/report.pdf?x=1 leaves 123/report.pdf, giving id
                            // 123.
                            indexOfSubStart = url.lastIndexOf("/nfcampus/dc/");

                            String remainingUrl = url.substring(indexOfSubStart + 13).split("[?#]")[0];

                            // With no slash after the id, the whole remainder is the id.
                            int indexOfSubEnd = remainingUrl.indexOf("/");
                            if (indexOfSubEnd < 0)
                                indexOfSubEnd = remainingUrl.length();

                            String id = remainingUrl.substring(0, indexOfSubEnd);

                            Out.i("ID", id);

                            // The extension is taken from the last dot of the file name after the
                            // id. With no dot it is empty.
                            String fileName = remainingUrl.substring(Math.min(indexOfSubEnd + 1, remainingUrl.length()));
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            int indexOfDot = fileName.lastIndexOf(".");
                            String fileExtension = indexOfDot >= 0 ? fileName.substring(indexOfDot) : "";

                            // Without both storage permissions the click only asks FileManager to
                            // check them, and the user has to tap the link again afterwards.
                            if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if(getActivity() != null)
                                    FileManager.getInstance().checkPermissions(getActivity(),true);
                            } else {
                                // Both parts are required; the file is fetched from the server's
                                // /dc/ path and saved as id plus extension, 123.pdf in the
                                // example.
                                if (!id.equals("") && !fileExtension.equals("")) {
                                    initiateDownload(ServerInformation.getBaseUrl() + "/dc/" + id, id + fileExtension);
                                }
                            }
                        } else {
                            IntentManager.startURL(view.getContext(), url);
                        }
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        txtTitle.setText(title);

        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Starts the DownloadManager service with isTemp set; nothing is started while the fragment is
     * detached.
     */
    private void initiateDownload(String urlPath, String filename) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), DownloadManager.class);
            intent.putExtra("filename", filename);
            intent.putExtra("urlpath", urlPath);
            intent.putExtra("isTemp", true);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_blackboard_detail, menu);

        // Captured so the sync results and onResume can swap its icon.
        menuItem = menu.findItem(R.id.action_mark_fav);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The dialog is not cancelable; it closes on the next BooleanWrapper result or in onDestroy.
     */
    private void showDialog() {
        if(getActivity() != null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getActivity().getString(R.string.please_wait));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_mark_fav) {
            // The action is allowed only once a status is known and an entry is loaded. A
            // favourite is removed by object id; a non-favourite is added by sending the whole
            // entry.
            if(gotStatus && entry != null) {
                showDialog();

                if (favorite)
                    sync("sendfavremove", entry.getObjectid());
                else
                    sync("sendfavadd", entry);
            } else {
                if(getActivity() != null)
                    (new AlertDialog.Builder(getActivity()))
                            .setMessage("Favoritenstatus konnte noch nicht abgerufen werden.")
                            .setPositiveButton("Ok",null)
                            .create()
                            .show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the wait dialog is up so onCreateView can show it again after
        // recreation.
        outState.putBoolean("dialog",dialog != null && dialog.isShowing());
        outState.putBoolean("gotStatus",gotStatus);
        outState.putBoolean("favorite",favorite);
    }


    public interface ItemClickListener {
        public void onFavClicked();
    }

    /**
     * Throws unless the host implements ItemClickListener, so listener is non-null once the
     * fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof BlackboardActivityDetailFragment.ItemClickListener))
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");

        listener = (BlackboardActivityDetailFragment.ItemClickListener) activity;
    }

    @Override
    public void onDestroy() {
        // Closes any open wait dialog before the base teardown so it does not outlive the
        // fragment.
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onSyncResult(String ident, Serializable result, boolean hide) {
        // Results of any other type are ignored. Every BooleanWrapper result closes the dialog,
        // including a false add or remove, which leaves the icon and favorite unchanged.
        if(result instanceof BooleanWrapper) {
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Idents are matched by contains, so they may carry prefixes or suffixes. The
            // favourite menuItem is assumed to exist for add and remove, which only count when
            // the server accepted them.
            if(ident.contains("sendfavadd") && ((BooleanWrapper)result).value) {
                menuItem.setIcon(R.drawable.ic_favorite_filled_24dp);
                Out.i(getClass().getSimpleName(),"Setting filled Icon after add");
                favorite = true;
                if(listener != null)
                    listener.onFavClicked();
            } else if(ident.contains("sendfavremove") && ((BooleanWrapper)result).value) {
                menuItem.setIcon(R.drawable.ic_favorite_border_black_24dp);
                Out.i(getClass().getSimpleName(),"Setting border Icon after remove");
                favorite = false;
                if(listener != null)
                    listener.onFavClicked();
            } else if(ident.contains("getFavStatus")) {
                gotStatus = true;
                favorite = ((BooleanWrapper)result).value;

                if(menuItem != null) {
                    if(favorite) {
                        Out.i(getClass().getSimpleName(),"Setting filled Icon");
                        menuItem.setIcon(R.drawable.ic_favorite_filled_24dp);
                    } else {
                        Out.i(getClass().getSimpleName(),"Setting border Icon");
                        menuItem.setIcon(R.drawable.ic_favorite_border_black_24dp);
                    }
                }
            }
        }
    }
}
