/*
 * Lists the content sections of one module description and hands a tapped section's title and text
 * to the host activity. The module comes either as a bean in the arguments, from the shared
 * per-class saved state, or by id through the ModulesTask sync. For the sync, "load" fetches the
 * whole portal and the module is looked up by id; if it is missing there, "loadID" fetches it on
 * its own. Each path ends in setEntries, which fills the header and the adapter.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ModulesDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulBeschreibungBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulportalBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.StudiengangBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.TitleTextBean;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ModulesTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Listet die Inhaltsabschnitte einer Modulbeschreibung auf.
 *
 */
public class ModuleDetailFragment
        extends SyncableFragment<ModulesTask> {

    /**
     * The host activity, set in onAttach; item clicks are forwarded to it.
     */
    private OnItemSelectedListener listener;

    private ModulesDetailListAdapter adapter;
    private ModulBeschreibungBean modulBeschreibungBean;
    private StudiengangBean studiengangBean;
    private String institute;

    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtSubSubTitle;

    /**
     * The module description id to fetch, or null when none was passed; the argument value -1 is
     * turned into null.
     */
    private Long id;

    /**
     * Only the most recent progress dialog is held, so stopRefreshing can close only that one.
     */
    private ProgressDialog dialog;


    /**
     * SyncableFragment gets its own ModulesTask instance, which serves the "load" and "loadID"
     * actions.
     */
    public ModuleDetailFragment() {
        super(new ModulesTask());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_module_detail_list, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");

        ListView listView = (ListView) rootView.findViewById(R.id.list_modules);

        txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        txtSubTitle = (TextView) rootView.findViewById(R.id.txt_subtitle);
        txtSubSubTitle = (TextView) rootView.findViewById(R.id.txt_subsubtitle);

        // Reset on each view creation so that an id from an earlier view cannot trigger a fetch.
        this.id = null;

        // Shared per class name, so a stored state is used only when the arguments pass neither a
        // bean nor an id.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(this.getClass().getName());

        if (getArguments() != null) {
            this.modulBeschreibungBean = (ModulBeschreibungBean) getArguments().getSerializable("modulBeschreibungBean");
            this.studiengangBean = (StudiengangBean) getArguments().getSerializable("studiengangBean");
            this.institute = getArguments().getString("institut", null);
            // getLong returns -1 when "mbid" is absent, which the check below maps to null. The
            // institute is read under the key "institut", while the saved state uses "institute".
            this.id = getArguments().getLong("mbid", -1);

            Out.i(getClass().getSimpleName(), "ARG ID: " + id);

            if (id == -1) {
                id = null;
            }
        }

        //if savedInstanceState is not null then	restore value
        if (savedState != null && this.modulBeschreibungBean == null && id == null) {
            Out.i(getClass().getSimpleName(), "Restoring state");
            this.modulBeschreibungBean = (ModulBeschreibungBean) savedState.getSerializable("modulBeschreibungBean");
            this.studiengangBean = (StudiengangBean) savedState.getSerializable("studiengangBean");
            this.institute = savedState.getString("institute", null);
        }

        // The adapter starts empty and is filled only by setEntries.
        ArrayList<TitleTextBean> list = new ArrayList<>();

        listView.setAdapter(adapter = new ModulesDetailListAdapter(
                this.getActivity(),
                R.layout.list_item_module,
                list));

        // Passes the clicked TitleTextBean's title and text to the listener. No click is forwarded
        // while no listener is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (listener != null) {
                    listener.onModuleDetailSelected(
                            adapter.getItem(position).getTitle(),
                            adapter.getItem(position).getText());
                }
            }
        });

        if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Moduldetails");
        }

        setHasOptionsMenu(false);

        Out.i(getClass().getSimpleName(), "ID: " + id);

        // A fetch and a direct display can both happen: a bean from the arguments is shown at
        // once, and the sync result later replaces it.
        if (id != null) {
            this.fetchData(false);
        }

        if (this.modulBeschreibungBean != null) {
            this.setEntries(modulBeschreibungBean, studiengangBean, institute);
        }

        return rootView;
    }


    /**
     * Each call builds a new dialog. It is skipped when the fragment has no activity, and
     * stopRefreshing then finds nothing to dismiss.
     */
    public void startRefreshing() {
        if (getActivity() != null) {
            dialog = new ProgressDialog(this.getActivity());
            dialog.setMessage("Daten werden abgerufen");
            dialog.show();
        }
    }


    @Override
    public void stopRefreshing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * The sync result can be a whole ModulportalBean or a single ModulBeschreibungBean. For a
     * portal, the module is looked up in the map under id. For example, with id 42 missing from
     * the map, a "loadID" request for 42 follows, and its single-bean result goes to the second
     * branch.
     */
    @Override
    protected void onSyncResult(String action, Serializable serializable, boolean isNewData) {
        stopRefreshing();

        if (serializable instanceof ModulportalBean) {
            ModulportalBean modulportalBean = (ModulportalBean) serializable;

            modulBeschreibungBean = modulportalBean.getModulbeschreibungmap().get(id);

            if (modulBeschreibungBean != null) {
                // Picks the first course whose description list contains id. If none does, the
                // studiengangBean from earlier stays in use.
                for (StudiengangBean studiengangBean: modulportalBean.getStudienganglist()) {
                    if (studiengangBean.getModulbeschreibunglist().contains(id)) {
                        this.studiengangBean = studiengangBean;
                        break;
                    }
                }
                setEntries(modulBeschreibungBean, studiengangBean, institute);
            } else if (id != null) {
                // Nicht im Gesamtbestand enthalten, daher einzeln nachladen
                fetchDataForId(true);
            }
        }
        else if (serializable instanceof ModulBeschreibungBean) {
            modulBeschreibungBean = (ModulBeschreibungBean) serializable;
            setEntries(modulBeschreibungBean, studiengangBean, institute);
        }
    }


    /**
     * Shows the progress dialog, then starts the "load" sync; ignoreCache is passed on to sync.
     */
    public void fetchData(boolean ignoreCache) {
        this.startRefreshing();
        this.sync("load", ignoreCache);
    }

    /**
     * Like fetchData, but it requests the single description for the current id under "loadID".
     */
    public void fetchDataForId(boolean ignoreCache) {
        this.startRefreshing();
        this.sync("loadID", ignoreCache, id);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_module, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * The beans are written only while a module description is loaded, and the institute is always
     * written. The same Bundle is also placed in the shared per-class store that onCreateView
     * reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(outState);
        if (modulBeschreibungBean != null) {
            outState.putSerializable("modulBeschreibungBean", modulBeschreibungBean);
            outState.putSerializable("studiengangBean", studiengangBean);
        }
        outState.putString("institute", institute);
        GlobalFragmentStateManager.setSavedState(this.getClass().getName(), outState);
    }


    /**
     * A host that does not implement OnItemSelectedListener makes attaching fail with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }

        listener = (OnItemSelectedListener) activity;
    }


    public interface OnItemSelectedListener {
        void onModuleDetailSelected(String title, String text);
    }


    /**
     * A null modulBean leaves the header and list unchanged. With a course, the title shows the
     * course's institute, the subtitle shows course and subject on two lines, and the sub-subtitle
     * shows the module name. Without a course, a non-empty institute goes to the title and the
     * module name to the subtitle. Otherwise only the title is set, to the module name. Views that
     * a branch does not set keep their earlier text.
     */
    public void setEntries(ModulBeschreibungBean modulBean, StudiengangBean studiengangBean, String institute) {

        if (modulBean == null) {
            Out.i(getClass().getSimpleName(), "RESULT IS NULL");
            return;
        }

        this.modulBeschreibungBean = modulBean;

        if (studiengangBean != null && modulBeschreibungBean != null) {
            txtTitle.setText(studiengangBean.getInstitut());
            txtSubTitle.setText(studiengangBean.getStudiengang() + "\n" + studiengangBean.getStudienfach());
            txtSubSubTitle.setText(modulBeschreibungBean.getName());
        }
        else if (modulBeschreibungBean != null) {
            if (institute != null && institute.length() > 0) {
                txtTitle.setText(institute);
                txtSubTitle.setText(modulBeschreibungBean.getName());
            }
            else {
                txtTitle.setText(modulBeschreibungBean.getName());
            }
        }

        // The adapter is cleared first, so a module with no content list shows an empty list
        // rather than the previous entries.
        adapter.clear();

        if (modulBean.getContentlist() != null && modulBean.getContentlist().size() > 0) {
            adapter.addAll(modulBean.getContentlist());
        }

        adapter.notifyDataSetChanged();
    }
}
