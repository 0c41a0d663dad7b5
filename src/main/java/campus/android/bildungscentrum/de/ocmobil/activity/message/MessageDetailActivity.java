/*
 * Runs the messaging screens with two fragment managers. The framework manager holds the overview
 * in master_container, and the support manager holds the content in fragment_container, so
 * clearing the support back stack never removes the overview. Top-level screens go through
 * changeTopLevelFragment without a back stack entry; details, the form and the selection lists go
 * through pushFragment onto the back stack. isDetailShowing and receivers are saved and restored,
 * and showPanes must run after every change of isDetailShowing. receivers is shared by the
 * new-message form and the selection lists: answers, contacts and groups fill it before opening
 * the form, and the selection lists merge into it and pop back to the form.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.message;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsSearchFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityGroupsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityGroupsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityInboxDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityInboxFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityNewMessageFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityOutboxFragment;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroup;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages: the overview (MessageActivityFragment, a framework fragment in the master container)
 * and the inbox, outbox, contacts and groups screens with their details and the new-message form
 * in the fragment container. Extra "subKey" (0 inbox, 1 outbox, 2 contacts, 3 groups) opens a
 * screen directly; with "detailData" (PersonEntry) that contact's detail is shown on top, with
 * MessageActivityGroupsDetailFragment.ARG_GROUP_ID (a group or a course id) that group's detail. On
 * single pane the overview and the content take turns; on dual pane both are shown.
 */
