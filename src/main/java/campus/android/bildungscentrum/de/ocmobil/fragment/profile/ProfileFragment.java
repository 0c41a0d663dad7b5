/*
 * Shows the person profile returned by the getProfile sync as a photo, a salutation and name line,
 * badges and a list of sections. onResume registers a TempFileDownloadReceiver for the download
 * broadcast action and starts a sync the user did not trigger; onPause unregisters it.
 * onSyncResult passes a WsPerson to setPersonView, which wraps it in a PersonEntry, keeps it in
 * person and rebuilds the adapter from scratch. Clicking list rows opens ProfileEditActivity for
 * editable or new addresses and communication entries, or starts a certificate download through
 * the DownloadManager service once storage permissions are granted. Tapping the badge area opens
 * BadgeDetailActivity with the person currently shown.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.profile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BadgeDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.profile.ProfileEditActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.PersonDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.BadgeHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.broadcast.TempFileDownloadReceiver;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadManager;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAddress;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGender;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsImmatrikulationCert;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPublication;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsResearchFocus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsResearchProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.util.ByteArrayBitmapConverter;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ProfileTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends SyncableFragment<ProfileTask> {

    /**
     * Sectioned list adapter; setPersonView clears it and adds section headers and rows for each
     * profile.
     */
    private PersonDetailListAdapter adapter;

    private TextView txtName;

    private ImageView imageProfile;

    private LinearLayout badgeLayout;

    /**
     * One receiver instance for the fragment's lifetime, so the unregister in onPause matches the
     * register in onResume.
     */
    private BroadcastReceiver receiver = new TempFileDownloadReceiver();

    /**
     * Person currently shown, null until the first profile arrives; the badge click passes it to
     * BadgeDetailActivity under the key "key_person".
     */
    private PersonEntry person;

    /*
    Methods
     */

    public ProfileFragment() {
        // Each fragment instance gets its own ProfileTask, handed to SyncableFragment, which sync
        // calls run through.
        super(new ProfileTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the view
        View rootView = inflater.inflate(R.layout.fragment_message_contacts_detail, container, false);

        // Find views
        imageProfile = (ImageView) rootView.findViewById(R.id.image_profile);
        // Themes the image view holding the layout's default image before any profile is loaded.
        ThemeManager.getInstance().applyThemeToImageView(imageProfile, true);
        txtName = (TextView) rootView.findViewById(R.id.txt_name);
        ListView listView = (ListView) rootView.findViewById(R.id.list_person_details);
        badgeLayout = (LinearLayout) rootView.findViewById(R.id.layout_badges);
        badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(badgeLayout.getContext(), BadgeDetailActivity.class);
                intent.putExtra("key_person", person);
                badgeLayout.getContext().startActivity(intent);
            }
        });

        adapter = new PersonDetailListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonDetailEntry entry = adapter.getItem(position);
                // Clicks are ignored while detached from an activity or when the position holds no
                // entry.
                if (getActivity() != null && entry != null) {
                    switch (entry.getType()) {
                        case ADDRESS:
                            // Boolean.TRUE.equals treats a null editable flag as not editable, so
                            // such addresses open nothing.
                            if (Boolean.TRUE.equals(entry.getAddress().getEditable())) {
                                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                                intent.putExtra("address", entry.getAddress());
                                // createNew false tells the edit screen it received an existing
                                // entry; the _NEW cases below send a blank object with true.
                                intent.putExtra("createNew", false);
                                getActivity().startActivity(intent);
                            }
                            break;
                        case ADDRESS_NEW:
                            Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                            intent.putExtra("address", new WsAddress());
                            intent.putExtra("createNew", true);
                            getActivity().startActivity(intent);
                            break;
                        case COMMUNICATION:
                            // Same rule as addresses: only entries whose editable flag is exactly
                            // TRUE open the edit screen.
                            if (Boolean.TRUE.equals(entry.getCommunicationEntry().getEditable())) {
                                Intent commIntent = new Intent(getActivity(), ProfileEditActivity.class);
                                commIntent.putExtra("comm", entry.getCommunicationEntry());
                                commIntent.putExtra("createNew", false);
                                getActivity().startActivity(commIntent);
                            }
                            break;
                        case COMMUNICATION_NEW:
                            Intent commIntent = new Intent(getActivity(), ProfileEditActivity.class);
                            commIntent.putExtra("comm", new WsCommunicationEntry());
                            commIntent.putExtra("createNew", true);
                            getActivity().startActivity(commIntent);

                            break;
                        case IMMA_DOWNLOAD:

                            // Both read and write storage permissions are required; if either is
                            // missing, FileManager is asked to check permissions and this tap ends
                            // without downloading, so the user must tap again afterwards.
                            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                FileManager.getInstance().checkPermissions(getActivity(), true );
                                break;
                            }

                            WsImmatrikulationCert cert = entry.getImmatrikulationCert();

                            // Certificates without a download id produce no download.
                            if (cert != null && cert.getDownloadId() != null) {
                                // Example: download id 42 gives the base URL followed by
                                // "/profile/imma/42".
                                String downloadUrl = ServerInformation.getBaseUrl() + "/profile/imma/" + cert.getDownloadId();
                                initiateDownload(downloadUrl, cert.getFilename());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        if (getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar() != null)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_profile));
        }

        setHasOptionsMenu(false);

        return rootView;
    }

    private void initiateDownload(String url, String filename) {
        if (getActivity() != null) {
            // Initiate the download
            Intent intent = new Intent(getActivity(), DownloadManager.class);
            intent.putExtra("filename", filename);
            intent.putExtra("urlpath", url);
            intent.putExtra("isTemp", true);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            showDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps a non-null WsPerson in a PersonEntry; a null person changes nothing on screen.
     */
    private void setPersonView(WsPerson person) {
        if (person != null) {
            setPersonView(new PersonEntry(person));
        }
    }

    private void fetchData(boolean isTriggeredByUser) {
        sync("getProfile", isTriggeredByUser);
    }

    /**
     * A null entry is ignored and the previous profile stays visible; otherwise every view is
     * rebuilt from this entry.
     */
    private void setPersonView(PersonEntry person) {
        if (person != null) {
            this.person = person;

            // Shows the decoded photo bytes when present, otherwise the default drawable with the
            // theme applied again.
            if (this.person.getPhoto() != null) {
                imageProfile.setImageBitmap(ByteArrayBitmapConverter.decodeBitmap(this.person.getPhoto()));
            } else {
                imageProfile.setImageResource(R.drawable.profil);
                ThemeManager.getInstance().applyThemeToImageView(imageProfile, true);
            }

            BadgeHelper.setBadgesInLayout(badgeLayout.getContext(), badgeLayout, this.person.getBadges());

            String name;

            String salutation = "";

            // Only MALE and FEMALE produce a prefix; any other gender or null leaves the
            // salutation empty.
            WsGender gender = this.person.getGender();
            if (gender != null) {
                switch (this.person.getGender()) {
                    case MALE:
                        salutation = "Herr ";
                        break;
                    case FEMALE:
                        salutation = "Frau ";
                        break;
                }
            }

            // Full name wins; otherwise "Lastname, Firstname", whichever of the two exists, or
            // empty. Example: gender MALE, no full name, last name Muster, first name Max gives
            // "Herr Muster, Max".
            if (this.person.getFullname() == null) {
                name = "";
                if (this.person.getLastname() == null) {
                    if (this.person.getFirstname() != null) {
                        name = this.person.getFirstname();
                    }
                } else {
                    name = this.person.getLastname();
                    if (this.person.getFirstname() != null) {
                        name += ", " + this.person.getFirstname();
                    }
                }
            } else {
                name = this.person.getFullname();
            }
            txtName.setText(salutation + name);

            // Clearing first matters because each onResume fetches again and this method runs for
            // each result; without it rows would repeat.
            adapter.clear();

            Out.i(getClass().getSimpleName(), "addresses " + this.person.getAddresses());

            // The address section and its "new entry" row appear only when at least one address
            // exists, so address creation is offered only next to an existing address.
            if (this.person.getAddresses() != null && this.person.getAddresses().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding anschrift");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Anschriften"));
                for (WsAddress address: this.person.getAddresses()) {
                    adapter.addItem(new PersonDetailEntry(address, PersonDetailEntry.Type.ADDRESS));
                }

                if (Boolean.TRUE.equals(this.person.getAddressCreationAllowed())) {
                    adapter.addItem(new PersonDetailEntry("Neuen Eintrag hinzufügen", PersonDetailEntry.Type.ADDRESS_NEW));
                }
            }

            // A null list is replaced on the person itself, so the communication header is always
            // shown, even with no entries.
            if (this.person.getCommunicationEntries() == null) {
                this.person.setCommunicationEntries(new ArrayList<WsCommunicationEntry>());
            }

            Out.i(getClass().getSimpleName(), "Adding comms");
            adapter.addSectionHeaderItem(new PersonDetailEntry("Kommunikation"));
            for (WsCommunicationEntry commEntry: this.person.getCommunicationEntries()) {
                adapter.addItem(new PersonDetailEntry(commEntry, PersonDetailEntry.Type.COMMUNICATION));
            }

            // The new communication row depends only on the creation flag, not on how many entries
            // exist.
            if (Boolean.TRUE.equals(this.person.getCommunicationCreationAllowed())) {
                adapter.addItem(new PersonDetailEntry("Neuen Eintrag hinzufügen", PersonDetailEntry.Type.COMMUNICATION_NEW));
            }


            // The short career text becomes a single row under its own header.
            if (this.person.getKurzvita() != null) {
                adapter.addSectionHeaderItem(new PersonDetailEntry("Werdegang"));
                adapter.addItem(new PersonDetailEntry(this.person.getKurzvita(), PersonDetailEntry.Type.OTHER));
            }

            // Each pair holds the value first and its label second; the order of the checks below
            // is the order shown in the list.
            List<Pair<String, String>> keys = new ArrayList<>();

            if (this.person.getFachgebiet() != null) keys.add(new Pair<>(this.person.getFachgebiet(), "Fachgebiet"));
            if (this.person.getSpezialisierung() != null) keys.add(new Pair<>(this.person.getSpezialisierung(), "Spezialisierung"));
            if (this.person.getKompetenzfeld1() != null) keys.add(new Pair<>(this.person.getKompetenzfeld1(), "Kompetenzfeld 1"));
            if (this.person.getKompetenzfeld2() != null) keys.add(new Pair<>(this.person.getKompetenzfeld2(), "Kompetenzfeld 2"));
            if (this.person.getKompetenzfeld3() != null) keys.add(new Pair<>(this.person.getKompetenzfeld3(), "Kompetenzfeld 3"));

            // The teaching competence header appears only when at least one of the five fields is
            // set.
            if (keys.size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding kompetenzen");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Kompetenzen in der Lehre"));
                for (Pair<String, String> pair: keys) {
                    adapter.addItem(new PersonDetailEntry(pair.first, pair.second, PersonDetailEntry.Type.OTHER));
                }
            }

            Out.i(getClass().getSimpleName(), "Checking Publikationen " + ((this.person.getPublications() == null) ? "null" : "not null"));
            // Each publication becomes one row with its title and label.
            if (this.person.getPublications() != null && this.person.getPublications().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding Publikationen");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Publikationen"));
                for (WsPublication publication: this.person.getPublications()) {
                    adapter.addItem(new PersonDetailEntry(publication.getTitle(), publication.getLabel(), PersonDetailEntry.Type.OTHER));
                }
            }

            if (this.person.getResearchFocuses() != null && this.person.getResearchFocuses().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding Forschungsschwerpunkt");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Forschungsschwerpunkt"));
                for (WsResearchFocus focus: this.person.getResearchFocuses()) {
                    adapter.addItem(new PersonDetailEntry(focus.getFocus(), PersonDetailEntry.Type.OTHER));
                }
            }

            // Each project row shows its title and its project leader.
            if (this.person.getResearchProjects() != null && this.person.getResearchProjects().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding Forschungsprojekte");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Forschungsprojekte"));
                for (WsResearchProject project: this.person.getResearchProjects()) {
                    adapter.addItem(new PersonDetailEntry(project.getTitle(), project.getProjectLeader(), PersonDetailEntry.Type.OTHER));
                }
            }

            // Each certificate becomes one row under the certificates header.
            if (this.person.getImmatrikulationCerts() != null && this.person.getImmatrikulationCerts().size() > 0) {
                Out.i(getClass().getSimpleName(), "Adding getImmatrikulationCerts");
                adapter.addSectionHeaderItem(new PersonDetailEntry("Bescheinigungen"));
                for (WsImmatrikulationCert cert: this.person.getImmatrikulationCerts()) {
                    adapter.addItem(new PersonDetailEntry(cert));
                }
            }
        }
    }

    /**
     * Shows an information message with an OK button; passing a null listener means OK only closes
     * the dialog.
     */
    private void showDialog() {
        if (getActivity() != null) {
            // Open dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage("Die Möglichkeit, das eigene Profil direkt in der App zu bearbeiten, folgt mit dem nächsten Update.");
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for the download broadcast action while the fragment is visible.
        if (getActivity() != null) getActivity().registerReceiver(receiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.download.service.receiver"));

        // Fetching on every resume means returning from ProfileEditActivity reloads the profile.
        fetchData(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the register in onResume, so the receiver is active only between resume and
        // pause.
        if (getActivity() != null) getActivity().unregisterReceiver(receiver);
    }

    @Override
    protected void onSyncResult(String key, Serializable result, boolean isTriggeredByUser) {
        // Null and results of any other type are ignored, keeping the current view.
        if (result != null && (result instanceof WsPerson)) {
            setPersonView((WsPerson) result);
        }
    }

}
