/*
 * Shows the examination menu as a set of tiles and lets the user pick their current study
 * programme. onCreateView loads the stored login and makes tiles visible according to the user's
 * groups. Each tile click goes to the hosting activity through OnItemSelectedListener with a fixed
 * index; the open-book tile starts OBKListActivity itself. The view then starts the
 * "getRegulation" sync, whose list result is kept in studiengangList. The options menu item shows
 * that list in a dialog, and the chosen entry's object id is written to the "col_user"
 * preferences. onAttach must run with an activity that implements the listener, or attaching
 * fails.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.obk.OBKListActivity;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsStudiengangTn;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class provides the structure to the end user for the examination area
 * of the application.
 */
public class ExaminationActivityFragment extends SyncableFragment<ExamTask> {
    /**
     * The hosting activity, set in onAttach; tile clicks and the change-programme menu item report
     * to it.
     */
    private OnItemSelectedListener listener;
    /**
     * Kept as a field so the list's click handler can dismiss the dialog after storing the choice;
     * it is replaced each time showSelectionDialog builds a new dialog.
     */
    private Dialog selectionDialog;

    /**
     * Filled only by onSyncResult and null until a list result arrives; while it is null, the
     * change-programme menu item does nothing.
     */
    private ArrayList<WsStudiengangTn> studiengangList;

    /**
     * The main constructor.
     */
    public ExaminationActivityFragment() {
        // The ExamTask handed to SyncableFragment runs the syncs this fragment starts, such as
        // "getRegulation", and its results come back through onSyncResult.
        super(new ExamTask());
    }

    /**
     * Any ArrayList result is taken as the programme list, whatever the key or success flag; any
     * other result type is ignored and the previous list is kept.
     */
    @Override
    protected void onSyncResult(String key, Serializable result, boolean success) {
        if (result instanceof ArrayList) {
            studiengangList = (ArrayList<WsStudiengangTn>) result;
        }
    }