public class MessageDetailActivity extends BaseActivity implements MessageActivityFragment.OnItemSelectedListener,
        MessageActivityInboxFragment.OnItemSelectedListener,
        MessageActivityOutboxFragment.OnItemSelectedListener,
        MessageActivityInboxDetailFragment.OnItemSelectedListener,
        MessageActivityNewMessageFragment.OnItemSelectedListener,
        MessageActivityContactsFragment.OnItemSelectedListener,
        MessageActivityContactsDetailFragment.OnItemSelectedListener,
        MessageActivityContactsSearchFragment.OnItemSelectedListener,
        MessageActivityGroupsFragment.OnItemSelectedListener,
        MessageActivityGroupsDetailFragment.OnItemSelectedListener {

    /**
     * Callers put an int under this key; EventsDetailActivity, for example, passes
     * DETAILVIEW_KEY_CONTACTS.
     */
    public static final String DETAILVIEW_KEY = "subKey";
    public static final String DETAIL_DATA_KEY = "detailData";
    /**
     * Also used as the key for isDetailShowing in the saved state.
     */
    public static final String DETAIL_IS_DETAIL_KEY = "isdetail";

    /**
     * Same order as the entries of MessageActivityFragment.
     */
    public static final int DETAILVIEW_KEY_INBOX = 0;
    /**
     * These values are also the positions passed to onMasterItemSelected; any value outside 1 to 3
     * falls to the inbox through the default branch.
     */
    public static final int DETAILVIEW_KEY_OUTBOX = 1;
    public static final int DETAILVIEW_KEY_CONTACTS = 2;
    public static final int DETAILVIEW_KEY_GROUPS = 3;

    /**
     * selectionDone pops back to this entry, so the form and the screens above it depend on this
     * name.
     */
    private static final String BACKSTACK_NEW_MESSAGE = "newMessage";

    private NavigationDrawer drawer;
    private boolean dual_pane;
    /**
     * Becomes true once a content screen is chosen. On single pane it decides which container is
     * visible, and it survives recreation through the saved state.
     */
    private boolean isDetailShowing;

    /**
     * Receivers of the message being written; kept here while the form is left to pick receivers.
     */
    private HashMap<Long, String> receivers = new HashMap<>();
    /**
     * Registered by the form through onSetSelectionCallback and not saved, so after recreation it
     * stays null until the form registers again; selectionDone checks for null.
     */
    private MessageActivityNewMessageFragment.SelectionResultCallback selectionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dual_pane = getResources().getBoolean(R.bool.dual_pane);
        // Restored before showPanes runs later in onCreate, so the panes come back as they were.
        if (savedInstanceState != null) {
            isDetailShowing = savedInstanceState.getBoolean(DETAIL_IS_DETAIL_KEY, false);
            // The cast matches the HashMap stored under "receivers" in onSaveInstanceState.
            receivers = (HashMap<Long, String>) savedInstanceState.getSerializable("receivers");
        }
        setContentView(R.layout.activity_message_detail);

        drawer = new NavigationDrawer(this);
        drawer.setSelectedItem(NavigationDrawer.Screen.MESSAGES.getSelection());

        if (savedInstanceState == null) {
            // This goes through the framework FragmentManager, not the support one, so
            // clearBackStack and the support transactions never touch the overview.
            getFragmentManager().beginTransaction().add(R.id.master_container, new MessageActivityFragment()).commit();

            Bundle extras = getIntent().getExtras();
            // changeTopLevelFragment sets isDetailShowing, so on single pane the showPanes call
            // below shows the content instead of the overview.
            if (extras != null && extras.containsKey(DETAILVIEW_KEY)) {
                changeTopLevelFragment(extras.getInt(DETAILVIEW_KEY));
                // Example: EventsDetailActivity sends subKey 2 with a PersonEntry, which opens the
                // contacts list with that person's detail pushed above it, so Back returns to
                // contacts.
                PersonEntry person = (PersonEntry) extras.getSerializable(DETAIL_DATA_KEY);
                if (person != null) {
                    onContactsItemSelected(person);
                }
                if (extras.containsKey(MessageActivityGroupsDetailFragment.ARG_GROUP_ID)) {
                    // The whole extras bundle becomes the arguments, so the group detail reads
                    // ARG_GROUP_ID from it directly.
                    pushFragment(new MessageActivityGroupsDetailFragment(), extras, "groupDetail");
                }
            } else if (dual_pane) {
                // On dual pane with no extras the inbox fills the content pane; on single pane
                // only the overview is shown.
                changeTopLevelFragment(DETAILVIEW_KEY_INBOX);
            }
        }
        // Runs on every creation, restored or not, to reapply the container visibility.
        showPanes();

        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToListView(drawer.getDrawerList());
        manager.applyThemeToActionBar(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so that both values go into the saved state together with the
        // fragments.
        outState.putBoolean(DETAIL_IS_DETAIL_KEY, isDetailShowing);
        outState.putSerializable("receivers", receivers);
        super.onSaveInstanceState(outState);
    }

    /**
     * Dual pane shows overview and content side by side; single pane shows the overview until a
     * screen is chosen.
     */
    private void showPanes() {
        // Dual pane shows both containers. On single pane, false shows only the overview and true
        // shows only the content.
        boolean showMaster = dual_pane || !isDetailShowing;
        findViewById(R.id.master_container).setVisibility(showMaster ? View.VISIBLE : View.GONE);
        findViewById(R.id.fragment_container).setVisibility(dual_pane || isDetailShowing ? View.VISIBLE : View.GONE);
        if (!dual_pane && showMaster) {
            // On single pane the overview's title is set again whenever it is visible.
            setTitle(getString(R.string.title_messages));
        }
    }

    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, and the Immediate
        // call finishes the pops before the replace that follows.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void changeTopLevelFragment(int index) {
        // Callers must call showPanes afterwards; onMasterItemSelected does so, and onCreate does
        // at its end.
        isDetailShowing = true;
        clearBackStack();

        Fragment content;
        switch (index) {
            case DETAILVIEW_KEY_OUTBOX:
                content = new MessageActivityOutboxFragment();
                break;
            case DETAILVIEW_KEY_CONTACTS:
                content = new MessageActivityContactsFragment();
                break;
            case DETAILVIEW_KEY_GROUPS:
                content = new MessageActivityGroupsFragment();
                break;
            default:
                content = new MessageActivityInboxFragment();
                break;
        }
        // Not added to the back stack: the top-level screen is the base, and on single pane Back
        // from it goes to the overview branch of onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, content).commit();
    }

    private void pushFragment(Fragment fragment, Bundle arguments, String name) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    /**
     * New messages pass null for both; answers and forwards pass the original title and content.
     */
    private void openNewMessage(String regard, String content) {
        Bundle bundle = new Bundle();
        bundle.putString(MessageActivityNewMessageFragment.ARGS_REGARD, regard);
        bundle.putString(MessageActivityNewMessageFragment.ARGS_CONTENT, content);
        pushFragment(new MessageActivityNewMessageFragment(), bundle, BACKSTACK_NEW_MESSAGE);
    }

    private void openContactDetail(PersonEntry person) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MessageActivityContactsDetailFragment.ARG_PERSON, person);
        pushFragment(new MessageActivityContactsDetailFragment(), bundle, "contactDetail");
    }

    /**
     * Receivers picked in contacts or groups go to the message form, which is shown again.
     */
    private void selectionDone(Map<Long, String> selected) {
        // Merges rather than replaces, so existing receivers stay and a repeated id takes the
        // newly picked name.
        receivers.putAll(selected);
        if (selectionCallback != null) {
            // The form's callback receives only the new selection, not the whole map.
            selectionCallback.onSelectionDone(selected);
        }
        // With flag 0, the pop stops at the newMessage entry and keeps it, so the form is on top
        // again; for example, newMessage then selectContacts becomes newMessage.
        getSupportFragmentManager().popBackStack(BACKSTACK_NEW_MESSAGE, 0);
    }

    private void openMessage(MessageEntry entry, boolean isOutbox) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MessageActivityInboxDetailFragment.ARG_MESSAGE, entry);
        bundle.putBoolean(MessageActivityInboxDetailFragment.ARG_IS_OUTBOX, isOutbox);
        pushFragment(new MessageActivityInboxDetailFragment(), bundle, "messageDetail");
    }

    @Override
    public void onMasterItemSelected(int position) {
        changeTopLevelFragment(position);
        showPanes();
    }

    @Override
    public void onInboxItemSelected(MessageEntry entry) {
        openMessage(entry, false);
    }

    @Override
    public void onInboxFABSelected() {
        // A new message from the inbox or outbox starts with no receivers.
        receivers.clear();
        openNewMessage(null, null);
    }

    @Override
    public void onOutboxItemSelected(MessageEntry entry) {
        openMessage(entry, true);
    }

    @Override
    public void onOutboxFABSelected() {
        receivers.clear();
        openNewMessage(null, null);
    }

    @Override
    public void onAnswerSelected(Map<Long, String> receiver, String title, String content) {
        // An answer replaces any earlier receivers with those handed over by the detail.
        receivers.clear();
        receivers.putAll(receiver);
        openNewMessage(title, content);
    }

    @Override
    public void onForwardSelected(Map<Long, String> receiver, String title, String content) {
        // A forwarded message gets its receivers from the user.
        receivers.clear();
        openNewMessage(title, content);
    }

    @Override
    public void onAddReceiverPersonItemSelected() {
        Bundle bundle = new Bundle();
        // In selection mode the contacts list reports its picks through onContactsListDoneSelected
        // instead of opening details.
        bundle.putBoolean(MessageActivityContactsFragment.ARGS_IS_SELECTION_MODE, true);
        pushFragment(new MessageActivityContactsFragment(), bundle, "selectContacts");
    }

    @Override
    public void onAddReceiverGroupItemSelected() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MessageActivityGroupsFragment.ARGS_IS_SELECTION_MODE, true);
        pushFragment(new MessageActivityGroupsFragment(), bundle, "selectGroups");
    }

    @Override
    public void onUpdateReceivers(Map<Long, String> receiverMap) {
        // The form reports its complete current set, so the map is replaced, not merged.
        receivers.clear();
        receivers.putAll(receiverMap);
    }

    @Override
    public Map<Long, String> getReceivers() {
        // Returns the live map, so changes made by the caller show up here and go into the saved
        // state.
        return receivers;
    }

    @Override
    public void onSetSelectionCallback(MessageActivityNewMessageFragment.SelectionResultCallback receiverMapTmp) {
        selectionCallback = receiverMapTmp;
    }

    @Override
    public void onSendFinished() {
        // Pops the form after sending and shows the screen that opened it again.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onContactsItemSelected(PersonEntry person) {
        openContactDetail(person);
    }

    @Override
    public void onContactsFABSelected() {
        pushFragment(new MessageActivityContactsSearchFragment(), new Bundle(), "contactSearch");
    }

    @Override
    public void onContactsListDoneSelected(Map<Long, String> selectedPersons) {
        selectionDone(selectedPersons);
    }

    @Override
    public void onContactsNewMessageSelected(Long personId, String fullname) {
        receivers.clear();
        // Writing to a single contact leaves exactly one receiver.
        receivers.put(personId, fullname);
        openNewMessage(null, null);
    }

    @Override
    public void onContactsSearchItemSelected(WsPerson person) {
        openContactDetail(new PersonEntry(person));
    }

    @Override
    public void onGroupItemSelected(WsGroup group, boolean isSelectionMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MessageActivityGroupsDetailFragment.ARG_GROUP, group);
        // The selection flag is passed through, so a group opened from the selection list stays in
        // selection mode.
        bundle.putBoolean(MessageActivityGroupsDetailFragment.ARGS_IS_SELECTION_MODE, isSelectionMode);
        pushFragment(new MessageActivityGroupsDetailFragment(), bundle, "groupDetail");
    }

    @Override
    public void onGroupPersonClicked(PersonEntry person) {
        openContactDetail(person);
    }

    @Override
    public void onGroupNewMessageSelected(Map<Long, String> chosen) {
        receivers.clear();
        receivers.putAll(chosen);
        // The chosen group members become the only receivers.
        openNewMessage(null, null);
    }

    @Override
    public void onGroupListDoneSelected(Map<Long, String> recipients) {
        selectionDone(recipients);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles from the overview and the content fragments are shown through the drawer.
        drawer.setTitle(title.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after creation and restore have completed.
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen shows no options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is checked first, action_settings is consumed with no action, and the rest
        // goes to the superclass.
        return drawer.onOptionsItemSelected(item) || item.getItemId() == R.id.action_settings
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isOpen()) {
            // Back is handled in this order: close the drawer, pop a pushed screen, switch from
            // content to overview on single pane, and otherwise leave.
            drawer.closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Leaving a started message keeps it as a draft, offered again on the next new message.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // A draft is stored only when the form holds data; an empty form is discarded without
            // saving.
            if (current instanceof MessageActivityNewMessageFragment && ((MessageActivityNewMessageFragment) current).hasData()) {
                ((MessageActivityNewMessageFragment) current).saveStateInPreferences();
            }
            // The superclass pops the top back stack entry.
            super.onBackPressed();
        } else if (!dual_pane && isDetailShowing) {
            // The content fragment stays in its now hidden container; choosing an overview entry
            // replaces it.
            isDetailShowing = false;
            showPanes();
        } else {
            // On dual pane, or when the overview is already showing, Back leaves the activity.
            super.onBackPressed();
        }
    }
}
