/*
 * Shows one person's details: a header with photo, salutation and name, a badge row, and a
 * sectioned list of communication entries, teaching competences, publications, research focuses
 * and research projects. The person arrives as a serialized argument and is drawn at once. It is
 * redrawn whenever the sync task delivers a WsPerson to onSyncResult after onResume requests
 * details. Tapping a communication row dials, mails, opens a link, starts a campus message through
 * the host's listener, or copies the value. From the options menu, adding saves the person
 * locally; a true BooleanWrapper result then records the id with ContactsAddRemoveManager and
 * posts the pending changes, which are cleared once an ApiResponse arrives without error.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BadgeDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.PersonDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.BadgeHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.ContactsAddRemoveManager;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGender;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPublication;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsResearchFocus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsResearchProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.util.ByteArrayBitmapConverter;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ContactsTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Detail view for a single person, driven by a ContactsTask through the sync calls tagged
 * "getDetails", "saveLocal" and "postUpdate".
 */
public class MessageActivityContactsDetailFragment extends SyncableFragment<ContactsTask> {

    /**
     * Bundle key under which callers pass the PersonEntry; onCreateView reads it with
     * getSerializable.
     */
    public static final String ARG_PERSON = "argPers";
    public static final String ARG_NO_FAB = "argNoFab";
    /**
     * Host activity, set in onAttach; attaching to a host that does not implement the interface
     * throws, so it is non-null once attached.
     */
    private OnItemSelectedListener listener;

    private ImageView imageProfile;
    private TextView txtName;
    /**
     * The person currently drawn; setPersonView replaces it with each newly displayed entry, and
     * the menu, badge click and sync handlers all read it.
     */
    private PersonEntry displayedPerson;
    private PersonDetailListAdapter adapter;
    private LinearLayout badgeLayout;
    /**
     * The "add" item kept from onCreateOptionsMenu so onSyncResult can hide it after a successful
     * add.
     */
    private MenuItem menuItem;

    /**
     * Stores all Action-Entries to add a onClickListener only to those entries
     */
    private Set<Long> actionsSet;

