/*
 * Shows one comment read-only, with its title, text, author and creation date, and offers answer,
 * edit and delete actions depending on the comment. onCreateView takes the entry from cached state
 * or from the arguments, and setView renders it; updateView reuses setView when the host hands in
 * a changed entry. Answer and edit go straight to the hosting activity. Delete asks for
 * confirmation and starts the "deleteComment" sync. When onSyncResult sees that result, it clears
 * the cached comment list and tells the activity through onDeleted.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsContentComment;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseContentTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

public class CommentFragment extends SyncableFragment<CourseContentTask> {
    /**
     * Taken from the hosting activity in onAttach; all three menu actions report through it.
     */
    private OnItemSelectedListener listener;

    private Long ownermoduleid;
    private Long courseId;
    /**
     * Comment on display; setView and the menu dereference it, so it must come from the arguments
     * or saved state before the view is built.
     */
    private WsContentComment entry;

    private TextView title;
    private TextView text;
    private TextView sender;
    private TextView date;

    public CommentFragment() {
        super(new CourseContentTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses_comment, container, false);

        Out.i(this.getClass().getSimpleName(), "onCreateView");

        // Cached state is looked up under the class name plus the current module and course ids,
        // then overridden by the arguments, which take precedence.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(this.getClass().getName() + ownermoduleid + courseId);
        if (savedState != null) {
            Out.i(this.getClass().getSimpleName(), "Restoring state");
            ownermoduleid = savedState.getLong("ownermoduleid");
            courseId = savedState.getLong("courseId");
            entry = (WsContentComment) savedState.getSerializable("entry");
        }

        if(getArguments() != null) {
            ownermoduleid = getArguments().getLong("ownermoduleid");
            courseId = getArguments().getLong("courseId");
            entry = (WsContentComment) getArguments().getSerializable("entry");
        }

        // Theme
        ThemeManager.getInstance();
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Kommentar");
        }

        // ActionBar
        setHasOptionsMenu(true);

        // Beinhaltende View
        title = rootView.findViewById(R.id.txt_title);
        text = rootView.findViewById(R.id.txt_text);
        sender = rootView.findViewById(R.id.txt_sender);
        date = rootView.findViewById(R.id.txt_date);

        setView();

        // View zurückgeben
        return rootView;
    }

    /**
     * Each field is filled and shown when its value exists and hidden otherwise, so updateView
     * shows a view again that an earlier call hid.
     */
    private void setView() {
        if(entry.getTitle() != null) {
            title.setText(entry.getTitle());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        if(entry.getText() != null) {
            text.setText(entry.getText());
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        // The author line needs both a creator and that creator's last-name-first name.
        if(entry.getCreatedBy() != null && entry.getCreatedBy().getTransientLastnameFirst() != null) {
            sender.setText(entry.getCreatedBy().getTransientLastnameFirst());
            sender.setVisibility(View.VISIBLE);
        } else {
            sender.setVisibility(View.GONE);
        }

        if(entry.getCreatedAt() != null) {
            // Formatted with the shared human-readable date format from GlobalSettings.
            date.setText(GlobalSettings.DATE_FORMAT.HUMAN.format(entry.getCreatedAt()));
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //region ##### MENU #####

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_comment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        // Replies carry a parent id, so answering is offered only on top-level comments;
        // CommentsFragment sets that id on replies when it flattens the list.
        if(entry.getParentCommentId() != null) {
            menu.findItem(R.id.action_answer).setVisible(false);
        }

        // Boolean.TRUE.equals treats a null editable flag as false, so edit and delete stay hidden
        // unless the comment is explicitly editable.
        if(!Boolean.TRUE.equals(entry.getEditable())) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_answer:
                // Only the comment's id is passed, not the entry itself.
                if(listener != null) {
                    listener.onAnswerClicked(entry.getId(), ownermoduleid, courseId);
                }
                break;
            case R.id.action_edit:
                if(listener != null) {
                    listener.onEditClicked(entry, ownermoduleid, courseId);
                }
                break;
            case R.id.action_delete:
                if (getActivity() != null) {
                    // Deletion waits for confirmation; the cancel button has no listener, so it
                    // only closes the dialog, and without an activity no dialog is shown.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Möchten Sie den Kommentar wirklich löschen?")
                        .setNegativeButton("Abbrechen", null)
                        .setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same keys as the edit request: the module id, the course id as
                                // contentId, and this comment's id as commentId.
                                Bundle data = new Bundle();
                                data.putLong("ownermoduleid", ownermoduleid);
                                data.putLong("contentId", courseId);
                                data.putLong("commentId", entry.getId());

                                // Uses the two-argument sync form; the uid "deleteComment" is what
                                // onSyncResult matches on.
                                sync("deleteComment", data);
                            }
                        })
                        .create();
                    dialog.show();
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

        // Ids and entry are written only when set, and the bundle is kept in the global manager so
        // onCreateView can find it again.
        if(this.ownermoduleid != null) {
            outState.putLong("ownermoduleid", this.ownermoduleid);
        }

        if(this.courseId != null) {
            outState.putLong("courseId", this.courseId);
        }

        if(this.entry != null) {
            outState.putSerializable("entry", this.entry);
        }

        GlobalFragmentStateManager.setSavedState(this.getClass().getName() + this.ownermoduleid + this.courseId, outState);
    }

    @Override
    protected void onSyncResult(final String uid, Serializable data, boolean wasSuccessful) {

        // Matches by substring and ignores wasSuccessful, so the host is told of a deletion
        // whenever such a result arrives.
        if (uid != null && uid.contains("deleteComment")) {
            Out.d("DELETE", "COMMENT DELETED");
            // Clearing the list fragment's cached state for this module and course stops it from
            // restoring the deleted comment.
            GlobalFragmentStateManager.setSavedState(CommentsFragment.class.getName() + ownermoduleid + courseId, null);

            if (listener != null) {
                listener.onDeleted();
            }
        }

    }

    /**
     * Lets the host swap in a changed comment and redraw the fields; the options menu is not
     * rebuilt here, so answer, edit and delete keep their earlier visibility.
     */
    public void updateView(WsContentComment entry) {
        this.entry = entry;
        setView();
    }

    //region ##### ATTACH LISTENER #####

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attach fails with a ClassCastException naming the interface when the host does not
            // implement it.
            this.listener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
    }

    /**
     * Edit receives the full entry and answer only its id; onDeleted carries no data and fires
     * after the delete result arrives.
     */
    public interface OnItemSelectedListener {
        void onEditClicked(WsContentComment entry, long ownermoduleid, long courseId);
        void onAnswerClicked(long entryid, long ownermoduleid, long courseId);
        void onDeleted();
    }

    //endregion
}