    /**
     * This method shows the dialog which enables the user to change the current
     * selected studiengang.
     *
     * @param result The actual list of all available studiengang of the
     *               authenticated user.
     */
    private void showSelectionDialog(final ArrayList<WsStudiengangTn> result) {
        // Does nothing when the fragment is detached or the list is null or empty, so no empty
        // dialog is ever shown.
        if (getActivity() != null) {
            if (result != null && result.size() > 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle("Studiengang auswählen:");

                ListView list = new ListView(getActivity());
                // Labels are copied in list order, so a clicked position indexes result directly;
                // for example, position 2 stores result.get(2).getObjectid().
                String[] arr = new String[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    arr[i] = result.get(i).getLabel();
                }

                list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, arr));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the chosen object id as a long under "selectedPO" in the private
                        // "col_user" preferences; apply writes to disk in the background.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("col_user", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putLong("selectedPO", result.get(position).getObjectid()).apply();
                        // The field is assigned before show() is called, so it already refers to
                        // this dialog when any row can be clicked.
                        selectionDialog.dismiss();
                    }
                });

                dialogBuilder.setView(list);
                selectionDialog = dialogBuilder.create();
                selectionDialog.show();
            }
        }
    }

    /**
     * This method fetches the data and initiates the view.
     */
    public void fetchData() {
        // Starts the "getRegulation" sync; the data arrives later in onSyncResult, not as a return
        // value. Because onCreateView calls this, the sync starts each time the view is rebuilt.
        sync("getRegulation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examination, container, false);

        // The login is read from storage first, so getGroups reflects the stored login before any
        // tiles are chosen.
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.loadLoginFromStorage(getActivity());

        LinearLayout examination = (LinearLayout) view.findViewById(R.id.layout_examination);
        LinearLayout examinationResults = (LinearLayout) view.findViewById(R.id.layout_examination_results);
        LinearLayout examinationDates = (LinearLayout) view.findViewById(R.id.layout_examination_dates);
        LinearLayout mex = (LinearLayout) view.findViewById(R.id.layout_mex);
        LinearLayout certificate = (LinearLayout) view.findViewById(R.id.layout_certificate);
        LinearLayout openBook = (LinearLayout) view.findViewById(R.id.layout_open_book);

        final View dividerExamination = view.findViewById(R.id.divider_examination);
        final View dividerExaminationResults = view.findViewById(R.id.divider_examination_results);
        final View dividerExaminationDates = view.findViewById(R.id.divider_examination_dates);
        final View dividerMEX = view.findViewById(R.id.divider_mex);
        final View dividerCertificate = view.findViewById(R.id.divider_certificate);
        final View dividerOpenBook = view.findViewById(R.id.divider_open_book);

        // Tiles are only ever switched to VISIBLE here. A user in several groups gets the tiles of
        // every matching group, and groups other than STUDENT, LECTURER and MEX add no tiles.
        for (WsUserGroup group : loginManager.getGroups()) {
            switch (group) {
                case STUDENT:
                    Out.i(getClass().getSimpleName(), "Found STUDENT");

                    examinationResults.setVisibility(View.VISIBLE);
                    dividerExaminationResults.setVisibility(View.VISIBLE);

                    examinationDates.setVisibility(View.VISIBLE);
                    dividerExaminationDates.setVisibility(View.VISIBLE);

                    certificate.setVisibility(View.VISIBLE);
                    dividerCertificate.setVisibility(View.VISIBLE);

                    openBook.setVisibility(View.VISIBLE);
                    dividerOpenBook.setVisibility(View.VISIBLE);

                    break;
                case LECTURER:
                    Out.i(getClass().getSimpleName(), "Found LECTURER");
                    examination.setVisibility(View.VISIBLE);
                    dividerExamination.setVisibility(View.VISIBLE);

                    break;

                case MEX:
                    Out.i(getClass().getSimpleName(), "Found MEX");

                    mex.setVisibility(View.VISIBLE);
                    dividerMEX.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;

            }
        }

        // Index mapping sent to the activity: examination 4, results 0, dates 1, MEX 2,
        // certificate 3. The open-book tile does not use the listener.
        examination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMasterItemSelected(4);
            }
        });
        examinationResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMasterItemSelected(0);
            }
        });
        examinationDates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMasterItemSelected(1);
            }
        });
        mex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMasterItemSelected(2);
            }
        });
        certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMasterItemSelected(3);
            }
        });

        openBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), OBKListActivity.class);
                startActivity(intent);
            }
        });

        ThemeManager themeManager = ThemeManager.getInstance();

        // Each tile icon's drawable is tinted through ThemeManager so the icons match the active
        // theme.
        themeManager.applyThemeToDrawable(((ImageView) view.findViewById(R.id.icon_examination)).getDrawable());
        themeManager.applyThemeToDrawable(((ImageView) view.findViewById(R.id.icon_examination_results)).getDrawable());
        themeManager.applyThemeToDrawable(((ImageView) view.findViewById(R.id.icon_examination_dates)).getDrawable());
        themeManager.applyThemeToDrawable(((ImageView) view.findViewById(R.id.icon_mex)).getDrawable());
        themeManager.applyThemeToDrawable(((ImageView) view.findViewById(R.id.icon_certificate)).getDrawable());
        themeManager.applyThemeToDrawable(((ImageView) view.findViewById(R.id.icon_open_book)).getDrawable());

        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination));
            }
        }


        // The options menu, which holds the change-programme item, is enabled only when the
        // dual_pane resource is false.
        setHasOptionsMenu(!getResources().getBoolean(R.bool.dual_pane));

        fetchData();

        return view;
    }

    /**
     * Adds the exam action-bar items before the superclass's items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_exam, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts only once the programme list has loaded. It shows the dialog and informs the
        // activity, then still returns the superclass's result, so the event is not reported as
        // consumed here.
        if (item.getItemId() == R.id.action_change_studiengang) {
            if (studiengangList != null) {
                Out.i(getClass().getSimpleName(), "CLICKED PO");
                showSelectionDialog(studiengangList);

                if (listener != null) {
                    listener.onMenuePOSelected();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        // Throws a ClassCastException when the activity does not implement OnItemSelectedListener,
        // so listener is set whenever attaching succeeds.
        super.onAttach(activity);

        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
    }

    /**
     * This interface provides methods to communicate with the assigned activity
     * via an listener.
     */
    public interface OnItemSelectedListener {
        /**
         * Is called when the user clicks on one of the tiles in the master
         * layout of this fragment.
         *
         * @param index An int representing the selected tile.
         */
        void onMasterItemSelected(int index);

        /**
         * Is called when the user wants to change his current Prüfungsordnung
         */
        void onMenuePOSelected();
    }
}
