/*
 * Lists OBK exams loaded through the "listOBK" sync and opens OBKDetailActivity for the tapped
 * one. Each onResume calls the sync with false, and a swipe calls it with true. Every list result
 * rebuilds the adapter in onSyncResult, and onSyncFinished hides the refresh spinner.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.obk;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.OBKAdapter;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk.OBKExam;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.OBKTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OBKListActivity extends SyncableActivity<OBKTask> {

    public OBKListActivity() {
        super(new OBKTask());
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built once in onCreate and given to each new adapter. It passes the tapped exam to the
     * detail screen under EXTRA_EXAM.
     */
    private OBKAdapter.ItemClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_b_k_list);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        clickListener = new OBKAdapter.ItemClickListener() {
            @Override
            public void onClick(OBKExam obkExam) {
                Intent intent = new Intent(OBKListActivity.this, OBKDetailActivity.class);
                intent.putExtra(OBKDetailActivity.EXTRA_EXAM, obkExam);
                startActivity(intent);
            }
        };

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync("listOBK", true);
                // The spinner is hidden as soon as the swipe's sync is started.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if (savedInstanceState == null) {
            // Reset only on a fresh start, not when the activity is recreated with saved state.
            SyncFloodProtector.getInstance().reset(this, OBKTask.URL_LIST_OBK);
        }

        ThemeManager tm = ThemeManager.getInstance();
        tm.loadCurrentTheme(this);
        tm.applyThemeToActionBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner stays visible until onSyncFinished hides it.
        swipeRefreshLayout.setRefreshing(true);
        sync("listOBK", false);
    }

    @Override
    protected void onSyncResult(Serializable result, boolean isPartial) {
        if (result instanceof List) {
            List<OBKExam> obkExams = (List<OBKExam>) result;
            OBKAdapter obkAdapter;
            // A non-empty list whose first element is an OBKExam is used as it is. An empty list,
            // or one holding another type, gives an empty adapter. The adapter and layout manager
            // are replaced on every result.
            if (obkExams.size() > 0 && obkExams.get(0) instanceof OBKExam) {
                obkAdapter = new OBKAdapter((List<OBKExam>) result, clickListener);
            } else {
                obkAdapter = new OBKAdapter(new ArrayList<OBKExam>(), clickListener);
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(obkAdapter);
        }
    }

    @Override
    protected void onSyncFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