    public MessageActivityContactsDetailFragment() {
        // Hands a new ContactsTask to SyncableFragment, which runs the sync calls made here and
        // reports their results to onSyncResult.
        super(new ContactsTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_contacts_detail, container, false);

        imageProfile = view.findViewById(R.id.image_profile);
        // Themes the profile image straight away, so the placeholder matches the theme before any
        // person is drawn.
        ThemeManager.getInstance().applyThemeToImageView(imageProfile, true);
        txtName = view.findViewById(R.id.txt_name);

        ListView list = view.findViewById(R.id.list_person_details);

        // Badges
        badgeLayout = view.findViewById(R.id.layout_badges);
        badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads displayedPerson at click time, so the badge screen gets the most recently
                // drawn person, not the one from the arguments.
                Intent badgeIntent = new Intent(badgeLayout.getContext(), BadgeDetailActivity.class);
                badgeIntent.putExtra("key_person", displayedPerson);
                badgeLayout.getContext().startActivity(badgeIntent);
            }
        });

        // Filled by setPersonView with the adapter indices of communication rows, so section
        // headers and competence or publication rows ignore clicks.
        actionsSet = new HashSet<>();

        adapter = new PersonDetailListAdapter(getActivity());
        list.setAdapter(adapter);
        // OnClickListner on Actions
         list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Only positions recorded in actionsSet are acted on; a click on any other row
                 // does nothing.
                 if (actionsSet.contains((long) position)) {
                     WsCommunicationEntry com = adapter.getItem(position).getCommunicationEntry();
                     if (com != null) {
                         // gets the entries type and acts accordingly
                         Out.i(getClass().getSimpleName(), "Type: " + com.getType());
                         // Mobile and Phone both dial; OC hands the person's id and full name to
                         // the host; eMail opens a mail draft with only the address; URL opens the
                         // link; WebProfil, Fax, Messenger and any unknown type copy the value to
                         // the clipboard.
                         switch (com.getType()) {
                             case "Mobile":
                                 IntentManager.startPhone(getActivity(), com.getValue());
                                 break;
                             case "Phone":
                                 IntentManager.startPhone(getActivity(), com.getValue());
                                 break;
                             case "OC":
                                 Out.i(getClass().getSimpleName(), "" + displayedPerson.getObjectid());
                                 if (listener != null)
                                    listener.onContactsNewMessageSelected(displayedPerson.getObjectid(), displayedPerson.getFullname());
                                 break;
                             case "WebProfil":
                                 copyComValueToClipboard(com);
                                 break;
                             case "eMail":
                                 IntentManager.startMail(getActivity(), com.getValue(), null, null);
                                 break;
                             case "Fax":
                                 copyComValueToClipboard(com);
                                 break;
                             case "Messenger":
                                 copyComValueToClipboard(com);
                                 break;
                             case "URL":
                                 IntentManager.startURL(getActivity(), com.getValue());
                                 break;
                             default:
                                 copyComValueToClipboard(com);
                                 break;
                         }
                     }
                 }
            }
         });

        // Holt sich den Arguments-Parameter
        displayedPerson = getArguments() != null ? (PersonEntry) getArguments().getSerializable(ARG_PERSON) : null;
        // displayedPerson has the static type PersonEntry, so the PersonEntry overload is chosen;
        // with no argument it is null and nothing is drawn.
        setPersonView(displayedPerson);

        // Sets the title only when the host returns a support action bar.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.contacts));

        // Without this flag onCreateOptionsMenu is never called and menuItem stays unset.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Copies the entry's value with its name as the clip label and shows a toast naming the type;
     * when the fragment has no activity it does nothing.
     */
    private void copyComValueToClipboard(WsCommunicationEntry com) {
        if (getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(com.getName(), com.getValue());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), com.getType() + "-Eintrag in Zwischenablage kopiert", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_export_person, menu);
        menuItem = menu.findItem(R.id.action_add);
        // Comparing with Boolean.TRUE by value hides "add" for any true flag;
        // a null flag leaves the item visible. displayedPerson must be non-null by this point or
        // this throws.
        if (Boolean.TRUE.equals(displayedPerson.getPersonalContact())) {
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The local variables collect the contact details for the export intent; all three stay null
     * when no matching entry exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String email = null, phone = null, mobile = null;
        switch (item.getItemId()) {
            case R.id.action_add:
                // Flags the person as a personal contact before saving, so the stored copy carries
                // the flag.
                displayedPerson.setPersonalContact(true);
                List<PersonEntry> list = new ArrayList<>();
                list.add(displayedPerson);
                saveDataDB(list);
                return super.onOptionsItemSelected(item);

            case R.id.action_export:
                if (displayedPerson != null) {
                    // setPersonView replaces a null entry list with an empty one, so a person
                    // drawn through it has a list to iterate; for repeated types the last entry
                    // wins, and other types are ignored.
                    for (WsCommunicationEntry entry : displayedPerson.getCommunicationEntries()) {
                        switch (entry.getType()) {
                            case "eMail":
                                email = entry.getValue();
                                break;
                            case "Phone":
                                phone = entry.getValue();
                                break;
                            case "Mobile":
                                mobile = entry.getValue();
                                break;
                            default:break;
                        }
                    }
                    // Prefers "first last" (first "A" and last "B" give "A B"), then the full
                    // name, then whichever single name exists, else an empty string; this differs
                    // from the "last, first" shown on screen.
                    String exportName = displayedPerson.getFirstname() != null && displayedPerson.getLastname() != null
                            ? displayedPerson.getFirstname() + " " + displayedPerson.getLastname()
                            : displayedPerson.getFullname() != null ? displayedPerson.getFullname()
                            : displayedPerson.getFirstname() != null ? displayedPerson.getFirstname()
                            : displayedPerson.getLastname() != null ? displayedPerson.getLastname() : "";
                    IntentManager.startPersonExport(getActivity(),  exportName, email, mobile, phone, null, displayedPerson.getPhoto());
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wraps a WsPerson coming from the sync task in a PersonEntry and draws it; null is ignored.
     */
    private void setPersonView(WsPerson person) {
        if (person != null) {
            setPersonView(new PersonEntry(person));
        }
    }

    @Override
    protected void onSyncResult(String tag, Serializable result, boolean isCached) {
        if (result instanceof WsPerson) {
            setPersonView((WsPerson) result);
        } else if (result instanceof ApiResponse && ((ApiResponse) result).getError() == null) {
            ContactsAddRemoveManager addRemoveManager = new ContactsAddRemoveManager(getActivity());
            addRemoveManager.clear();
        } else if (result instanceof BooleanWrapper && ((BooleanWrapper) result).value) {
            // The id is recorded as pending before posting, so if the post fails, onResume resends
            // it while the manager stays dirty.
            sendAddContact(displayedPerson.getObjectid());
            menuItem.setVisible(false);
        }

    }
    /**
     * Requires displayedPerson to be set; its id selects the person whose details the task
     * fetches.
     */
    private void startLoadPersonDetails() {
        sync("getDetails", displayedPerson.getObjectid());
    }

    public void saveDataDB(List<PersonEntry> persons) {
        // Only an ArrayList is passed to the sync task; any other List implementation is silently
        // skipped.
        if (persons instanceof ArrayList)
            sync("saveLocal", persons);
    }

    /**
     * Rebuilds the entire view from the given person; the adapter is cleared first, so calling it
     * again with fresh details does not duplicate sections.
     */
    private void setPersonView(PersonEntry person) {
        if (person != null) {
            displayedPerson = person;

            // Photo
            if (person.getPhoto() != null) {
                // The photo is held as bytes and decoded here; without one, the themed placeholder
                // drawable is shown.
                imageProfile.setImageBitmap(ByteArrayBitmapConverter.decodeBitmap(person.getPhoto()));
            } else {
                imageProfile.setImageResource(R.drawable.profil);
                ThemeManager.getInstance().applyThemeToImageView(imageProfile, true);
            }

            BadgeHelper.setBadgesInLayout(badgeLayout.getContext(), badgeLayout, person.getBadges());

            // Salutation prefix: MALE gives "Herr ", FEMALE gives "Frau ", and any other or
            // missing gender gives none.
            String prae = "";
            WsGender gender = person.getGender();
            if (gender != null) {
                switch (person.getGender()) {
                    case MALE:
                        prae = "Herr ";
                        break;
                    case FEMALE:
                        prae = "Frau ";
                        break;
                    default:
                    break;
                }
            }

            // The full name is used when present; otherwise last "B" and first "A" give "B, A", a
            // lone name is used as is, and none gives an empty string, so FEMALE with last "B" and
            // first "A" shows "Frau B, A".
            String name = "";
            if (person.getFullname() == null) {
                if (person.getLastname() == null) {
                    if (person.getFirstname() != null)
                        name = person.getFirstname();
                } else {
                    name = person.getLastname();
                    if (person.getFirstname() != null) {
                        name += ", " + person.getFirstname();
                    }
                }
            } else {
                name = person.getFullname();
            }
            txtName.setText(prae + name);

            adapter.clear();

            // Communication -- all entries
            if (person.getCommunicationEntries() == null)
                person.setCommunicationEntries(new ArrayList<>());

            Out.i(getClass().getSimpleName(), "Adding comms");
            // The communication header is always added, even when the list is empty, because the
            // campus-message row below is added at least when no OC entry exists.
            adapter.addSectionHeaderItem(new PersonDetailEntry("Kommunikation"));

            WsCommunicationEntry privateMessage = new WsCommunicationEntry();
            privateMessage.setType("OC");
            privateMessage.setValue("Private Nachricht");
            privateMessage.setName("Campus Nachricht");

            // Adds the synthetic campus-message entry only when the person has no OC entry;
            // [eMail, Phone] becomes [OC, eMail, Phone], so it is the first row.
            boolean addPrivateMessage = true;
            for (WsCommunicationEntry com : person.getCommunicationEntries()) {
                // The insertion modifies the person's own list, so a later redraw of the same
                // person sees this OC entry and does not add another.
                if (com.getType().equals("OC"))
                    addPrivateMessage = false;
            }
            if (addPrivateMessage)
                person.getCommunicationEntries().add(0, privateMessage);

            for (WsCommunicationEntry comEntry : person.getCommunicationEntries()) {
                // The value returned by addItem is stored as the index the click listener compares
                // against the clicked position.
                actionsSet.add((long) adapter.addItem(new PersonDetailEntry(comEntry)));
            }

            // Kompetenzen
            List<Pair<String,String>> kompetenzList = new ArrayList<>();

            // displayedPerson is the same object as person here, assigned at the top of this
            // method.
            if (displayedPerson.getFachgebiet() != null)
                kompetenzList.add(new Pair<>(displayedPerson.getFachgebiet(), "Fachgebiet"));
            if (displayedPerson.getSpezialisierung() != null)
                kompetenzList.add(new Pair<>(displayedPerson.getSpezialisierung(), "Spezialisierung"));
            if (displayedPerson.getKompetenzfeld1() != null)
                kompetenzList.add(new Pair<>(displayedPerson.getKompetenzfeld1(), "Kompetenzfeld 1"));
            if (displayedPerson.getKompetenzfeld2() != null)
                kompetenzList.add(new Pair<>(displayedPerson.getKompetenzfeld2(), "Kompetenzfeld 2"));
            if (displayedPerson.getKompetenzfeld3() != null)
                kompetenzList.add(new Pair<>(displayedPerson.getKompetenzfeld3(), "Kompetenzfeld 3"));

            // Each section after the communication one is added only when it has at least one row,
            // so an empty section shows no header.
            if (kompetenzList.size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding kompetenzen");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Kompetenzen in der Lehre"));

                for (Pair<String, String> kompetenzEntry : kompetenzList) {
                    adapter.addItem(new PersonDetailEntry(kompetenzEntry.first, kompetenzEntry.second));
                }
            }

            // Publikationen
            Out.i(getClass().getSimpleName(), "Checking Publikationen " + (displayedPerson.getPublications() == null ? "null" : "not null"));
            if (displayedPerson.getPublications() != null && displayedPerson.getPublications().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding Publikationen");

                adapter.addSectionHeaderItem(new PersonDetailEntry("Publikationen"));

                for (WsPublication publ : displayedPerson.getPublications()) {
                    // Each publication row shows its title with its label as the secondary text.
                    adapter.addItem(new PersonDetailEntry(publ.getTitle(), publ.getLabel()));
                }
            }

            // Forschungsschwerpunkt
            if (displayedPerson.getResearchFocuses() != null && displayedPerson.getResearchFocuses().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding Forschungsschwerpunkt");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Forschungsschwerpunkt"));

                for (WsResearchFocus focus : displayedPerson.getResearchFocuses()) {
                    adapter.addItem(new PersonDetailEntry(focus.getFocus()));
                }
            }

            // Forschungsprojekte
            if (displayedPerson.getResearchProjects() != null && displayedPerson.getResearchProjects().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding Forschungsprojekte");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Forschungsprojekte"));

                for (WsResearchProject project : displayedPerson.getResearchProjects()) {
                    // Each project row shows its title with the project leader as the secondary
                    // text.
                    adapter.addItem(new PersonDetailEntry(project.getTitle(), project.getProjectLeader()));
                }
            }

        }

    }

    /**
     * Records this id as a pending addition, then posts every pending change through the
     * no-argument overload.
     */
    public void sendAddContact(Long displayedPersonId) {
        Set<Long> personsId = new HashSet<>();
        personsId.add(displayedPersonId);
        ContactsAddRemoveManager addRemoveManager = new ContactsAddRemoveManager(getActivity());
        addRemoveManager.addContacts(personsId);
        sendAddContact();
    }

    /**
     * Serializes the manager's pending change set with the project's Gson setup and posts it under
     * "postUpdate", restricted to personal contacts.
     */
    public void sendAddContact() {
        ContactsAddRemoveManager addRemoveManager = new ContactsAddRemoveManager(getActivity());
        Gson contactSyncGson = CustomGsonBuilder.create();
        Bundle args = new Bundle();
        args.putBoolean("onlyPersonalContacts", true);
        args.putString("json", contactSyncGson.toJson(addRemoveManager.getWsContactChangeRest()));
        sync("postUpdate", args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads details on every resume, so returning to the screen refreshes the person drawn
        // from the arguments.
        startLoadPersonDetails();
        ContactsAddRemoveManager addRemoveManager = new ContactsAddRemoveManager(getActivity());
        // Resends changes still recorded as pending, for example after an earlier post was not
        // answered without error.
        if (addRemoveManager.isDirty())
            sendAddContact();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnItemSelectedListener)
            listener = (OnItemSelectedListener) activity;
        else
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getSimpleName() + ".OnItemSelectedListener");
    }

    /**
     * Must be implemented by the hosting activity; it receives the person id and full name when
     * the campus-message row is tapped.
     */
    public interface OnItemSelectedListener {
        void onContactsNewMessageSelected(Long personId, String fullname);
    }
}
