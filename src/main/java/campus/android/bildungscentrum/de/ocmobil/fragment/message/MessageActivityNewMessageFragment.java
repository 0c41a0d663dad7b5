/*
 * Builds a new message from a receiver list, a subject and a body, then sends it through the
 * fragment's sync task. Receivers are kept twice: as ReceiverHolder entries in receiverHolderList,
 * each owning one row in containerReceivers, and as a Long-to-String map held by the host
 * activity, which receives a rebuilt map through onUpdateReceivers whenever rows are removed,
 * replaced or restored. A draft can be written to the private "col_new_msg" preferences and is
 * offered back on the next onCreateView. onAttach must run first, because it sets the listener and
 * hands the host a SelectionResultCallback. Sending is validated in onOptionsItemSelected, and a
 * progress dialog stays up until onSyncResult or onSyncError dismisses it.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessage;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageReceiver;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageRest;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MessageTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivityNewMessageFragment extends SyncableFragment<MessageTask> {

    /**
     * Bundle keys read in onCreateView on first creation; an empty subject or content string is
     * treated as not given.
     */
    public static final String ARGS_CONTENT = "content";
    public static final String ARGS_REGARD = "regard";

    /**
     * Parallel arrays: the id at index i pairs with the name at index i, so the names array must
     * be at least as long as the ids array.
     */
    public static final String ARGS_IDS = "ids";
    public static final String ARGS_NAMES = "names";

    /**
     * Add buttons and the receiver container are shown and hidden together by the expand toggle.
     */
    private RelativeLayout btnAddPerson, btnAddGroup;
    private LinearLayout containerReceivers;

    private EditText editRegard, editContent;

    /**
     * One editor is shared by saveStateInPreferences and clearSavedState; both commit
     * synchronously.
     */
    private SharedPreferences sharedPreferencesSync;
    private SharedPreferences.Editor editPrefsSync;

    /**
     * Each holder's view is a child of containerReceivers; rows are added to both in
     * recreateReceiversList and removed from both by the row's remove button.
     */
    private List<ReceiverHolder> receiverHolderList;
    /**
     * Set in onAttach and null before it, so callers check it before use.
     */
    private OnItemSelectedListener listener;

    /**
     * Not cancelable, so it stays visible until a sync result or error dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Interface for callbacks from fragment to activity
     */
    public interface OnItemSelectedListener {
        /**
         * This callback will be fired when the create message activity hosting this fragment wants the users to add a new receiver
         */
        void onAddReceiverPersonItemSelected();

        /**
         * This callback will be fired when the create message activity hosting this fragment wants the users to add a new group receiver
         */
        void onAddReceiverGroupItemSelected();

        /**
         * This callback will be fired when the "TO:" receiver list has changed and a local copy should be saved
         */
        void onUpdateReceivers(Map<Long, String> receiverMap);

        /**
         * This callback will be fired when someone is asking for the current "TO:" receivers
         */
        Map<Long, String> getReceivers();

        /**
         * Called from onAttach so the host can push receivers picked on its own screens back into
         * this fragment.
         */
        void onSetSelectionCallback(SelectionResultCallback receiverMapTmp);

        void onSendFinished();
    }

    public interface SelectionResultCallback {
        void onSelectionDone(Map<Long, String> hashMap);
    }

    /**
     * Each fragment instance hands its own MessageTask to SyncableFragment.
     */
    public MessageActivityNewMessageFragment() {
        super(new MessageTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_message_new, container, false);
        Out.i(this.getClass().getSimpleName(), "onCreate called. SavedInstanceState is " + (savedInstanceState == null ? "null" : "not null"));

        sharedPreferencesSync = getActivity().getSharedPreferences("col_new_msg", Context.MODE_PRIVATE);
        editPrefsSync = sharedPreferencesSync.edit();

        // German text "message is being sent"; built once per view creation and shown by
        // sendMessages.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Nachricht wird verschickt");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        editRegard = (EditText) rootView.findViewById(R.id.edit_regard);
        editContent = (EditText) rootView.findViewById(R.id.edit_content);

        btnAddPerson = (RelativeLayout) rootView.findViewById(R.id.layout_add_contacts);
        btnAddGroup = (RelativeLayout) rootView.findViewById(R.id.layout_add_groups);

        ImageView iconAddContacts = (ImageView) rootView.findViewById(R.id.icon_add_contacts);
        ImageView iconAddGroups = (ImageView) rootView.findViewById(R.id.icon_add_groups);

        containerReceivers = (LinearLayout) rootView.findViewById(R.id.container_receivers);

        receiverHolderList = new ArrayList<>();

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.new_message));

        setHasOptionsMenu(true);

        // Toggles the receiver section: when it is hidden, the list, divider and add buttons are
        // shown and the arrow is rotated to 0; otherwise all are hidden and the arrow is turned
        // 180 degrees.
        rootView.findViewById(R.id.btn_expand_receivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerReceivers.getVisibility() == View.GONE) {
                    v.setRotation(0);
                    rootView.findViewById(R.id.divider_list).setVisibility(View.VISIBLE);

                    containerReceivers.setVisibility(View.VISIBLE);
                    btnAddGroup.setVisibility(View.VISIBLE);
                    btnAddPerson.setVisibility(View.VISIBLE);

                } else {
                    v.setRotation(180);
                    rootView.findViewById(R.id.divider_list).setVisibility(View.GONE);

                    containerReceivers.setVisibility(View.GONE);
                    btnAddGroup.setVisibility(View.GONE);
                    btnAddPerson.setVisibility(View.GONE);
                }


            }
        });

        // A saved draft exists only while "syncNMSGContent" is present; clearSavedState removes
        // it, so the prompt appears once per saved draft. Restored receivers are merged by id with
        // those already shown.
        if (sharedPreferencesSync.getString("syncNMSGContent", null) != null) {
            if (getActivity() != null) {
                // The dialog is asynchronous, so a chosen load runs after this method has already
                // merged the host's receivers and applied arguments; loadSavedStateFromPreferences
                // therefore dedupes by id and overwrites the subject and body fields.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Gespeicherte Nachricht vorhanden")
                        .setMessage("Möchten Sie Ihre zuvor gespeicherte Nachricht laden und weiter bearbeiten, oder diese verwerfen?")
                        .setPositiveButton("Laden", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                loadSavedStateFromPreferences();

                                clearSavedState();
                            }
                        })
                        .setNegativeButton("Verwerfen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearSavedState();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                loadSavedStateFromPreferences();

                clearSavedState();
            }
        }

        // Adds the host's receivers not already shown, matched by id. Example: host map {5:"A",
        // 7:"B"} with local ids [5] adds only 7. The host is not notified, since the map came from
        // it.
        if (listener != null) {
            for (Map.Entry<Long, String > receiverGlobal : listener.getReceivers().entrySet()) {
                boolean countNew = true;

                for (ReceiverHolder receiverLocal : receiverHolderList) {
                    if (receiverLocal.id.equals(receiverGlobal.getKey()))
                        countNew = false;
                }

                if (countNew) {
                    ReceiverHolder tmpReceiverHolder = new ReceiverHolder();

                    tmpReceiverHolder.id = receiverGlobal.getKey();
                    tmpReceiverHolder.name = receiverGlobal.getValue();

                    recreateReceiversList(tmpReceiverHolder);
                }

            }

        }

        // Arguments apply only on first creation, not after a recreate with saved state, so
        // restored widget text is not overwritten.
        if (savedInstanceState == null && getArguments() != null) {
            if (!getArguments().getString(ARGS_REGARD, "").equals(""))
                editRegard.setText(getArguments().getString(ARGS_REGARD, ""));

            if (!getArguments().getString(ARGS_CONTENT, "").equals(""))
                editContent.setText(getArguments().getString(ARGS_CONTENT, ""));

            // A given id array replaces every receiver shown so far, including those just merged
            // from the host, and the new map is then pushed back to the host.
            if (getArguments().getLongArray(ARGS_IDS) != null) {
                // Views and holders are cleared together to keep the list and the container in
                // step.
                containerReceivers.removeAllViews();
                receiverHolderList.clear();

                Map<Long, String> receiverMapTmp = new HashMap<>();

                for (int i = 0; i < getArguments().getLongArray(ARGS_IDS).length; i++) {
                    ReceiverHolder tmpReceiverHolder = new ReceiverHolder();

                    tmpReceiverHolder.id = getArguments().getLongArray(ARGS_IDS)[i];
                    tmpReceiverHolder.name = getArguments().getStringArray(ARGS_NAMES)[i];

                    receiverMapTmp.put(tmpReceiverHolder.id, tmpReceiverHolder.name);

                    recreateReceiversList(tmpReceiverHolder);
                }

                if (listener != null)
                    listener.onUpdateReceivers(receiverMapTmp);
            }
        }

        // Picking is delegated to the host; chosen receivers come back through the
        // SelectionResultCallback registered in onAttach.
        btnAddPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageActivityNewMessageFragment.this.listener != null)
                    MessageActivityNewMessageFragment.this.listener.onAddReceiverPersonItemSelected();
            }
        });

        btnAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageActivityNewMessageFragment.this.listener != null)
                    MessageActivityNewMessageFragment.this.listener.onAddReceiverGroupItemSelected();
            }
        });

        // Tints the add and expand icons with the current theme.
        ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyThemeToDrawable(iconAddGroups.getDrawable());
        themeManager.applyThemeToDrawable(iconAddContacts.getDrawable());
        themeManager.applyThemeToDrawable(((ImageButton) rootView.findViewById(R.id.btn_expand_receivers)).getDrawable());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.new_message));

        return rootView;
    }

    /**
     * Appends one receiver row and does not check for duplicates, so every caller first compares
     * ids against receiverHolderList. The remove button is tagged with the receiver id so its
     * click handler can find the matching holder.
     */
    private void recreateReceiversList(ReceiverHolder receiverHolder) {
        View toAdd = View.inflate(getActivity(), R.layout.list_item_person_receiver, null);
        ((TextView) toAdd.findViewById(R.id.txt_title)).setText(receiverHolder.name);
        toAdd.findViewById(R.id.btn_remove).setTag(receiverHolder.id);

        ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyThemeToDrawable(((ImageButton) toAdd.findViewById(R.id.btn_remove)).getDrawable());

        toAdd.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiverHolder removeHolder = null;
                for (ReceiverHolder storedReceiverHolder : receiverHolderList) {
                    // The tag holds a boxed Long, so equals compares id values, not references.
                    if (storedReceiverHolder.id.equals(v.getTag())) {
                        removeHolder = storedReceiverHolder;
                        break;
                    }
                }

                if (removeHolder != null) {
                    Out.i(getClass().getSimpleName(), "list contains: " + receiverHolderList.size());
                    containerReceivers.removeView(removeHolder.view);

                    receiverHolderList.remove(removeHolder);

                    Out.i(getClass().getSimpleName(), "list now contains: " + receiverHolderList.size());

                    // After a removal the host gets a freshly built map of the remaining receivers
                    // rather than a single removed id.
                    if (listener != null) {
                        Map<Long, String> receiverMapTmp = new HashMap<>();

                        for (ReceiverHolder tmpReceiverHolder : receiverHolderList) {
                            receiverMapTmp.put(tmpReceiverHolder.id, tmpReceiverHolder.name);
                        }

                        listener.onUpdateReceivers(receiverMapTmp);
                    }
                }
            }
        });

        // Stored so the remove handler can take exactly this row out of the container.
        receiverHolder.view = toAdd;

        containerReceivers.addView(toAdd);

        receiverHolderList.add(receiverHolder);
    }

    /**
     * True if the subject or body has any character, whitespace included, or at least one receiver
     * is listed.
     */
    public boolean hasData() {
        return editContent.getText().length() > 0 || editRegard.getText().length() > 0 || receiverHolderList.size() > 0;
    }

    /**
     * Reads receivers stored under indexed keys up to the saved count; a missing count gives 0 and
     * no rows. Missing entries default to id 0 and an empty name. Already shown ids are skipped,
     * the full resulting list is sent to the host, and the subject and body fields are replaced by
     * the saved text.
     */
    public void loadSavedStateFromPreferences() {
        Map<Long, String> receiverMapTmp = new HashMap<>();

        for (int i = 0; i < sharedPreferencesSync.getInt("syncNMSGRsize", 0); i++) {
            ReceiverHolder tmpReceiverHolder = new ReceiverHolder();

            tmpReceiverHolder.id = sharedPreferencesSync.getLong("syncNMSGRIDs" + i, 0);
            tmpReceiverHolder.name = sharedPreferencesSync.getString("syncNMSGRNames" + i, "");

            boolean countNew = true;

            for (ReceiverHolder receiverLocal : receiverHolderList) {
                if (receiverLocal.id.equals(tmpReceiverHolder.id))
                    countNew = false;
            }

            if (countNew)
                recreateReceiversList(tmpReceiverHolder);
        }

        for (ReceiverHolder receiverLocal : receiverHolderList) {
            receiverMapTmp.put(receiverLocal.id, receiverLocal.name);
        }

        if (listener != null)
            listener.onUpdateReceivers(receiverMapTmp);

        editRegard.setText(sharedPreferencesSync.getString("syncNMSGRegard", ""));
        editContent.setText(sharedPreferencesSync.getString("syncNMSGContent", ""));
    }

    /**
     * clear() drops every key in the "col_new_msg" file, not just the draft keys, and commit
     * writes synchronously.
     */
    public void clearSavedState() {
        editPrefsSync.clear().commit();
    }

    /**
     * Writes entries 0..n-1 and then the count n. Stale higher indexes are not removed, but the
     * count bounds reading: after saving 3 receivers and later 2, index 2 stays stored while the
     * loader reads only 0 and 1. The body is always written, even as "", so any save makes
     * onCreateView offer the draft.
     */
    public void saveStateInPreferences() {
        for (int i = 0; i < receiverHolderList.size(); i++) {
            editPrefsSync.putLong("syncNMSGRIDs" + i, receiverHolderList.get(i).id);
            editPrefsSync.putString("syncNMSGRNames" + i, receiverHolderList.get(i).name);
        }

        editPrefsSync.putInt("syncNMSGRsize", receiverHolderList.size());
        editPrefsSync.putString("syncNMSGRegard", editRegard.getText().toString());
        editPrefsSync.putString("syncNMSGContent", editContent.getText().toString());

        editPrefsSync.commit();
    }

    /**
     * Neither lifecycle override writes the draft; both just call the superclass.
     */
    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {


        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the progress dialog before the base error handling, so the user can edit and send
     * again.
     */
    @Override
    protected void onSyncError(String requestUid, Context context, boolean callsRemaining, TaskError error) {
        progressDialog.dismiss();

        super.onSyncError(requestUid, context, callsRemaining, error);
    }

    /**
     * A WsMessageRest result ends the send: the draft is cleared, the host's receiver map is
     * emptied and the host is told sending finished. Results of any other type leave the progress
     * dialog showing.
     */
    @Override
    protected void onSyncResult(String requestUid, Serializable result, boolean resultBundledInInTent) {
        Out.i(this.getClass().getSimpleName(), "SEND UID " + requestUid);

        if (result instanceof WsMessageRest) {
            progressDialog.dismiss();

            clearSavedState();

            listener.onUpdateReceivers(new HashMap<Long, String>());

            listener.onSendFinished();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the menu holding action_send, handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_message_new, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Receivers are checked before the subject, so with neither set only the receiver toast
        // appears; an empty body is allowed. The superclass is called whether or not sending
        // started.
        if (item.getItemId() == R.id.action_send) {
            if (receiverHolderList.size() <= 0) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Keine Empfänger ausgewählt", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (editRegard.getText().length() <= 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Betreff muss angegeben werden", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Out.i(this.getClass().getSimpleName(), "SENDING");

                    sendMessages(buildMessage());
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates one WsMessageReceiver per listed holder, with only the person id set, in list order.
     * The message takes the current time, the body and the subject, with the other constructor
     * fields left null or false.
     */
    private WsMessage buildMessage() {
        List <WsMessageReceiver> wsMessageReceivers = new ArrayList<>();

        for(ReceiverHolder receiverHolder : receiverHolderList) {
            WsMessageReceiver wsMessageReceiver = new WsMessageReceiver();
            wsMessageReceiver.setPersonid(receiverHolder.id);

            wsMessageReceivers.add(wsMessageReceiver);
        }

        WsMessage wsMessage = new WsMessage(null, new Date(), editContent.getText().toString(), editRegard.getText().toString(), null, false, wsMessageReceivers);

        return wsMessage;
    }

    /**
     * The host activity must implement OnItemSelectedListener, otherwise attaching throws
     * ClassCastException. The registered callback adds only ids not already listed and does not
     * call onUpdateReceivers back, since the host supplied the selection.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;

            SelectionResultCallback receiverMapTmp = new SelectionResultCallback() {
                @Override
                public void onSelectionDone(Map<Long, String> hashMap) {
                    for (Map.Entry<Long, String> receiverGlobal : hashMap.entrySet()){
                        boolean countNew = true;

                        for(ReceiverHolder receiverLocal : receiverHolderList){
                            if(receiverLocal.id.equals(receiverGlobal.getKey()))
                                countNew = false;
                        }

                        if(countNew) {
                            ReceiverHolder tmpReceiverHolder = new ReceiverHolder();

                            tmpReceiverHolder.id = receiverGlobal.getKey();
                            tmpReceiverHolder.name = receiverGlobal.getValue();

                            recreateReceiversList(tmpReceiverHolder);
                        }
                    }
                }
            };

            listener.onSetSelectionCallback(receiverMapTmp);

        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
    }


    /**
     * Shows the blocking dialog before starting the sync, so a second send cannot be started while
     * one is running.
     */
    public void sendMessages(WsMessage messages) {
        progressDialog.show();

        sync("sendNew", true, messages);
    }

    /**
     * id is a boxed Long and is compared with equals throughout; view is the row this holder owns
     * in containerReceivers.
     */
    private class ReceiverHolder {
        public Long id;
        public String name;
        public View view;
    }
}
