package campus.android.bildungscentrum.de.ocmobil.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.SocialMediaTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the social network links loaded by SocialMediaTask; a tap opens the link in the browser.
 * The server's raw JSON is read as a list of objects with "title" and "url".
 */
public class SocialMediaActivity extends SyncableActivity<SocialMediaTask> {

    private NavigationDrawer drawer;
    private ArrayAdapter<String> adapter;
    private final List<String> urls = new ArrayList<>();

    public SocialMediaActivity() {
        super(new SocialMediaTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.list_social);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentManager.startURL(SocialMediaActivity.this, urls.get(position));
            }
        });

        drawer = new NavigationDrawer(this, NavigationDrawer.Screen.SOCIAL.getSelection());
        setTitle("Soziale Netzwerke");

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);

        sync(SocialMediaTask.TASK_GET, true);
    }

    @Override
    protected void onSyncResult(Serializable result, boolean newItems) {
        if (!(result instanceof String)) {
            return;
        }
        List<Map<String, String>> entries = CustomGsonBuilder.create().fromJson((String) result,
                new TypeToken<List<Map<String, String>>>() {}.getType());
        if (entries == null) {
            return;
        }
        adapter.clear();
        urls.clear();
        for (Map<String, String> entry : entries) {
            adapter.add(entry.get("title"));
            urls.add(entry.get("url"));
        }
    }

    @Override
    protected void onSyncFinished() {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawer.onOptionsItemSelected(item) || item.getItemId() == R.id.action_settings
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
