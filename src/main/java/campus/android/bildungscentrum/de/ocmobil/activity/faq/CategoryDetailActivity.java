/*
 * Shows the content entries of one FAQ module category as a vertical list. The category comes from
 * the "item" intent extra on first start and from the saved "contentView" state after recreation.
 * populateList builds a CategoryDetailRecyclerViewAdapter over its accordion list, and no network
 * request is made. The navigation drawer and the themed action bar are set up before the list.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.faq;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.CategoryDetailRecyclerViewAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsModuleCategory;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class CategoryDetailActivity extends BaseActivity {

    /**
     * Category whose entries are listed; it stays null, and the list empty, when the launch intent
     * carries no "item" extra.
     */
    private WsModuleCategory contentView;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager rLayoutManager;
    private RecyclerView.Adapter rAdapter;
    private NavigationDrawer drawer;

    public CategoryDetailActivity() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        drawer = new NavigationDrawer(this, NavigationDrawer.Screen.FAQ.getSelection());

        ThemeManager.getInstance().applyThemeToActionBar(this);

        if (savedInstanceState != null) {
            // A saved null also counts as present; the cast then gives null and populateList
            // leaves the list empty.
            if (savedInstanceState.containsKey("contentView")) {
                contentView = (WsModuleCategory) savedInstanceState.getSerializable("contentView");
                populateList();
            }
        } else {
            contentView = (WsModuleCategory) getIntent().getSerializableExtra("item");
            populateList();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restore always finds the key.
        outState.putSerializable("contentView", contentView);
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

    private void populateList() {
        if (contentView != null) {
            // The list is looked up only when there is content to show, and each call sets a new
            // layout manager and adapter.
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_category_detail);
            rLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(rLayoutManager);

            recyclerView.setHasFixedSize(true);

            rAdapter = new CategoryDetailRecyclerViewAdapter(contentView.getContentAccordionList());
            recyclerView.setAdapter(rAdapter);
        }
    }

}
