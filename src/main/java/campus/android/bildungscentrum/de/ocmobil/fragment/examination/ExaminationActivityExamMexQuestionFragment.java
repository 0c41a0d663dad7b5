/*
 * Shows the questions of one stored mEx project, chosen by an id from the fragment arguments, and
 * drives its download and upload through MexTask sync requests. onResume loads the project from
 * LfkManager and updateView fills the list and labels the action button, which downloads when the
 * project has no questions and otherwise checks the questions before offering an upload. After a
 * successful sync the project is reloaded from storage; an upload also shows a dialog with the
 * achieved percentage and pass status. A tapped question goes to the hosting activity, which must
 * implement OnItemSelectedListener.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.mex.MexQuestionAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProjectType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkStatus;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManager;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManagerImpl;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MexTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.text.NumberFormat;

public class ExaminationActivityExamMexQuestionFragment extends
        SyncableFragment<MexTask> {

    /**
     * Binds a new MexTask as syncTask for the load and upload requests.
     */
    public ExaminationActivityExamMexQuestionFragment() {
        super(new MexTask());
    }

    private static final String TASK_CODE_GET_EXAM_MEX_PROJECT_WS = "getEMexProjectWS";
    private static final String TASK_CODE_SEND_EXAM_MEX_PROJECT_WS = "sendEMexProjectWS";

    private MexQuestionAdapter adapter;

    private TextView listHeader;
    private Button btnAction;
    private ListView listView;
    private LfkManager lfkManager;
    private ProgressDialog progressDialog = null;

    /**
     * Read from the arguments in onCreateView and used to reload the project on resume and after
     * each sync.
     */
    private Long projectid;
    /**
     * Replaced by a fresh load in onResume and after each successful sync, so it follows the
     * stored state.
     */
    private LfkProject project;

    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onMexQuestionItemSelected(LfkQuestion question);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate( R.layout.fragment_examination_mex_questions, container, false);

        progressDialog = new ProgressDialog(getActivity());
        listHeader = (TextView) fragmentView.findViewById(R.id.txt_title);
        btnAction = (Button) fragmentView.findViewById(R.id.btn_mex_action);
        // No questions means download; otherwise every non-description question must be done, and
        // a non self-evaluation project with a first upload also needs at least one ANSWERED
        // question. E.g. a graded project uploaded once, all questions done but none ANSWERED,
        // only gets a toast.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (project.getQuestions().size() == 0) {
                    fetchData(true);
                } else {
                    if (areAllQuestionsProcessed(project)) {
                        if(project.getFirstUpload() != null && project.getTyp() != LfkProjectType.Self_Evaluation) {
                            if (isAtLeastOneQuestionChangedAfterFirstUpload(project)) {
                                showUploadDialog();
                            }else {
                                Toast.makeText(getActivity(), getString(R.string.lfk_upload_no_change_after_first), Toast.LENGTH_LONG).show();
                            }
                        } else
                            showUploadDialog();

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.lfk_upload_some_questions_open), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        listView = (ListView) fragmentView.findViewById(R.id.list_mex_questions);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Each row item is cast to LfkQuestion before being handed to the activity.
                if(listener != null)
                    listener.onMexQuestionItemSelected((LfkQuestion) adapter.getItem(position));
            }
        });

        lfkManager = new LfkManagerImpl(getActivity());
        Bundle args = getArguments();
        if(args != null) {
            // A missing key yields 0; without any arguments projectid keeps its initial null.
            projectid = args.getLong("de.netzfactor.nfcampus.lfk.LfkProject", 0L);
            Out.i(getClass().getSimpleName(), "ID " + projectid);
        }

        ThemeManager.getInstance().applyThemeToButton(btnAction, null, false);

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_mex));

        // This screen adds no menu items.
        setHasOptionsMenu(false);
        return fragmentView;
    }

    /**
     * Description questions are skipped; any other question still OPEN fails the check. An empty
     * list passes, but the button handler tests for no questions first.
     */
    private boolean areAllQuestionsProcessed(LfkProject project) {
        for (LfkQuestion question : project.getQuestions()) {
            if(question.getType() != LfkQuestionType.DESCRIPTION && question.getStatus() == LfkQuestionStatus.OPEN)
                return false;
        }
        return true;
    }

    /**
     * True as soon as one non-description question has status ANSWERED; description entries never
     * count.
     */
    private boolean isAtLeastOneQuestionChangedAfterFirstUpload(LfkProject project) {
        for (LfkQuestion question : project.getQuestions()) {
            if(question.getType() != LfkQuestionType.DESCRIPTION && question.getStatus() == LfkQuestionStatus.ANSWERED)
                return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();

		// Reloads from storage on every resume, so answers saved on a question screen show when
		// the user returns.
		project = lfkManager.loadProjectById(projectid);
		listHeader.setText(project.getName());
		updateView();
    }

    @Override
    protected void onSyncResult(String task, Serializable syncResultData, boolean lastTaskForSyncCycle) {
        // Only a BooleanWrapper holding true is handled; other results leave the view as it was.
        if (syncResultData instanceof BooleanWrapper) {
            if (((BooleanWrapper) syncResultData).value) {
                // Task names are matched as the group ident followed by the request name given in
                // startProjectUploading or fetchData.
                if (task.equals(syncTask.getGroupIdent() + "uploadProject")) {
                    project = lfkManager.loadProjectById(projectid);
                    updateView();

                    StringBuilder stringBuilder = new StringBuilder();

                    NumberFormat nf = NumberFormat.getPercentInstance();
                    // Self-evaluation reports the first upload; other types prefer the second
                    // upload and fall back to the first, adding no score line when neither exists.
                    if(project.getTyp() == LfkProjectType.Self_Evaluation) {
                        stringBuilder.append("Sie haben bei Ihrem Upload ");
                        stringBuilder.append(nf.format(project.getFirstUpload().getProzent().doubleValue()/100));
                        stringBuilder.append(" erreicht.");
                    }
                    else {
                        if (project.getSecondUpload() != null) {
                            stringBuilder.append("Sie haben bei Ihrem Upload ");
                            stringBuilder.append(nf.format(project.getSecondUpload().getProzent().doubleValue()/100));
                            stringBuilder.append(" erreicht.");
                        } else if (project.getFirstUpload() != null)
                        {
                            stringBuilder.append("Sie haben bei Ihrem Upload ");
                            stringBuilder.append(nf.format(project.getFirstUpload().getProzent().doubleValue()/100));
                            stringBuilder.append(" erreicht.");
                        }
                    }

                    // A status line is added only for these two states; any other status shows
                    // just the score.
                    if(project.getStatus() == LfkStatus.BESTANDEN)
                        stringBuilder.append("\nSie haben teilgenommen.");
                    else if(project.getStatus() == LfkStatus.DURCHGEFALLEN)
                        stringBuilder.append("\nSie haben nicht bestanden.");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(stringBuilder.toString()).setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    builder.show();
                }else if(task.equals(syncTask.getGroupIdent() + "loadProject")){
                    project = lfkManager.loadProjectById(projectid);
                    updateView();
                }
            }
        }
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Both parts read the project field, so a project must be loaded before this runs.
     */
    private void updateView(){
        updateListView();
        updateActionButtonView();
    }

    /**
     * The adapter is created once and reused; each call hands it the current question list.
     */
    private void updateListView(){
        if (adapter == null)
            adapter = new MexQuestionAdapter(getActivity());

        adapter.setLfkList(project.getQuestions());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checked in order: an empty question list shows Download even for a read-only project, a
     * read-only project hides the button, all others show Upload.
     */
    private void updateActionButtonView(){
        if (project.getQuestions().size() == 0) {
            btnAction.setText("Download");
            btnAction.setEnabled(true);
        } else if(project.getReadonly()){
            btnAction.setVisibility(View.GONE);
        }
        else {
            btnAction.setText("Upload");
            btnAction.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Throws at attach time when the host activity lacks the listener interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnItemSelectedListener))
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");

        listener = (OnItemSelectedListener) activity;
    }


    /**
     * Requests loadProject for projectid; hideLoadAnimation goes to addSyncRequest while the
     * request itself always gets false, and the progress dialog is shown either way.
     */
    private void fetchData(boolean hideLoadAnimation) {
        SyncRequest request = new SyncRequest(syncTask.getGroupIdent(), "loadProject", syncTask, false, projectid);
        SyncManager.addSyncRequest(getActivity(), request, hideLoadAnimation);

        progressDialog.setMessage("Lade mEx-Projekt");
        progressDialog.show();

    }

    /**
     * Sends the whole project as the request payload; success is handled by the uploadProject
     * branch of onSyncResult.
     */
    private void startProjectUploading(){
        SyncRequest request = new SyncRequest(syncTask.getGroupIdent(), "uploadProject", syncTask, false, project);
        SyncManager.addSyncRequest(getActivity(), request, true);

        progressDialog.setMessage("Sende mEx-Projekt");
        progressDialog.show();
    }

    /**
     * Loads the project if none is held, then picks the text: without a first upload the
     * self-evaluation or first-upload message by type, otherwise the second-upload message.
     */
    private void showUploadDialog(){
        if(project == null){
            project = lfkManager.loadProjectById(projectid);
        }
        String message = "";
        if(project.getFirstUpload() == null) {
            if(project.getTyp() == LfkProjectType.Self_Evaluation)
                message = getString(R.string.lfk_upload_message);
            else
            message = getString(R.string.lfk_first_upload_message);
        } else {
            message = getString(R.string.lfk_second_upload_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Upload",
                        new DialogInterface.OnClickListener() {
                            // Only the Upload button starts the upload; cancel closes the dialog
                            // without action.
                            public void onClick(DialogInterface dialog, int id) {
                                startProjectUploading();
                            }
                        })
                .setNegativeButton("Abbruch",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        builder.show();
    }
}
