/*
 * Edits one communication entry: a type chosen from a spinner, a text value, and switches for
 * public display and notification. It uses the same pattern as the address editor: fields are
 * filled from an entry in the arguments, the type spinner gets a placeholder plus server types,
 * and submit sends a newly built entry through sync. The notification switch is shown only when
 * the selected type appears in the defaults' list of types with notification.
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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsProfileActionResponse;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditCommunicationsFragment extends ProfileEditFragment {
    private SpinnerAdapter adapterType;
    private List<String> itemsType;
    private Spinner spinnerType;
    private SwitchCompat swPublic,swNotify;
    private EditText editEntry;
    private WsCommunicationEntry communicationEntry;

    /**
     * Bundle key for the serializable WsCommunicationEntry being edited; if it is absent,
     * communicationEntry is null.
     */
    public static final String ARG_COMM = "comm";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_com, container, false);
        editEntry = (EditText) view.findViewById(R.id.editEntry);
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
        editEntry.addTextChangedListener(textWatcher);

        swPublic = (SwitchCompat) view.findViewById(R.id.switch_public);
        swNotify = (SwitchCompat) view.findViewById(R.id.switch_notify);
        // Hidden until a type is known, because visibility depends on the chosen type.
        swNotify.setVisibility(View.GONE);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!changedProgrammatically) editsMade = true;
            }
        };
        swPublic.setOnCheckedChangeListener(listener);
        swNotify.setOnCheckedChangeListener(listener);


        spinnerType = (Spinner) view.findViewById(R.id.spinner_type);

        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!changedProgrammatically) editsMade = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        spinnerType.setOnItemSelectedListener(selectedListener);

        communicationEntry = (WsCommunicationEntry) getArguments().getSerializable(ARG_COMM);

        super.onCreateView(view,savedInstanceState);
        return view;
    }

   /**
    * "sendNewCom" or "sendUpdateCom" is chosen by newItem, and both carry a fresh entry from
    * createUpdatedCom.
    */
   protected void performTask(boolean newItem) {
        if (newItem) {
            sync("sendNewCom",true,createUpdatedCom());
        } else {
            sync("sendUpdateCom",true,createUpdatedCom());
        }
    }

    /**
     * Must run before setContentsDefaults, which refills itemsType and relies on adapterType
     * existing.
     */
    protected void setContent(){
        itemsType = new ArrayList<>();
        adapterType = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsType);


        spinnerType.setAdapter(adapterType);
        // A Spinner keeps a single item-selected listener, so this replaces the one set in
        // onCreateView and marks the edit as well as toggling the notify switch.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!changedProgrammatically) editsMade = true;
                // Defaults must be loaded by the time a selection fires. For example, if the
                // notification list is ["E-Mail"] and that item is picked, the switch shows; the
                // placeholder or any other type hides it.
                if (defaults.getCommunicationTypesWithNotification() != null
                        && defaults.getCommunicationTypesWithNotification().contains(adapterType.getItem(i))) swNotify.setVisibility(View.VISIBLE);
                else swNotify.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                swNotify.setVisibility(View.GONE);
            }
        });
        if (communicationEntry != null) {
            swPublic.setChecked(communicationEntry.isShowInternet());
            // Notification state is restored even while the switch is hidden.
            swNotify.setChecked(communicationEntry.isNotification());
            editEntry.setText(communicationEntry.getValue());
        }
    }

    /**
     * Needs a non-null communicationEntry for its object id.
     */
    protected void deleteItem() {
        sync("deleteCom",true,communicationEntry.getObjectid());
    }

    private WsCommunicationEntry createUpdatedCom(){
        WsCommunicationEntry newCom = new WsCommunicationEntry();
        if (communicationEntry != null) newCom.setObjectid(communicationEntry.getObjectid());

        // A null selection, or the select_default placeholder, or an empty string all become a
        // null name.
        String name = (spinnerType.getSelectedItem()!=null? spinnerType.getSelectedItem().toString():null);
        if (name!=null && (name.equals(getString(R.string.select_default)) || name.length() == 0)) name = null;

        newCom.setName(name);
        newCom.setShowInternet(swPublic.isChecked());
        // The notify value is read regardless of visibility, so a hidden but checked switch still
        // sends true.
        newCom.setNotification(swNotify.isChecked());
        String entry = editEntry.getText().toString();

        // Only an empty value becomes null; whitespace is sent as typed.
        if (entry.length() == 0) entry = null;
        newCom.setValue(entry);

        return newCom;
    }


    /**
     * The entry is replaced only when the response carries one, keeping the object id current for
     * later updates.
     */
    protected void storeResponse(WsProfileActionResponse response){
        if (response.getCommunicationEntry() != null) communicationEntry = response.getCommunicationEntry();
    }

    @Override
    protected void setContentsDefaults() {
        // Index 0 is always the placeholder, and the server's communication types follow it.
        if (defaults == null) return;
        itemsType.clear();
        itemsType.add(getString(R.string.select_default));
        itemsType.addAll(defaults.getCommunicationTypes());
        adapterType.notifyDataSetChanged();
        if (communicationEntry != null) {
            spinnerType.setSelection(getIndex(spinnerType, communicationEntry.getName()));
            // Applies the same visibility rule as the selection listener, directly for the stored
            // type, so the switch matches the entry being edited.
            if (defaults.getCommunicationTypesWithNotification() != null
                    && defaults.getCommunicationTypesWithNotification().contains(communicationEntry.getName())) swNotify.setVisibility(View.VISIBLE);
            else swNotify.setVisibility(View.GONE);
        }
    }
}
