/*
 * Lets the user request an exam certificate by choosing a study program and an email address from
 * two spinners. Every resume shows the progress dialog and runs the "get" sync. Its
 * WsExamConfirmationOptions result goes through setEntries, which rebuilds both spinner lists. The
 * spinner listeners keep poid and mailaddress in step with the current selections, using pofids to
 * turn a study-program position into an id. The button calls sendData, which wraps both values in
 * a WsExamConfirmation and runs the "post" sync. onSyncResult then shows a success dialog when a
 * WsExamConfirmation comes back.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.SpinnerAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamConfirmation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamConfirmationOptions;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsStudiengangTn;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamCertTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ExamCertTask handed to the superclass runs both the "get" and the "post" action named in
 * sync calls.
 */
public class ExaminationActivityExamCertificateFragment extends SyncableFragment<ExamCertTask> {

    /**
     * Spinner labels. setEntries replaces these lists with new ones and builds fresh adapters from
     * them, so the adapters made in onCreateView only show the placeholders.
     */
    private List<String> itemsStudiengang;
    private List<String> itemsEmail;

    private SpinnerAdapter adapterStudiengang;
    private SpinnerAdapter adaperEmail;

    private Spinner spinnerStudiengang;
    private Spinner spinnerEmail;

    /**
     * Null until a real address is chosen; sendData refuses to post while it is null.
     */
    private String mailaddress;
    /**
     * Null until a study program with a known id is selected.
     */
    private Long poid;
    /**
     * Ids parallel to the study-program labels: index i holds the id for spinner position i.
     */
    private List<Integer> pofids;

    private ProgressDialog progressDialog;

    public ExaminationActivityExamCertificateFragment() {
        super(new ExamCertTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_examination_certificate, container, false);

        // The progress dialog needs an activity context, so it is only created while the fragment
        // is attached.
        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Daten werden abgerufen");
        }

        Button btn_send = (Button) rootView.findViewById(R.id.btn_request_certificate);
        spinnerStudiengang = (Spinner) rootView.findViewById(R.id.spinner_studiengang);
        spinnerEmail = (Spinner) rootView.findViewById(R.id.spinner_email);

        // Placeholder entries shown before any data arrives. Because pofids stays empty, selecting
        // the placeholder never sets poid, and sendData asks for a study program.
        itemsStudiengang = new ArrayList<>();
        itemsStudiengang.add("- Keine Einträge vorhanden -");
        itemsEmail = new ArrayList<>();
        itemsEmail.add("- Keine Einträge vorhanden -");

