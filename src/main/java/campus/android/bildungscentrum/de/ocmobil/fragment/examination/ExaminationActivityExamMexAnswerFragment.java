/*
 * Shows one question of a locally stored LfkProject and lets the user toggle its answers and step
 * through the questions. The project and question ids come from the fragment arguments;
 * onCreateView loads the project through LfkManagerImpl and looks up the question by id. onResume
 * draws it with initQuestion, and the previous and next buttons move along the question chain.
 * Answer taps change the loaded project objects directly, and onPause writes the project back, so
 * answers persist. The questions button reports to the host activity, which must implement
 * OnItemSelectedListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.mex.MexAnswerAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.mex.LfkRowContent;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkAnswer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionType;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManager;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManagerImpl;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class ExaminationActivityExamMexAnswerFragment extends Fragment implements android.view.View.OnClickListener {
	
	/**
	 * Called when the user wants to leave the answers screen for the question overview.
	 */
	public interface OnItemSelectedListener {
		public void onMexAnswerFinishItemSelected();
	}

    private Button btnQuestions;
	private Button btnPrevious;
    private Button btnNext;
    private TextView txtQuestionText;

    /**
     * Loaded once per view creation, changed in place by answer taps and saved in onPause.
     */
    private LfkProject project;
    /**
     * The question currently displayed; the navigation buttons replace it with its neighbour.
     */
    private LfkQuestion question;

    private LfkManager lfkManager;
	private OnItemSelectedListener listener;
	
    private ListView listview;
    private MexAnswerAdapter adapter;

	public ExaminationActivityExamMexAnswerFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_examination_mex_answers, container, false);

        // Both ids default to 0 when no arguments are present.
        Long questionId = 0L;
        Long projectId = 0L;

        if(getArguments() != null) {
            questionId = getArguments().getLong("de.netzfactor.nfcampus.lfk.LfkQuestion",0);
            projectId = getArguments().getLong("de.netzfactor.nfcampus.lfk.LfkProject",0);
        }



        /************************** INIT *****************************/

        lfkManager = new LfkManagerImpl(getActivity());
        project = lfkManager.loadProjectById(projectId);
        // Linear search by id; without a match question stays null, and onResume then skips
        // drawing it.
        for(LfkQuestion q : project.getQuestions()) {
            if(q.getId().longValue() == questionId.longValue()) {
                question = q;
                break;
            }
        }

        txtQuestionText = rootView.findViewById(R.id.txt_subtitle);
		btnQuestions = rootView.findViewById(R.id.btn_questions);
        btnQuestions.setOnClickListener(this);
		btnPrevious = rootView.findViewById(R.id.btn_previous);
        btnPrevious.setOnClickListener(this);
		btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        TextView projectname = rootView.findViewById(R.id.txt_title);
        projectname.setText(project.getName());

        listview = rootView.findViewById(R.id.list_mex_answers);

        listview.setAdapter(adapter = new MexAnswerAdapter(getActivity()));
        // A tap flips the checked state of the answer behind the row and marks that answer's
        // question ANSWERED; rows with no answer are only redrawn.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                Out.i("LIST", "Click Received");
                LfkAnswer answer = ((LfkRowContent) adapter.getItem(arg2)).lfkAnswer;
                if(answer != null) {
                    LfkQuestion question = answer.getQuestion();
                    if(question != null) {
                        question.setStatus(LfkQuestionStatus.ANSWERED);
                        answer.setChecked(!answer.getChecked());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });




        ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyThemeToButton(btnNext, null,false);
        themeManager.applyThemeToButton(btnPrevious, null,false);
        themeManager.applyThemeToButton(btnQuestions, null,false);


        if(getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_mex));
        }

        // This screen has no action bar items of its own.
        setHasOptionsMenu(false);

		return rootView;
	}


    @Override
    public void onClick(View v) {

        // Previous and next both move the current question, redraw it and scroll to the top. They
        // also store the new id in the arguments, so the view reopens on the same question when it
        // is recreated.
        if(v == btnPrevious && question != null) {
            question = question.getPrevious();
            initQuestion(question);
            listview.setSelectionFromTop(0, 0);
            if(getArguments() != null) {
                getArguments().putLong("de.netzfactor.nfcampus.lfk.LfkQuestion",question.getId());
            }
        } else if(v == btnNext && question != null) {
            question = question.getNext();
            initQuestion(question);
            listview.setSelectionFromTop(0, 0);
            if(getArguments() != null) {
                getArguments().putLong("de.netzfactor.nfcampus.lfk.LfkQuestion",question.getId());
            }
        } else if(v == btnQuestions) {
            if(listener != null) {
                listener.onMexAnswerFinishItemSelected();
            }
        }
    }

    private void initQuestion(LfkQuestion question) {

        if(question.getType() == LfkQuestionType.DESCRIPTION) {
            txtQuestionText.setText("Beschreibung:");
        } else {
            // The displayed number is questionNum when it is nonzero, otherwise nr, and the total
            // is the count of getRealQuestions; this gives text such as "Frage 3 von 10:".
            int questionsc = (question.getQuestionNum() != 0)?question.getQuestionNum():question.getNr();
            txtQuestionText.setText("Frage " + questionsc + " von " + project.getRealQuestions().size() + ":");
        }

        adapter.buildLfkListContent(question);
        adapter.notifyDataSetChanged();

        // The counter starts at 1, so the answer at index k sets list position k+1 and position 0
        // is never changed here.
        int i = 1;
        for(LfkAnswer lfkA : question.getAnswers()) {
            if(lfkA.getChecked()) {
                listview.setItemChecked(i,true);
            } else {
                listview.setItemChecked(i,false);
            }
            i++;
        }

        // The buttons are disabled at either end of the chain, which keeps onClick from moving to
        // a null question.
        if(question.getPrevious() == null)
            btnPrevious.setEnabled(false);
        else
            btnPrevious.setEnabled(true);
        if(question.getNext() == null)
            btnNext.setEnabled(false);
        else
            btnNext.setEnabled(true);
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch(item.getItemId()) {
		default:
			break;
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
        if(question != null) {
            initQuestion(question);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause writes the toggled answers to storage before the screen can be
        // left or destroyed.
        lfkManager.saveProject(project);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a host without the callback interface fails immediately with a
        // ClassCastException.
        if(activity instanceof OnItemSelectedListener)
        	listener = (OnItemSelectedListener) activity;
        else {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }

}
