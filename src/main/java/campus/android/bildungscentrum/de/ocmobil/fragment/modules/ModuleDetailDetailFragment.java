/*
 * Shows one section of a module description as HTML in a WebView, with its title in the header
 * text. The title and HTML come from the fragment arguments or, if there are none, from the state
 * kept in GlobalFragmentStateManager. onCreateView binds the views and restores that pair before
 * it calls setContent, which needs the views to be bound. onSaveInstanceState writes the pair back
 * to the same shared store.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.modules;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Zeigt den HTML-Inhalt eines Moduldetails in einer WebView an.
 *
 */
public class ModuleDetailDetailFragment extends Fragment {

    /**
     * The HTML body and heading currently shown; these are kept so that onSaveInstanceState can
     * store them again.
     */
    private String content;
    private String title;

    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtSubSubTitle;

    /**
     * Bound in onCreateView; setContent uses it without a null check, so it must not run before
     * onCreateView.
     */
    private WebView webView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_module_detail, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");

        txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        txtSubTitle = (TextView) rootView.findViewById(R.id.txt_subtitle);
        txtSubSubTitle = (TextView) rootView.findViewById(R.id.txt_subsubtitle);
        webView = (WebView) rootView.findViewById(R.id.webView_content);

        // State comes from GlobalFragmentStateManager, keyed by class name, not from
        // savedInstanceState, so every instance of this fragment shares one slot; arguments,
        // when present, win over a stored state.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(this.getClass().getName());

        if (getArguments() != null) {
            content = getArguments().getString("content");
            title = getArguments().getString("title");
        }
        else if (savedState != null) {    //if saved is not null then	restore value
            Out.i(getClass().getSimpleName(), "Restoring state");
            content = savedState.getString("content");
            title = savedState.getString("title");
        }

        // The cast assumes the host is an AppCompatActivity; any other Activity subclass makes it
        // throw ClassCastException.
        if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Moduldetails");
        }

        setHasOptionsMenu(false);
        // Runs even when nothing was restored; setContent then does nothing and the layout keeps
        // its default texts.
        setContent(title, content);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_module, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * The state goes both into outState and into the shared per-class store that onCreateView
     * reads. The title is stored only together with non-null content, so a title on its own is
     * lost.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(outState);
        if (content != null) {
            outState.putString("content", content);
            outState.putString("title", title);
        }
        GlobalFragmentStateManager.setSavedState(this.getClass().getName(), outState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Does nothing when html is null, even if a title is given. Otherwise it wraps the fragment in
     * a full HTML page with a viewport meta tag and link colours from the current theme. It then
     * loads that page and shows the title alone by hiding both subtitle views.
     */
    public void setContent(String title, String html) {

        if (html != null) {

            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            ThemeManager manager = ThemeManager.getInstance();
            // Unvisited and visited links take the theme's dark main colour, and hover and active
            // links take the light one, each turned into a hex string by ThemeManager.
            String stylesheet = "a:link {color: " + manager.colorToHex(manager.getTheme().getColorMainDark()) + ";}" +
                    " a:visited {color: " + manager.colorToHex(manager.getTheme().getColorMainDark()) + ";}" +
                    " a:hover {color: " + manager.colorToHex(manager.getTheme().getColorMainLight()) + ";}" +
                    " a:active {color: " + manager.colorToHex(manager.getTheme().getColorMainLight()) + ";}";

            // The viewport width is a quarter of the screen width in pixels; for example, a 1080
            // px wide display yields content='width=270'.
            String content = "<html>\n<head><meta " +
                    "name='viewport' content='width=" + (getWidth()/4) + ", initial-scale=1'/>" +
                    "<style type=\"text/css\"> " + stylesheet + " </style> \n" +
                    " </head> \n" +
                    " <body>" + html + "</body> \n" +
                    " </html>";

            // A null base URL and an empty history URL load the string as a standalone page,
            // decoded as UTF-8.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", "");
            webView.setInitialScale(1);

            // A null title leaves txtTitle with whatever text it already had.
            if (title != null) {
                txtTitle.setText(title);
            }

            txtSubTitle.setVisibility(View.GONE);
            txtSubSubTitle.setVisibility(View.GONE);
        }

    }


    /**
     * Uses the physical pixel width of the current display metrics, so the value changes with
     * orientation. It needs the fragment to be attached so that getResources works.
     */
    private int getWidth() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
}