        adapterStudiengang = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsStudiengang);
        adaperEmail = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsEmail);

        spinnerStudiengang.setAdapter(adapterStudiengang);
        spinnerEmail.setAdapter(adaperEmail);

        pofids = new ArrayList<>();

        spinnerStudiengang.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes pofids directly because the study-program list has no header
                // entry. Example: three programs come back and only the second and third have a
                // positive maxnote. The spinner then shows two labels, and position 1 yields the
                // third program's pofid.
                if (pofids != null && pofids.size() > 0) {
                    poid = pofids.get(position).longValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                poid = null;
            }
        });

        spinnerEmail.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is always the header or placeholder row, so it clears the address
                // instead of taking it.
                if (position != 0) {
                    mailaddress = adaperEmail.getItem(position);
                }
                else {
                    mailaddress = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mailaddress = null;
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_cert));
        }
        // No menu entries of its own; the menu callbacks below only defer to the superclass.
        setHasOptionsMenu(false);

        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.loadCurrentTheme(getActivity());
        themeManager.applyThemeToButton(btn_send, null, false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the options on every resume, not only the first. fetchData shows the progress
        // dialog that onSyncResult later dismisses.
        fetchData(false);
    }

    @Override
    protected void onSyncResult(String action, Serializable result, boolean manualRefresh) {
        // Dismissed before the result is checked, so the dialog also closes when the sync yields
        // null or an unexpected type.
        progressDialog.dismiss();
        // The result type tells the two actions apart. Options from "get" refill the spinners, and
        // a confirmation from "post" shows the success message. Any other type is ignored.
        if (result != null) {
            if (result instanceof WsExamConfirmationOptions) {
                setEntries((WsExamConfirmationOptions) result);
            }

            else if (result instanceof WsExamConfirmation && getActivity() != null) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setMessage("Leistungsnachweis erfolgreich angefordert");

                // The empty handler only lets the button close the dialog.
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The dialog must be shown before sync; onSyncFinished dismisses it, also after an error.
     */
    public void fetchData(final boolean manualRefresh) {
        progressDialog.show();
        sync("get",manualRefresh);
    }

    /**
     * Checks the study program first and the email second, so only one hint dialog is shown even
     * when both are missing.
     */
    public void sendData() {

        if (poid != null) {
            if (mailaddress != null) {
                WsExamConfirmation wsConfirmation = new WsExamConfirmation();
                Out.i(getClass().getSimpleName(),mailaddress + ", " + poid);
                wsConfirmation.setMailaddress(mailaddress);
                wsConfirmation.setPoid(poid);

                // Posted as a manual refresh, carrying the confirmation as the payload.
                sync("post", true, wsConfirmation);
            }
            else if (getActivity() != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Bitte wählen Sie eine E-Mail-Adresse aus");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }

        else if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage("Bitte wählen Sie einen Studiengang aus");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    public interface OnItemSelectedListener {
        void onExamResultDetailContactItemSelected(final WsPerson wsPerson);
    }

    /**
     * Rebuilds the spinner lists from the server options. The email list gets a "- auswählen -"
     * header at index 0, so its positions are shifted by one. The study-program list has no
     * header, so its positions line up with pofids.
     */
    public void setEntries(WsExamConfirmationOptions options) {
        if (options == null) {
            return;
        }
        // A null address list keeps the previous items instead of clearing them.
        if (options.getMailaddresses() != null) {
            itemsEmail = new ArrayList<>();
            itemsEmail.add("- auswählen -");
            for (int i = 0; i < options.getMailaddresses().size(); i++) {
                itemsEmail.add(options.getMailaddresses().get(i));
            }
        }
        if (options.getStudiengaenge() != null) {
            itemsStudiengang = new ArrayList<>();
            // keep the ids in step with the freshly built label list
            pofids.clear();
            for (int i = 0; i < options.getStudiengaenge().size(); i++) {
                WsStudiengangTn studiengangEntry = options.getStudiengaenge().get(i);
                Out.i(getClass().getSimpleName(),options.getStudiengaenge().get(i).getPofid() + ", " + options.getStudiengaenge().get(i).getLabel());

                // Only programs with a positive maxnote are listed. A program with maxnote 0 never
                // appears and so can never become poid.
                if (studiengangEntry.getMaxnote() > 0) {
                    pofids.add(studiengangEntry.getPofid());
                    itemsStudiengang.add(studiengangEntry.getLabel());
                }

            }
        }

        adapterStudiengang = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsStudiengang);
        adaperEmail = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsEmail);

        spinnerEmail.setAdapter(adaperEmail);

        // When every program was filtered out, the study-program spinner keeps its old adapter and
        // a notice is shown instead.
        if (itemsStudiengang.size() != 0) {
            spinnerStudiengang.setAdapter(adapterStudiengang);
            spinnerEmail.setSelection(0);
            adapterStudiengang.notifyDataSetChanged();
        }
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("Sie haben noch keine Prüfungsleistung erbracht.")
                    .setPositiveButton("Ok", null)
                    .create();
            alertDialog.show();
        }
        // Size 2 means the header plus exactly one address, so that address is preselected. The
        // email listener then fills mailaddress without the user touching the spinner.
        if (itemsEmail.size() == 2) {
            spinnerEmail.setSelection(1);
        }
        adaperEmail.notifyDataSetChanged();

    }

}
