/*
 * Lets the user write a new comment or edit an existing one for a course content item, then sends
 * it through the course content task and reports back to the hosting activity. onCreateView fills
 * the module, course, parent comment and edited entry from cached state and then from the
 * arguments, and pre-fills the two text fields from the entry. The send action builds a request
 * bundle and starts the "updateComment" sync. onSyncResult and onSyncFinished both close the
 * progress dialog, and onSyncResult also passes the entry to the activity, which must implement
 * OnItemSelectedListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.comment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsContentComment;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseContentTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

public class CommentEditFragment extends SyncableFragment<CourseContentTask> {
    /**
     * Set in onAttach from the hosting activity; it receives the edited entry once the update sync
     * reports back.
     */
    private OnItemSelectedListener listener;

    /**
     * Modal dialog that cannot be cancelled, shown while the update runs; whether it was showing
     * is saved and restored so it survives recreation.
     */
    private ProgressDialog progressDialog;

    private Long ownermoduleid;
    private Long courseId;
    private Long parentCommentId;
    /**
     * Comment being edited, or null when writing a new one; the outgoing comment carries an id
     * only when this is set.
     */
    private WsContentComment entry;

    private TextView title;
    private TextView text;

    public CommentEditFragment() {
        super(new CourseContentTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses_comment_edit, container, false);

        Out.i(this.getClass().getSimpleName(), "onCreateView");

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // The cache key joins the class name with the module and course ids from the arguments,
        // matching the ids used when saving; a null Long appears in the key as "null".
        if(getArguments() != null) {
            ownermoduleid = getArguments().getLong("ownermoduleid");
            courseId = getArguments().getLong("courseId");
        }
        Bundle savedState = GlobalFragmentStateManager.getSavedState(this.getClass().getName() + ownermoduleid + courseId);
        if (savedState != null) {
            Out.i(this.getClass().getSimpleName(), "Restoring state");
            ownermoduleid = savedState.getLong("ownermoduleid");
            courseId = savedState.getLong("courseId");
            parentCommentId = savedState.getLong("parentCommentId");
            entry = (WsContentComment) savedState.getSerializable("entry");

            // The flag is written only while the dialog was showing, and getBoolean yields false
            // when it is missing, so the dialog reopens only for a send that was still running.
            if(savedState.getBoolean("progressDialog")) {
                progressDialog.show();
            }
        }

        // Arguments are applied after the cached state, so they win when both exist;
        // Bundle.getLong returns 0 for a missing key, so these fields are non-null after this
        // block.
        if(getArguments() != null) {
            ownermoduleid = getArguments().getLong("ownermoduleid");
            courseId = getArguments().getLong("courseId");
            parentCommentId = getArguments().getLong("parentCommentId");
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
        title = rootView.findViewById(R.id.edit_title);
        text = rootView.findViewById(R.id.edit_text);

        // Only non-null title and text are copied; otherwise the fields keep their layout content.
        if(entry != null) {
            if(entry.getTitle() != null) {
                title.setText(entry.getTitle());
            }

            if(entry.getText() != null) {
                text.setText(entry.getText());
            }
        }

        // View zurückgeben
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a fragment removed for good drops its saved state; a recreated one restores it.
        if (isRemoving())
            GlobalFragmentStateManager.setSavedState(this.getClass().getName() + ownermoduleid + courseId, null);
    }

    //region ##### MENU #####

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.menu_message_new, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog stays up until onSyncResult or onSyncFinished dismisses it.
        if (item.getItemId() == R.id.action_send) {
            progressDialog.show();

            Bundle data = new Bundle();
            // Unboxing these Long fields requires both to be set by now; the course id travels
            // under the key contentId.
            data.putLong("ownermoduleid", ownermoduleid);
            data.putLong("contentId", courseId);

            if(parentCommentId != null) {
                data.putLong("commentId", parentCommentId);
            }

            // The new comment carries the typed text and title plus the edited entry's id, and the
            // entry gets the same text so the listener later receives the edited values rather
            // than the originals.
            WsContentComment comment = new WsContentComment();
            comment.setText(text.getText().toString());
            comment.setTitle(title.getText().toString());

            if(entry != null) {
                comment.setId(entry.getId());
                entry.setText(text.getText().toString());
                entry.setTitle(title.getText().toString());
            }

            data.putSerializable("data", comment);

            // The uid "updateComment" is what onSyncResult matches on.
            sync("updateComment", true, data);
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

        // Each value is written only when set, so on restore a missing id makes getLong yield 0.
        if(this.ownermoduleid != null) {
            outState.putLong("ownermoduleid", this.ownermoduleid);
        }

        if(this.courseId != null) {
            outState.putLong("courseId", this.courseId);
        }

        if(this.parentCommentId != null) {
            outState.putLong("parentCommentId", this.parentCommentId);
        }

        if(this.entry != null) {
            outState.putSerializable("entry", this.entry);
        }

        if(progressDialog != null && progressDialog.isShowing()) {
            outState.putBoolean("progressDialog", true);
        }

        // Stored in the global manager under the class name plus the ids held at save time.
        GlobalFragmentStateManager.setSavedState(this.getClass().getName() + this.ownermoduleid + this.courseId, outState);
    }

    @Override
    protected void onSyncResult(final String uid, Serializable data, boolean wasSuccessful) {

        // Matches by substring, and wasSuccessful is not checked before the cache is cleared and
        // the listener is called.
        if (uid != null && uid.contains("updateComment")) {
            // Dropping the list fragment's cached state for this module and course keeps it from
            // restoring the comments it held before the edit.
            GlobalFragmentStateManager.setSavedState(CommentsFragment.class.getName() + ownermoduleid + courseId, null);

            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (listener != null) {
                listener.onFinish(entry);
            }
        }

    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();

        // Both this and onSyncResult may close the dialog; the isShowing check makes the second
        // call do nothing.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //region ##### ATTACH LISTENER #####

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time, with a message naming
        // the required interface.
        try {
            this.listener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
    }

    /**
     * onFinish gets the edited entry, or null when a new comment was written.
     */
    public interface OnItemSelectedListener {
        void onFinish(WsContentComment entry);
    }

    //endregion
}
