/*
 * Shows the FAQ module categories of a synced content view in a vertical list with
 * pull-to-refresh. A "get" sync through the FAQTask handed to SyncableActivity runs on first
 * start, on a restore without saved content, and on every pull. onSyncResult stores the returned
 * WsContentView and rebuilds the list, and onSyncFinished stops the spinner. The content and the
 * spinner state are saved across recreation, so a restore can refill the list without a new
 * request.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.faq;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.CategoryRecyclerViewAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsContentView;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsModuleCategory;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.FAQTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends SyncableActivity<FAQTask> {

    private WsContentView contentView;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager rLayoutManager;
    private RecyclerView.Adapter rAdapter;
    private NavigationDrawer drawer;
    protected SwipeRefreshLayout swipeRefreshLayout;

    public CategoryActivity() {
        // Hands SyncableActivity the FAQTask that the sync calls of this screen run.
        super(new FAQTask());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        recyclerView = findViewById(R.id.recycler_view_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // An empty adapter is set at once so the list has one before any data arrives;
        // populateList swaps in a filled one.
        rAdapter = new CategoryRecyclerViewAdapter(new ArrayList<WsModuleCategory>());
        recyclerView.setAdapter(rAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // A restore with saved content refills the list without a request; a restore without it,
        // or a first start, syncs and shows the spinner.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("contentView") != null) {
                contentView = (WsContentView) savedInstanceState.getSerializable("contentView");
                populateList();
            } else {
                sync("get", true);
                swipeRefreshLayout.setRefreshing(true);
            }
            // On restore the saved "progressDialog" flag decides the spinner, overriding the value
            // set just above.
            swipeRefreshLayout.setRefreshing(savedInstanceState.getBoolean("progressDialog"));
        } else {
            sync("get", true);
            swipeRefreshLayout.setRefreshing(true);
        }

        drawer = new NavigationDrawer(this, NavigationDrawer.Screen.FAQ.getSelection());

        ThemeManager.getInstance().applyThemeToActionBar(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync("get", true);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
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
        // contentView is null until the first result arrives, which makes the next restore sync
        // again.
        outState.putSerializable("contentView", contentView);
        outState.putBoolean("progressDialog", swipeRefreshLayout.isRefreshing());
    }


    @Override
    protected void onSyncResult(final Serializable serializable, boolean isCancelled) {
        // Null results and results of other types are dropped and the list keeps its content; the
        // cancel flag is not checked.
        if (serializable != null) {
            if (serializable instanceof WsContentView) {
                contentView = (WsContentView) serializable;
                populateList();
            }
        }
    }

    @Override
    protected void onSyncFinished() {
        // Turns the spinner off only if it is still running.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void populateList() {
        if (contentView != null) {
            List<WsModuleCategory> wsModuleCategoryList = contentView.getModuleCategories();

            // A null or empty category list leaves the current adapter in place, whether it is the
            // empty one or one from an earlier result.
            if (wsModuleCategoryList != null && wsModuleCategoryList.size() > 0) {
                rLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(rLayoutManager);

                // Fixed size tells the RecyclerView that adapter changes do not alter its own
                // size.
                recyclerView.setHasFixedSize(true);

                rAdapter = new CategoryRecyclerViewAdapter(wsModuleCategoryList);
                recyclerView.setAdapter(rAdapter);
                rAdapter.notifyDataSetChanged();
            }
        }
    }

}
