/*
 * Lists the comments of a course content item, with each comment's replies placed directly after
 * it, and reports taps and the create action to the hosting activity. onCreateView restores the
 * cached list and ids, applies the arguments, binds the shared entries list to the adapter and
 * starts a "getComments" sync. The same sync also runs on every swipe refresh. onSyncResult hands
 * the returned list to setEntries, which refills the same list in place and notifies the adapter.
 * The comment and edit fragments clear this fragment's cached state after a change, so stale
 * entries are not restored.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp.CommentsListAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsContentComment;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseContentTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentsFragment extends SyncableFragment<CourseContentTask> {
    /**
     * Taken from the hosting activity in onAttach; it receives both item taps and the create
     * action.
     */
    private OnItemSelectedListener listener;

    private Long ownermoduleid;
    private Long courseId;

    private CommentsListAdapter adapter;
    private ListView list;

    /**
     * Backing list shared by reference with the adapter; setEntries refills it in place, so
     * replacing the reference would leave the adapter showing the old list.
     */
    private ArrayList<WsContentComment> entries;

    public CommentsFragment() {
        super(new CourseContentTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses_comments, container, false);

        Out.i(this.getClass().getSimpleName(), "onCreateView");

        // A restored list is shown only until the sync started below replaces it.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(this.getClass().getName() + ownermoduleid + courseId);
        if (savedState != null) {
            Out.i(this.getClass().getSimpleName(), "Restoring state");
            ownermoduleid = savedState.getLong("ownermoduleid");
            courseId = savedState.getLong("courseId");

            entries = (ArrayList<WsContentComment>) savedState.getSerializable("entries");
        }

        if(getArguments() != null) {
            ownermoduleid = getArguments().getLong("ownermoduleid");
            courseId = getArguments().getLong("courseId");
        }

        // Ensures the adapter gets a list when nothing was restored.
        if(entries == null) entries = new ArrayList<>();

        adapter = new CommentsListAdapter(getActivity(), R.layout.list_item_comment, entries);

        list = (ListView) rootView.findViewById(R.id.list_courses_comments);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null) {
                    // The tapped item comes from the adapter's flattened list, so replies arrive
                    // with their parent id set; add is false for an existing comment.
                    listener.onCommentClicked(adapter.getItem(position), ownermoduleid, courseId, false);
                }
            }
        });
        list.setAdapter(adapter);

        // Theme
        ThemeManager.getInstance();
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Kommentare");
        }

        // ActionBar
        setHasOptionsMenu(true);

        // Beinhaltende View
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing issues the same request as view creation, with the course id as its
                // argument.
                sync("getComments", courseId);
            }
        });
        // Runs on every view creation, even after a restore, so the cached list is always fetched
        // again.
        sync("getComments", courseId);


        // View zurückgeben
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //region ##### MENU #####

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_comments, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_create:
                if(listener != null) {
                    // A new comment is signalled by no entry and add set to true.
                    listener.onCommentClicked(null, ownermoduleid, courseId, true);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Out.i(this.getClass().getSimpleName(), "Saving state");

        super.onSaveInstanceState(outState);

        if(this.ownermoduleid != null) {
            outState.putLong("ownermoduleid", this.ownermoduleid);
        }

        if(this.courseId != null) {
            outState.putLong("courseId", this.courseId);
        }

        // The flattened list is saved as it is, replies included, together with the ids.
        if(this.entries != null) {
            outState.putSerializable("entries", this.entries);
        }

        GlobalFragmentStateManager.setSavedState(this.getClass().getName() + this.ownermoduleid + this.courseId, outState);
    }

    @Override
    protected void onSyncResult(final String uid, Serializable data, boolean wasSuccessful) {

        // Only ArrayList results are handled. A non-empty list whose first element is a comment is
        // shown. An empty list, or one holding other types, clears the entries. Any other result
        // leaves the current entries untouched.
        if(data instanceof ArrayList) {
            if(((ArrayList) data).size() > 0 && ((ArrayList) data).get(0) instanceof WsContentComment) {
                Out.d(this.getClass().getSimpleName(), "UID: " + uid);

                setEntries((List<WsContentComment>) data);
            } else {
                setEntries(new ArrayList<WsContentComment>());
            }
        }

    }

    /**
     * Flattens one level of nesting, so each top-level comment is followed by its direct replies.
     * For example, [A with replies B and C, D] becomes [A, B, C, D], with B and C pointing to A;
     * replies of replies are not added. Null top-level entries are skipped, and a null argument
     * leaves the list unchanged.
     */
    public void setEntries(List<WsContentComment> data) {
        if (data == null) return;

        Out.i("Entries", "adding all " + data);
        entries.clear();

        for(WsContentComment comment : data) {
            if(comment == null) continue;
            entries.add(comment);

            if(comment.getComments() != null) {
                for(WsContentComment subcomment : comment.getComments()) {
                    // The parent id set here is what CommentFragment uses to hide the answer
                    // action on replies.
                    subcomment.setParentCommentId(comment.getId());

                    entries.add(subcomment);
                }
            }
        }

        // Needed because the list was changed in place and the adapter is not told otherwise.
        adapter.notifyDataSetChanged();
    }

    //region ##### ATTACH LISTENER #####

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attach fails when the host does not implement the listener.
        try {
            this.listener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
    }

    public interface OnItemSelectedListener {
        /**
         * The module and course ids go back with every call so the host can open the comment or
         * the editor for the same content.
         */
        void onCommentClicked(WsContentComment entry, long ownermoduleid, long courseId, boolean add);
    }

    //endregion
}
