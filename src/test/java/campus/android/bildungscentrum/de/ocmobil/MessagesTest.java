/*
 * Drives the messaging screens of MessageDetailActivity under Robolectric against the server Host
 * starts, and checks both what the screens show and which requests and server-side state result.
 * setUp resets the process state through Host.start, resets the messages area, records where the
 * server's request log stands, and logs a user in. Most tests then open the activity with a sub
 * key, wait with Host.settle until started services and sync threads are done, and read the
 * fragment in R.id.fragment_container. The later tests also call MessageTask directly with
 * hand-written JSON, or switch the password so that a call fails and is retried later.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsSearchFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityGroupsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityGroupsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityInboxDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityInboxFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityNewMessageFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityOutboxFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.ContactsAddRemoveManager;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.MessageExtraData;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MessageTask;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.stub.MessagesArea;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, contacts and groups. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Server-side messages, contacts, groups and read marks. It is reset before each test, and
     * tests both seed data and check results through it.
     */
    private MessagesArea area;
    /**
     * Size of the server's request log when the test started; requests() reads only the entries
     * from this index on.
     */
    private static int mark;

    /**
     * Order matters: Host.start clears the request log and the login before the mark is taken and
     * before the new login is set.
     */
    @Before
    public void setUp() {
        // Host.start clears kept services, Firebase instances, the database handle, the check-in
        // store and the credentials, and returns the once-started server whose messages area this
        // test uses.
        area = Host.start().area(MessagesArea.class);
        area.reset();
        // Taken after area.reset, so nothing logged before this point appears in any requests()
        // result.
        markRequests();
        // Unlike Host.loginAs, this sets only the name, the password and the accepted terms; it
        // does not set the validated flag or any groups.
        loginAs("anna.student");
    }


    /** Requests from now on are this test's. */
    static void markRequests() {
        // Called from setUp; calling it again mid-test would hide every earlier request of the
        // test from requests().
        mark = Host.server().getState().getRequests().size();
    }

    /** Requests of this test for one path. */
    static List<CampusStubState.Request> requests(String method, String path) {
        // The full log, kept by the server state; only its tail from mark is searched.
        List<CampusStubState.Request> all = Host.server().getState().getRequests();
        List<CampusStubState.Request> result = new ArrayList<>();
        // subList throws IndexOutOfBoundsException if the log now holds fewer entries than mark.
        for (CampusStubState.Request r : all.subList(mark, all.size())) {
            // Callers pass the path without the "/nfcampus" prefix, and the match is exact. For
            // example, requests("GET", "/ws/oc/persons") does not match
            // "/nfcampus/ws/oc/persons/2001", and the query string is read separately through
            // query().
            if (r.method().equals(method) && r.path().equals("/nfcampus" + path)) {
                result.add(r);
            }
        }
        // Entries keep their log order, so get(0) is this test's first matching request.
        return result;
    }

    /**
     * A shorter login than Host.loginAs, used by tests that need a user the server accepts.
     */
    static void loginAs(String user) {
        // isAGB true stands for terms already accepted, as Host.loginAs also records it.
        Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("isAGB", true).commit();
        LoginManager.getInstance().setUsername(user);
        // The password comes from the server state for that user, so every request is accepted
        // until a test changes it.
        LoginManager.getInstance().setPassword(Host.server().getState().getPassword(user));
    }

    /**
     * Builds a new activity on every call, so tests that call it twice work with two separate
     * activity instances.
     */
    private static MessageDetailActivity open(Integer subKey) {
        Intent intent = new Intent(Host.app(), MessageDetailActivity.class);
        // With no extra the start screen with the four tiles is shown. Keys 0 to 3 open inbox,
        // outbox, contacts and groups, as the first test checks.
        if (subKey != null) {
            intent.putExtra("subKey", subKey);
        }
        // setup() drives the activity through create, start and resume, which starts the first
        // load.
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // Waits for the load the launch started (at most 15 seconds), so the first list is filled
        // before the test reads it.
        Host.settle();
        return activity;
    }


    /**
     * Also serves as the wait after each click: settle idles the main looper, which commits
     * pending fragment transactions and delivers sync results before the lookup.
     */
    private static Fragment shown(MessageDetailActivity activity) {
        Host.settle();
        // Null if no fragment is in the container, so the callers' getView() would throw.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Reads the list from the fragment shown after settling, so a call right after a click finds
     * the list of the new screen.
     */
    private static ListView list(MessageDetailActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    private static int row(ListView list, String title) {
        // Index of the first row whose title view holds exactly this text, as the adapter draws
        // it.
        int index = Host.rows(list, R.id.txt_title).indexOf(title);
        // On failure the message lists every title of the list, which shows what was loaded
        // instead.
        assertTrue(title + " in " + Host.rows(list, R.id.txt_title), index >= 0);
        return index;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Long-pressing the row opens the fragment's selection bar with that row selected; position is
     * passed as both position and id.
     */
    private static void actionModeItem(Fragment fragment, ListView list, int position, int itemId) throws Exception {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        // getDeclaredField looks only at the concrete fragment class, so these fields must be
        // declared there, not in a superclass, or NoSuchFieldException is thrown.
        java.lang.reflect.Field callback = fragment.getClass().getDeclaredField("mActionModeCallback");
        callback.setAccessible(true);
        // The mode is read after the long press, since the press is what sets it.
        java.lang.reflect.Field mode = fragment.getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode.Callback) callback.get(fragment)).onActionItemClicked((ActionMode) mode.get(fragment), new RoboMenuItem(itemId));
    }

    /** The selection bar a list screen keeps open, or null. */
    private static ActionMode selectionBar(Fragment fragment) throws ReflectiveOperationException {
        // Read by reflection like in actionModeItem. A non-null value means the bar is still open
        // after an action.
        java.lang.reflect.Field mode = fragment.getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(fragment);
    }

    /** Whether each row of a message list is selected. */
    private static List<Boolean> selection(ListView list) {
        // Reads the selected flag of each adapter item, not of the row views. The cast assumes a
        // message list whose items are MessageEntry.
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            selected.add(((MessageEntry) list.getAdapter().getItem(i)).isSelected());
        }
        return selected;
    }

    // ---------------------------------------------------------------- screens and actions

    @Test
    public void startScreenTilesAndSubKeysOpenTheFourScreens() {
        // Null sub key: the start screen, whose four tiles each switch the shown fragment.
        MessageDetailActivity activity = open(null);
        activity.findViewById(R.id.layout_outbox).performClick();
        assertTrue(shown(activity) instanceof MessageActivityOutboxFragment);
        activity.findViewById(R.id.layout_groups).performClick();
        assertTrue(shown(activity) instanceof MessageActivityGroupsFragment);
        activity.findViewById(R.id.layout_contacts).performClick();
        assertTrue(shown(activity) instanceof MessageActivityContactsFragment);
        activity.findViewById(R.id.layout_inbox).performClick();
        assertTrue(shown(activity) instanceof MessageActivityInboxFragment);

        // Each call opens a new activity; sub keys 0, 1, 2 and 3 map to inbox, outbox, contacts
        // and groups.
        assertTrue(shown(open(0)) instanceof MessageActivityInboxFragment);
        assertTrue(shown(open(1)) instanceof MessageActivityOutboxFragment);
        assertTrue(shown(open(2)) instanceof MessageActivityContactsFragment);
        assertTrue(shown(open(3)) instanceof MessageActivityGroupsFragment);
    }

    @Test
    public void inboxShowsTheServersMessagesNewestFirstAndCountsUnread() {
        // Opening with sub key 0 loads the inbox from the server during settle.
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // The seeded inbox holds two messages, and the newer one, "Termin", comes first.
        assertEquals(List.of("Termin", "Willkommen"), Host.rows(inbox, R.id.txt_title));
        // -1 as default tells a missing key from zero. 1 means one unread message was counted into
        // the badge.
        assertEquals(1, Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).getInt("syncBadgeMessage", -1));
    }

    /**
     * Two steps in one flow: reading marks the message on the server, then answering prefills the
     * form.
     */
    @Test
    public void openingAnUnreadMessageMarksItReadAndAnswerPrefillsTheForm() {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // A plain click on the unread row opens its detail and sends the read mark.
        shadowOf(inbox).performItemClick(row(inbox, "Willkommen"));
        Fragment detail = shown(activity);
        assertTrue(detail instanceof MessageActivityInboxDetailFragment);
        assertEquals("Willkommen", text(detail, R.id.txt_title));
        assertEquals("Ben Dozent", text(detail, R.id.txt_name));
        // Checked on the server's state, not only in the app.
        assertTrue(area.isRead("Willkommen", "anna.student"));
        // The read PUT carries a JSON array of message ids, here the one id of this message, e.g.
        // "[17]" for a message id 17.
        assertEquals("[" + area.messageId("Willkommen") + "]",
                requests("PUT", "/ws/oc/messages/states/read").get(0).body());

        detail.getView().findViewById(R.id.btn_answer).performClick();
        Fragment form = shown(activity);
        assertTrue(form instanceof MessageActivityNewMessageFragment);
        // An answer puts "AW: " before the subject and quotes the sender's text below a "…
        // schrieb:" header.
        assertEquals("AW: Willkommen", text(form, R.id.edit_regard));
        assertTrue(text(form, R.id.edit_content).contains("Ben Dozent schrieb:"));
        // Receivers are keyed by person id; answering adds the sender.
        assertTrue(activity.getReceivers().containsKey(area.personId("ben.dozent")));
    }

    @Test
    public void forwardPrefillsTheFormWithoutReceivers() {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // Opens the detail of the other message, whose forward button is pressed next.
        shadowOf(inbox).performItemClick(row(inbox, "Termin"));
        shown(activity).getView().findViewById(R.id.btn_forward).performClick();
        Fragment form = shown(activity);
        // Forwarding puts "WG: " before the subject and leaves the receivers empty, unlike
        // answering.
        assertEquals("WG: Termin", text(form, R.id.edit_regard));
        assertTrue(activity.getReceivers().isEmpty());
    }

    @Test
    public void deletingFromTheInboxReachesTheServer() throws Exception {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // Deletes through the selection bar, as a long press and a tap on the delete item would.
        actionModeItem(shown(activity), inbox, row(inbox, "Termin"), R.id.action_mark_as_deleted);
        Host.settle();
        // Checked on the server first, then on the reloaded list.
        assertEquals(List.of("Willkommen"), area.inboxTitles("anna.student"));
        assertEquals(List.of("Willkommen"), Host.rows(list(activity, R.id.list_inbox), R.id.txt_title));
        // No pending deletion id is left in col_sync, so the delete was not queued for a later
        // retry.
        assertFalse(Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).contains("syncNewsDeletedID"));
    }

    /**
     * Same as deleting, for the read mark: the server has the mark and nothing is left queued in
     * col_sync.
     */
    @Test
    public void markingReadInSelectionModeReachesTheServer() throws Exception {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        actionModeItem(shown(activity), inbox, row(inbox, "Willkommen"), R.id.action_mark_as_read);
        Host.settle();
        assertTrue(area.isRead("Willkommen", "anna.student"));
        assertFalse(Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).contains("syncNewsReadID"));
    }

    /** Mark all in the inbox selects every message and keeps the selection bar open. */
    @Test
    public void markAllInTheInboxSelectsEveryMessage() throws Exception {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // The long press opens the selection bar with one message selected, and the menu item then
        // selects the rest.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, row(inbox, "Termin"), 0);
        // action_mark_all is clicked through the activity's options menu, not through the action
        // mode callback.
        shadowOf(activity).clickMenuItem(R.id.action_mark_all);
        assertNotNull(selectionBar(shown(activity)));
        // Two trues: both seeded inbox messages are selected.
        assertEquals(List.of(true, true), selection(inbox));
    }

    @Test
    public void outboxShowsTheSentMessages() {
        MessageDetailActivity activity = open(1);
        ListView outbox = list(activity, R.id.list_outbox);
        // The server has one sent message for this user before any click.
        assertEquals(List.of("Frage"), area.outboxTitles("anna.student"));
        // Clicking a sent message opens the detail fragment also used by the inbox.
        shadowOf(outbox).performItemClick(row(outbox, "Frage"));
        // The detail gets its MessageEntry as a serialized argument under ARG_MESSAGE; its text is
        // the sent body.
        assertEquals("Wann ist die Klausur?", ((MessageEntry) shown(activity).getArguments()
                .getSerializable(MessageActivityInboxDetailFragment.ARG_MESSAGE)).getText());
    }

    /** Mark all in the outbox selects every sent message, also one selected before. */
    @Test
    public void markAllInTheOutboxSelectsEveryMessage() throws Exception {
        // A second sent message, so the outbox has one row selected by the long press and one not.
        area.deliver("anna.student", "Nachfrage", "Gibt es Altklausuren?", area.personId("ben.dozent"));
        MessageDetailActivity activity = open(1);
        ListView outbox = list(activity, R.id.list_outbox);
        outbox.getOnItemLongClickListener().onItemLongClick(outbox, null, row(outbox, "Frage"), 0);
        shadowOf(activity).clickMenuItem(R.id.action_mark_all);
        assertNotNull(selectionBar(shown(activity)));
        // The row selected before stays selected, so mark all does not toggle it off.
        assertEquals(List.of(true, true), selection(outbox));
    }

    /**
     * The whole send path, from the inbox FAB to the receiver's inbox on the server.
     */
    @Test
    public void newMessageToAPickedContactArrivesInTheReceiversInbox() {
        MessageDetailActivity activity = open(0);
        // Called only to wait until the inbox is shown before its FAB is pressed.
        list(activity, R.id.list_inbox);
        shown(activity).getView().findViewById(R.id.btn_fab).performClick();
        Fragment form = shown(activity);
        // The add-contacts field leaves the form for the contacts list in picking mode.
        form.getView().findViewById(R.id.layout_add_contacts).performClick();
        ListView contacts = list(activity, R.id.list_contacts);
        // Clicking a contact in this mode picks it instead of opening its detail.
        shadowOf(contacts).performItemClick(row(contacts, "Dozent, Ben"));
        // The contacts FAB returns to the form with the picked receiver.
        shown(activity).getView().findViewById(R.id.btn_fab).performClick();
        form = shown(activity);
        assertTrue(form instanceof MessageActivityNewMessageFragment);
        ((EditText) form.getView().findViewById(R.id.edit_regard)).setText("Abgabe");
        ((EditText) form.getView().findViewById(R.id.edit_content)).setText("Anbei meine Abgabe.");
        // Sending starts a service, which settle then runs through Host.runStartedServices.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        Host.settle();

        assertTrue(area.inboxTitles("ben.dozent").contains("Abgabe"));
        // The activity clears its receivers after a successful send.
        assertTrue(activity.getReceivers().isEmpty());
        activity.findViewById(R.id.layout_outbox).performClick();
        // The sent message then also shows in the reloaded outbox.
        assertTrue(Host.rows(list(activity, R.id.list_outbox), R.id.txt_title).contains("Abgabe"));
    }

    @Test
    public void sendingWithoutReceiverOrSubjectIsRefused() {
        MessageDetailActivity activity = open(0);
        list(activity, R.id.list_inbox);
        // The inbox FAB callback, called directly instead of clicking the button.
        activity.onInboxFABSelected();
        Fragment form = shown(activity);
        ((EditText) form.getView().findViewById(R.id.edit_regard)).setText("Ohne Empfänger");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // First refusal: a subject but no receivers.
        assertEquals("Keine Empfänger ausgewählt", ShadowToast.getTextOfLatestToast());

        // Sets one receiver through the picker's done callback, with a map of person id to display
        // name.
        activity.onContactsListDoneSelected(java.util.Map.of(area.personId("ben.dozent"), "Ben Dozent"));
        form = shown(activity);
        ((EditText) form.getView().findViewById(R.id.edit_regard)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        Host.settle();
        assertEquals("Betreff muss angegeben werden", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent anything to the server.
        assertTrue(requests("POST", "/ws/oc/messages").isEmpty());
    }

    @Test
    public void leavingAStartedMessageOffersItAgainAsDraft() {
        MessageDetailActivity activity = open(0);
        list(activity, R.id.list_inbox);
        activity.onInboxFABSelected();
        Fragment form = shown(activity);
        ((EditText) form.getView().findViewById(R.id.edit_regard)).setText("Entwurf");
        ((EditText) form.getView().findViewById(R.id.edit_content)).setText("Noch nicht fertig");
        // Leaving a form with a subject and text stores it as a draft.
        activity.onBackPressed();
        Host.settle();

        activity.onInboxFABSelected();
        form = shown(activity);
        // Opening a new form offers the draft in an alert dialog; the positive button loads it.
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Read from the form reference taken before the dialog, so loading the draft fills the
        // same fragment.
        assertEquals("Entwurf", text(form, R.id.edit_regard));
        assertEquals("Noch nicht fertig", text(form, R.id.edit_content));
    }

    /** Loading a draft into a form that already lists the draft's receiver shows and sends that receiver once. */
    @Test
    public void loadingADraftDoesNotListItsReceiverTwice() {
        MessageDetailActivity activity = open(0);
        list(activity, R.id.list_inbox);
        activity.onInboxFABSelected();
        shown(activity);
        // Picks the receiver first, so the draft is saved with it.
        activity.onContactsListDoneSelected(java.util.Map.of(area.personId("ben.dozent"), "Ben Dozent"));
        ((EditText) shown(activity).getView().findViewById(R.id.edit_regard)).setText("Entwurf");
        activity.onBackPressed();
        Host.settle();

        // Opening a new message from a contact already lists that person as receiver before the
        // draft, which has the same receiver, is loaded.
        activity.onContactsNewMessageSelected(area.personId("ben.dozent"), "Ben Dozent");
        Fragment form = shown(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // One child view in the receivers area: the two entries for the same person id merge into
        // one.
        assertEquals(1, ((android.view.ViewGroup) form.getView().findViewById(R.id.container_receivers)).getChildCount());
        shadowOf(activity).clickMenuItem(R.id.action_send);
        Host.settle();
        // The POST body's receivers array also holds one entry.
        assertEquals(1, com.google.gson.JsonParser.parseString(requests("POST", "/ws/oc/messages").get(0).body())
                .getAsJsonObject().getAsJsonArray("receivers").size());
    }

    @Test
    public void contactsListOpensTheContactDetailWithBadges() {
        MessageDetailActivity activity = open(2);
        ListView contacts = list(activity, R.id.list_contacts);
        // Outside picking mode a click on a contact opens the person's detail.
        shadowOf(contacts).performItemClick(row(contacts, "Dozent, Ben"));
        Fragment detail = shown(activity);
        assertTrue(detail instanceof MessageActivityContactsDetailFragment);
        assertTrue(text(detail, R.id.txt_name).contains("Ben Dozent"));
        Host.settle();
        // The detail loads the person record once and the badge image once, and draws one badge
        // view.
        assertEquals(1, requests("GET", "/ws/oc/persons/2001").size());
        assertEquals(1, requests("GET", "/images/badges/android/gold.png").size());
        assertEquals(1, ((android.view.ViewGroup) detail.getView().findViewById(R.id.layout_badges)).getChildCount());
    }

    @Test
    public void removingAContactReachesTheServer() throws Exception {
        area.contactIds("anna.student");
        MessageDetailActivity activity = open(2);
        ListView contacts = list(activity, R.id.list_contacts);
        actionModeItem(shown(activity), contacts, row(contacts, "Dozent, Ben"), R.id.action_mark_as_deleted);
        Host.settle();
        // The server's contact set is empty after the removal.
        assertTrue(area.contactIds("anna.student").isEmpty());
    }

    /** A removed contact leaves the contacts list. */
    @Test
    public void removedContactLeavesTheContactsList() throws Exception {
        MessageDetailActivity activity = open(2);
        ListView contacts = list(activity, R.id.list_contacts);
        // Removal through the selection bar, as for messages.
        actionModeItem(shown(activity), contacts, row(contacts, "Dozent, Ben"), R.id.action_mark_as_deleted);
        Host.settle();
        // An empty list after reload: the removed person was the only contact.
        assertEquals(List.of(), Host.rows(list(activity, R.id.list_contacts), R.id.txt_title));
    }

    @Test
    public void foundPersonCanBeAddedToTheContacts() {
        MessageDetailActivity activity = open(2);
        list(activity, R.id.list_contacts);
        shown(activity).getView().findViewById(R.id.btn_fab).performClick();
        Fragment search = shown(activity);
        assertTrue(search instanceof MessageActivityContactsSearchFragment);
        ((EditText) search.getView().findViewById(R.id.edit_search)).setText("M");
        shown(activity);
        ListView found = search.getView().findViewById(R.id.list_contacts_search);
        // Two results for "M", sorted by last name.
        assertEquals(List.of("Müller, Clara", "Mustermann, Max"), Host.rows(found, R.id.txt_title));
        shadowOf(found).performItemClick(row(found, "Mustermann, Max"));
        Fragment detail = shown(activity);
        // action_add on the person detail sends the add.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Host.settle();
        // 3002 is the server's id for the person added here.
        assertTrue(area.contactIds("anna.student").contains(3002L));
    }

    @Test
    public void groupDetailListsMembersAndWritesToThem() {
        MessageDetailActivity activity = open(3);
        ListView groups = list(activity, R.id.list_groups);
        // The user has one group, so position 0 is that group.
        assertEquals(List.of("Gruppe A"), Host.rows(groups, R.id.txt_title));
        shadowOf(groups).performItemClick(0);
        Fragment detail = shown(activity);
        assertTrue(detail instanceof MessageActivityGroupsDetailFragment);
        ListView members = detail.getView().findViewById(R.id.list_group_participants);
        assertTrue(Host.rows(members, R.id.txt_title).contains("Müller, Clara"));
        detail.getView().findViewById(R.id.btn_fab).performClick();
        assertTrue(shown(activity) instanceof MessageActivityNewMessageFragment);
        // The group FAB puts the members into the form's receivers.
        assertTrue(activity.getReceivers().containsKey(3001L));
        // The logged-in user is left out of the receivers although they are a member.
        assertFalse(activity.getReceivers().containsKey(area.personId("anna.student")));
    }

    @Test
    public void groupMembersCanBePickedAsReceivers() {
        MessageDetailActivity activity = open(0);
        list(activity, R.id.list_inbox);
        activity.onInboxFABSelected();
        // The add-groups field opens the group list in picking mode, and its FAB returns to the
        // form.
        shown(activity).getView().findViewById(R.id.layout_add_groups).performClick();
        shadowOf(list(activity, R.id.list_groups)).performItemClick(0);
        shown(activity).getView().findViewById(R.id.btn_fab).performClick();
        assertTrue(shown(activity) instanceof MessageActivityNewMessageFragment);
        // Picking a group adds its members as receivers, without the user's own id.
        assertTrue(activity.getReceivers().containsKey(3002L));
        assertFalse(activity.getReceivers().containsKey(area.personId("anna.student")));
    }

    // ---------------------------------------------------------------- rules and error paths

    private static List<MessageEntry> local(boolean inbox) {
        // Reads what storeLocalMessages wrote to the database. The boolean picks inbox or outbox;
        // the other arguments of MessageExtraData are left null or false.
        SyncResult result = new MessageTask().loadLocalMessages(Host.app(), new MessageExtraData(null, null, null, null, inbox, false));
        // Unchecked cast: result is expected to hold a list of MessageEntry.
        return (List<MessageEntry>) result.result;
    }

    private static SyncResult inboxAnswer(String json) {
        // Parses the JSON with the app's own Gson setup into WsMessageRest and wraps it like a
        // server answer for storeLocalMessages.
        return new SyncResult(CustomGsonBuilder.create().fromJson(json, WsMessageRest.class), null, true);
    }

    @Test
    public void systemMessageWithoutSenderIsStoredAndListed() {
        // A system message without a senderid, addressed to the user 1001, with an empty persons
        // list.
        SyncResult stored = new MessageTask().storeLocalMessages(Host.app(), inboxAnswer("{\"personid\":1001,\"inbox\":true,"
                + "\"deletedIds\":[],\"persons\":[],\"messages\":[{\"objectid\":9001,\"created\":\"2026-01-01T10:00:00.000+0100\","
                + "\"title\":\"Wartung\",\"text\":\"Heute Nacht\",\"systemMessage\":true,"
                + "\"receivers\":[{\"objectid\":9002,\"personid\":1001,\"read\":false}]}]}"));
        // A null error means storing succeeded.
        assertEquals(null, stored.error);
        List<MessageEntry> inbox = local(true);
        assertEquals("Wartung", inbox.get(0).getTitle());
        // The missing sender does not show up as a null entry in the persons list.
        assertFalse(inbox.get(0).getPersons().contains(null));
    }

    @Test
    public void messageWhosePersonsAreMissingListsNoEmptyPerson() {
        // The sender 7002 is missing from persons, and person 7001 is sent with no detail level.
        new MessageTask().storeLocalMessages(Host.app(), inboxAnswer("{\"personid\":1001,\"inbox\":true,\"deletedIds\":[],"
                + "\"persons\":[{\"objectid\":7001,\"firstname\":\"Ohne\",\"lastname\":\"Stufe\",\"fullname\":\"Ohne Stufe\"}],"
                + "\"messages\":[{\"objectid\":9011,\"created\":\"2026-01-01T10:00:00.000+0100\",\"title\":\"Hallo\",\"text\":\"x\","
                + "\"senderid\":7002,\"receivers\":[{\"objectid\":9012,\"personid\":1001,\"read\":false},"
                + "{\"objectid\":9013,\"personid\":7001,\"read\":false}]}]}"));
        List<WsPerson> persons = local(true).get(0).getPersons();
        assertFalse(persons.contains(null));
        // the person stored without detail level is still read
        assertEquals(List.of("Ohne Stufe"), persons.stream().map(WsPerson::getFullname).toList());
    }

    @Test
    public void selfAddressedMessageStaysInTheInboxAfterTheOutboxSync() {
        // A sent message addressed to the sender and one other person, so it is in both the
        // sender's inbox and outbox.
        area.deliver("anna.student", "Notiz an mich", "Nicht vergessen", area.personId("anna.student"), area.personId("ben.dozent"));
        MessageDetailActivity activity = open(0);
        assertTrue(Host.rows(list(activity, R.id.list_inbox), R.id.txt_title).contains("Notiz an mich"));
        activity.findViewById(R.id.layout_outbox).performClick();
        list(activity, R.id.list_outbox);
        // Exactly one outbox load ran after the inbox was shown.
        assertEquals(1, requests("GET", "/ws/oc/messages/outbox").size());
        List<String> inbox = new ArrayList<>();
        local(true).forEach(m -> inbox.add(m.getTitle()));
        // The outbox sync did not remove the message from the locally stored inbox; on failure the
        // stored titles are printed.
        assertTrue(inbox.toString(), inbox.contains("Notiz an mich"));
    }

    @Test
    public void searchTextWithSpacesFindsThePerson() {
        MessageDetailActivity activity = open(2);
        list(activity, R.id.list_contacts);
        activity.onContactsFABSelected();
        Fragment search = shown(activity);
        ((EditText) search.getView().findViewById(R.id.edit_search)).setText("de la");
        shown(activity);
        // The spaced last name is found as one term.
        assertEquals(List.of("de la Cruz, Rosa"), Host.rows(search.getView().findViewById(R.id.list_contacts_search), R.id.txt_title));
        // Reads the last persons search: its lastname parameter keeps the spaces and ends with an
        // appended "*".
        assertEquals("de la*", requests("GET", "/ws/oc/persons").get(requests("GET", "/ws/oc/persons").size() - 1).query().get("lastname"));
    }

    @Test
    public void failedInboxLoadDoesNotBlockTheNextLoad() {
        // A password the server refuses, so the first inbox load fails.
        LoginManager.getInstance().setPassword("falsch");
        MessageDetailActivity activity = open(0);
        list(activity, R.id.list_inbox);
        // Switches to the password the later loads need before the next screen change.
        LoginManager.getInstance().setPassword("geheim1");
        activity.findViewById(R.id.layout_outbox).performClick();
        list(activity, R.id.list_outbox);
        activity.findViewById(R.id.layout_inbox).performClick();
        assertEquals(List.of("Termin", "Willkommen"), Host.rows(list(activity, R.id.list_inbox), R.id.txt_title));
        // Two inbox GETs: the failed one and the one after the switch, so the failure left no lock
        // that stopped the reload.
        assertEquals(2, requests("GET", "/ws/oc/messages/inbox").size());
    }

    @Test
    public void pullToRefreshLoadsANewMessageDespiteTheSyncPause() throws Exception {
        MessageDetailActivity activity = open(0);
        list(activity, R.id.list_inbox);
        // Delivered after the first load, so only a refresh can bring it.
        area.deliver("ben.dozent", "Nachtrag", "Noch etwas", area.personId("anna.student"));
        // Runs the refresh listener as a pull-down gesture would.
        Host.pullToRefresh(shown(activity));
        // The new message comes first, and the badge counts two unread.
        assertEquals(List.of("Nachtrag", "Termin", "Willkommen"), Host.rows(list(activity, R.id.list_inbox), R.id.txt_title));
        assertEquals(2, Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).getInt("syncBadgeMessage", -1));
    }

    @Test
    public void readIdsThatCouldNotBeSentAreSentWithTheNextLoad() {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // Wrong password before the click, so the read PUT fails.
        LoginManager.getInstance().setPassword("falsch");
        shadowOf(inbox).performItemClick(row(inbox, "Willkommen"));
        Host.settle();
        // The server still has the message unread, and its id waits in col_sync under
        // syncNewsReadID.
        assertFalse(area.isRead("Willkommen", "anna.student"));
        assertTrue(Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).contains("syncNewsReadID"));

        LoginManager.getInstance().setPassword("geheim1");
        // A new inbox load with the accepted password also sends the waiting read ids, then
        // removes the key.
        open(0);
        assertTrue(area.isRead("Willkommen", "anna.student"));
        assertFalse(Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).contains("syncNewsReadID"));
    }

    /** Searches "M" from the contacts and opens the found person's detail. */
    private static void openFound(MessageDetailActivity activity, String name) {
        // Uses the contacts FAB callback to reach the search screen from the shown contacts list.
        activity.onContactsFABSelected();
        Fragment search = shown(activity);
        ((EditText) search.getView().findViewById(R.id.edit_search)).setText("M");
        shown(activity);
        ListView found = search.getView().findViewById(R.id.list_contacts_search);
        shadowOf(found).performItemClick(row(found, name));
        // Waits until the person's detail is shown, so the caller's action_add reaches it.
        shown(activity);
    }

    @Test
    public void contactsAddedOneAfterTheOtherAreEachSentOnce() {
        MessageDetailActivity activity = open(2);
        list(activity, R.id.list_contacts);
        // Two adds, each settled before the next starts.
        for (String name : List.of("Mustermann, Max", "Müller, Clara")) {
            openFound(activity, name);
            shadowOf(activity).clickMenuItem(R.id.action_add);
            Host.settle();
        }
        // Two POSTs, each with only the id added at that time and an empty remove list, so the
        // first id is not sent again.
        assertEquals(List.of("{\"contactsToAdd\":[3002],\"contactsToRemove\":[]}", "{\"contactsToAdd\":[3001],\"contactsToRemove\":[]}"),
                requests("POST", "/ws/oc/contacts").stream().map(CampusStubState.Request::body).toList());
        // A new manager reads the stored state: nothing is left pending.
        assertFalse(new ContactsAddRemoveManager(activity).isDirty());
        // The seeded contact 2001 plus both added ids.
        assertEquals(Set.of(2001L, 3001L, 3002L), area.contactIds("anna.student"));
    }

    @Test
    public void removingAContactWhoseAddIsPendingCancelsTheAdd() throws Exception {
        MessageDetailActivity activity = open(2);
        list(activity, R.id.list_contacts);
        openFound(activity, "Mustermann, Max");
        // The add is made with a refused password, so it stays pending in the app.
        LoginManager.getInstance().setPassword("falsch");
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Host.settle();
        // The contacts list then shows the pending person, who is removed next with the password
        // switched.
        activity.findViewById(R.id.layout_contacts).performClick();
        ListView contacts = list(activity, R.id.list_contacts);
        LoginManager.getInstance().setPassword("geheim1");
        actionModeItem(shown(activity), contacts, row(contacts, "Mustermann, Max"), R.id.action_mark_as_deleted);
        Host.settle();
        // Only the seeded contact is left on the server, and nothing is pending: the remove
        // cancelled the add.
        assertEquals(Set.of(2001L), area.contactIds("anna.student"));
        assertFalse(new ContactsAddRemoveManager(activity).isDirty());
    }

    @Test
    public void aReadMarkTheServerRefusedIsSentWithTheNextMark() throws Exception {
        MessageDetailActivity activity = open(0);
        ListView inbox = list(activity, R.id.list_inbox);
        // The server refuses the next read PUT.
        area.refuseNextRead();
        actionModeItem(shown(activity), inbox, row(inbox, "Willkommen"), R.id.action_mark_as_read);
        Host.settle();
        // The second mark also sends the refused id.
        actionModeItem(shown(activity), inbox, row(inbox, "Termin"), R.id.action_mark_as_read);
        Host.settle();
        // Two PUTs: the refused one and the next one, which carried both ids.
        assertEquals(2, requests("PUT", "/ws/oc/messages/states/read").size());
        assertTrue(area.isRead("Willkommen", "anna.student"));
        assertFalse(Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE).contains("syncNewsReadID"));
    }
}
