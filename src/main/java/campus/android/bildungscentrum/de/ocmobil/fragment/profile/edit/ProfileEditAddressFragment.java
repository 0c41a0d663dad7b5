/*
 * Edits one profile address. The form is inflated, switches and text fields are filled from an
 * address passed in the arguments, four spinners get a placeholder entry plus server-supplied
 * choices, and on submit a new address is built from the widgets and handed to sync under an
 * action name. Every widget listener sets editsMade only while changedProgrammatically is false,
 * which separates user edits from code-driven filling. setContent must run before
 * setContentsDefaults, because the latter clears and refills the lists and adapters the former
 * creates. storeResponse swaps in the address the server returns, so later updates and deletes use
 * its object id.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.profile.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.SpinnerAdapter;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAddress;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsProfileActionResponse;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditAddressFragment extends ProfileEditFragment {
    private SpinnerAdapter adapterType,adapterCountry,adapterStates,adapterSalutation;
    /**
     * Backing lists for the spinner adapters; setContentsDefaults mutates them in place and then
     * notifies, so these must stay the same list instances that setContent handed to the adapters.
     */
    private List<String> itemsStates,itemsType,itemsCountry,itemsSalutation;
    private Spinner spinnerType,spinnerCountry,spinnerStates,spinnerSalutation;
    private SwitchCompat swPublic,swPost,swPaket;
    private EditText editStreet,editStreetnumber,editPlace,editStreetExtra,editPostalcode,editReceiver;
    /**
     * Bundle key for the serializable WsAddress to edit; when the key is absent, getSerializable
     * yields null and the form starts empty.
     */
    public static final String ARG_ADDRESS = "address";

    /**
     * Address being edited; its object id is copied into updates and used for deletion, and
     * storeResponse replaces it with the server's copy.
     */
    private WsAddress address;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_address, container, false);
        editStreet = (EditText) view.findViewById(R.id.editStreet);
        editStreetnumber = (EditText) view.findViewById(R.id.editStreetnumber);
        editPlace = (EditText) view.findViewById(R.id.editPlace);
        editStreetExtra = (EditText) view.findViewById(R.id.editStreetExtra);
        editPostalcode = (EditText) view.findViewById(R.id.editPostalcode);
        editReceiver = (EditText) view.findViewById(R.id.editReceiver);

        swPublic = (SwitchCompat) view.findViewById(R.id.switch_address_public);
        swPost = (SwitchCompat) view.findViewById(R.id.switch_address_post);
        swPaket = (SwitchCompat) view.findViewById(R.id.switch_address_paket);
        spinnerType = (Spinner) view.findViewById(R.id.spinner_type);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinner_country);
        spinnerStates = (Spinner) view.findViewById(R.id.spinner_state);
        spinnerSalutation = (Spinner) view.findViewById(R.id.spinner_salutation);

        // getArguments must return a bundle here or this line throws.
        address = (WsAddress) getArguments().getSerializable(ARG_ADDRESS);



        // One listener instance is shared by all four spinners, since they only need to flag that
        // something changed, not which spinner changed.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!changedProgrammatically) editsMade = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        spinnerType.setOnItemSelectedListener(listener);
        spinnerCountry.setOnItemSelectedListener(listener);
        spinnerStates.setOnItemSelectedListener(listener);
        spinnerSalutation.setOnItemSelectedListener(listener);

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!changedProgrammatically) editsMade = true;
            }
        };
        swPublic.setOnCheckedChangeListener(checkedChangeListener);
        swPost.setOnCheckedChangeListener(checkedChangeListener);
        swPaket.setOnCheckedChangeListener(checkedChangeListener);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!changedProgrammatically) editsMade = true;
            }
        };

        editStreet.addTextChangedListener(textWatcher);
        editStreetnumber.addTextChangedListener(textWatcher);
        editPlace.addTextChangedListener(textWatcher);
        editStreetExtra.addTextChangedListener(textWatcher);
        editPostalcode.addTextChangedListener(textWatcher);
        editReceiver.addTextChangedListener(textWatcher);

        // Called only after every widget is bound, its listener is attached and the address is
        // read, so the base class sees a fully wired view.
        super.onCreateView(view,savedInstanceState);

        return view;

    }

    /**
     * Both branches send a freshly built address and differ only in the action name: true gives
     * "sendNewAddress", false gives "sendUpdateAddress".
     */
    protected void performTask(boolean newItem) {
        if (newItem) {
            sync("sendNewAddress",true,createUpdatedAddress());
        } else {
            sync("sendUpdateAddress",true,createUpdatedAddress());
        }
    }

    /**
     * Needs a non-null address, since its object id names the record to delete.
     */
    protected void deleteItem() {
        sync("deleteAdd",true,address.getObjectid());
    }
    /**
     * Spinner selections are not restored here because the lists are still empty;
     * setContentsDefaults fills them and selects the stored values afterwards.
     */
    protected void setContent(){
        itemsType = new ArrayList<>();


        itemsCountry = new ArrayList<>();
        itemsStates = new ArrayList<>();
        itemsSalutation = new ArrayList<>();

        adapterSalutation = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsSalutation);
        adapterType = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsType);
        adapterCountry = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsCountry);
        adapterStates = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsStates);

        spinnerSalutation.setAdapter(adapterSalutation);;
        spinnerType.setAdapter(adapterType);
        spinnerStates.setAdapter(adapterStates);
        spinnerCountry.setAdapter(adapterCountry);

        if (address != null) {
            // setChecked and setText fire the listeners above, so editsMade stays false only if
            // changedProgrammatically is set around this call.
            swPaket.setChecked(address.isPaketanschrift());
            swPublic.setChecked(address.isAnzeigeInternet());
            swPost.setChecked(address.isPostanschrift());

            editStreet.setText(address.getStrasse());
            editStreetnumber.setText(address.getHausnummer());
            editStreetExtra.setText(address.getStrassezusatz());
            editPostalcode.setText(address.getPlz());
            editPlace.setText(address.getStadt());
            editReceiver.setText(address.getEmpfaenger());
        }
    }

    /**
     * Builds a new object rather than mutating address; only the object id is carried over, and
     * every other field comes from the widgets, so fields missing from the form are not sent.
     */
    private WsAddress createUpdatedAddress() {
        WsAddress newAdd = new WsAddress();
        if (address != null) newAdd.setObjectid(address.getObjectid());


        // getSelectedItem returns null when a spinner has no items, for example when defaults were
        // never loaded.
        String type = (spinnerType.getSelectedItem()!=null? spinnerType.getSelectedItem().toString():null),
                country = (spinnerCountry.getSelectedItem()!=null? spinnerCountry.getSelectedItem().toString():null),
                state = (spinnerStates.getSelectedItem()!=null? spinnerStates.getSelectedItem().toString():null),
                salutation = (spinnerSalutation.getSelectedItem()!=null? spinnerSalutation.getSelectedItem().toString():null);

        // The placeholder counts as no choice. If the type spinner still shows the select_default
        // text at position 0, type becomes null, so the placeholder text is never sent as a value.
        if (type!=null && (type.equals(getString(R.string.select_default)) || type.length() == 0)) type = null;
        if (country!=null && (country.equals(getString(R.string.select_default)) || country.length() == 0)) country= null;
        if (state!=null && (state.equals(getString(R.string.select_default)) || state.length() == 0)) state = null;
        if (salutation!=null && (salutation.equals(getString(R.string.select_default)) || salutation.length() == 0)) salutation= null;


        newAdd.setName(type);
        newAdd.setStaat(country);
        newAdd.setBundesland(state);
        newAdd.setAnrede(salutation);

        newAdd.setPaketanschrift(swPaket.isChecked());
        newAdd.setAnzeigeInternet(swPublic.isChecked());
        newAdd.setPostanschrift(swPost.isChecked());


        String street = editStreet.getText().toString(),
                streetnumber = editStreetnumber.getText().toString(),
                streetExtra = editStreetExtra.getText().toString(),
                postalcode = editPostalcode.getText().toString(),
                place = editPlace.getText().toString(),
                receiver = editReceiver.getText().toString();

        // Empty fields become null, but only an exact length of zero counts: a field holding "  "
        // is sent as two spaces.
        if (street.length() == 0) street = null;
        if (streetnumber.length() == 0) streetnumber = null;
        if (streetExtra.length() == 0) streetExtra = null;
        if (postalcode.length() == 0) postalcode= null;
        if (place.length() == 0) place = null;
        if (receiver.length() == 0) receiver = null;

        newAdd.setStrasse(street);
        newAdd.setHausnummer(streetnumber);
        newAdd.setStrassezusatz(streetExtra);
        newAdd.setPlz(postalcode);
        newAdd.setStadt(place);
        newAdd.setEmpfaenger(receiver);



        return newAdd;

    }



    /**
     * A response without an address leaves the current one in place.
     */
    protected void storeResponse(WsProfileActionResponse response){
        if (response.getAddress() != null) address = response.getAddress();
    }

    @Override
    protected void setContentsDefaults() {
        if (defaults == null) return;
        itemsType.clear();
        itemsType.add(getString(R.string.select_default));
        itemsType.addAll(defaults.getAddressTypes());
        adapterType.notifyDataSetChanged();


        itemsCountry.clear();
        itemsCountry.add(getString(R.string.select_default));
        itemsCountry.addAll(defaults.getCountries());
        adapterCountry.notifyDataSetChanged();

        itemsStates.clear();
        itemsStates.add(getString(R.string.select_default));
        itemsStates.addAll(defaults.getGermanStates());
        adapterStates.notifyDataSetChanged();

        itemsSalutation.clear();
        itemsSalutation.add(getString(R.string.select_default));
        itemsSalutation.addAll(defaults.getSalutations());
        adapterSalutation.notifyDataSetChanged();

        // For an existing address, getIndex maps each stored text to its position in the refilled
        // spinner, which only works after the adapters have been notified above.
        if (address != null) {
            spinnerType.setSelection(getIndex(spinnerType, address.getName()));
            spinnerCountry.setSelection(getIndex(spinnerCountry,address.getStaat()));
            spinnerStates.setSelection(getIndex(spinnerStates,address.getBundesland()));
            spinnerSalutation.setSelection(getIndex(spinnerSalutation,address.getAnrede()));

        }
    }


}
