/*
 * Shows the details of one exam result as a list of rows: lecturers, then date and time, place,
 * exam type, attendance, grade, pass state, points, reasoning and grade distribution. onCreateView
 * builds the list and an adapter that share the `entries` list. It then reads a
 * TransferWrapperExamResultDetail from the arguments and hands it to setEntries, which clears and
 * rebuilds `entries` in place and notifies the adapter. Taps go to the host activity through
 * OnItemSelectedListener, which onAttach requires and stores. Lecturer rows go to the contact
 * callback, and rows with inline content or a URL go to the webview callback.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ExamResultDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamResultDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.LecturerResultComparator;
import campus.android.bildungscentrum.de.ocmobil.helper.LecturerResultWrapper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.TransferWrapperExamResultDetail;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamLecturerResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment showing the details of a single exam result.
 */
public class ExaminationActivityExamResultsDetailFragment extends Fragment{

    /**
     * The fragment argument representing the item entry that this fragment
     * represents.
     */
    public static final String ARGS_RESULT = "argsResult";

    /**
     * The adapter for this lists entries.
     */
    private ExamResultDetailListAdapter libraryListAdapter;

    /**
     * The data represented by this fragment.
     */
    private List<ExamResultDetailEntry> entries;

    /**
     * Host activity stored in onAttach; the click handler still checks it for null before each
     * call.
     */
    private OnItemSelectedListener listener;

    /**
     * Callbacks the host must implement: lecturer rows pass their WsPerson, the reasoning row
     * passes its text with isURL false, and the grade distribution row passes the result's object
     * id string with isURL true.
     */
    public interface OnItemSelectedListener {
        void onExamResultDetailContactItemSelected(WsPerson entry);

        void onExamResultDetailWebviewItemSelected(String content, String title, boolean isURL);

    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment.
     */
    public ExaminationActivityExamResultsDetailFragment(){
        //Intentionally empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containter, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_examination_results_detail, containter, false);

        // A fresh list on every view creation, given by reference to the adapter, so setEntries
        // must mutate this same object rather than replace it.
        entries = new ArrayList<>();
        ListView list = (ListView) rootView.findViewById(R.id.list_exam_result_details);
        final TextView txt = (TextView) rootView.findViewById(R.id.txt_title);
        list.setAdapter(this.libraryListAdapter = new ExamResultDetailListAdapter(getActivity(), R.layout.list_item_exam_result_detail, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row kind is chosen by the first non-null field: person, then inline webview
                // content, then webview URL; rows with none of them (grade, points, attendance)
                // ignore taps.
                ExamResultDetailEntry target = libraryListAdapter.getItem(position);
                if(target.getPerson() != null){
                    if(listener != null)
                        listener.onExamResultDetailContactItemSelected(target.getPerson());
                }else if(target.getWebviewContent() != null){
                    if(listener != null)
                        listener.onExamResultDetailWebviewItemSelected(target.getWebviewContent(), target.getTitle(), false);
                }else if(target.getWebviewURL() != null){
                    if(listener != null)
                        listener.onExamResultDetailWebviewItemSelected(target.getWebviewURL(), target.getTitle(), true);
                }
            }
        });

        // Without arguments, or with a null exam result, the list stays empty and the header text
        // keeps its layout default.
        if(getArguments() != null){
            TransferWrapperExamResultDetail arg = (TransferWrapperExamResultDetail) getArguments().getSerializable(ARGS_RESULT);
            if(arg != null && arg.examResult != null){
                txt.setText(arg.examResult.getModul());
                setEntries(arg.examResult, arg.persons);
            }
        }

        // The cast assumes the host is an AppCompatActivity; the title is only set when it has a
        // support action bar.
        if(getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_results));
        //This fragment adds no entries to the action bar.
        setHasOptionsMenu(false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * No state is saved here; the list is rebuilt from the fragment arguments each time the view
     * is created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Fails fast at attach time so the click handler never needs to cast the activity.
        if(!(activity instanceof OnItemSelectedListener)){
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) activity;
    }

    /**
     * Fills the list with the details of the given exam result and its lecturers.
     *
     * @param result The exam result to be displayed.
     * @param persons The lecturers involved in the exam.
     */
    public void setEntries(WsExamResult result, List<WsPerson> persons){

        // A null result leaves the current rows untouched; callers must have run onCreateView
        // first, since `entries` and the adapter are created there.
        if(result == null){
            return;
        }

        Out.i(getClass().getSimpleName(), "result.getUhrzeit  " + result.getUhrzeit() );
        //Clear the current entries.
        entries.clear();

        // Pairs every person with their first lecturer result matched by object id, or with null.
        // `matchedLecturers` counts persons that found a match and later decides whether the points
        // breakdown is shown.
        List<LecturerResultWrapper> lecturerResults = new ArrayList<>();
        int matchedLecturers = 0;
        for(WsPerson p : persons){
            boolean found = false;
            //Only the first matching lecturer result is used per person.
            for(WsExamLecturerResult lr : result.getLecturerResults()){
                if(p.getObjectid().equals(lr.getLecturerid())){
                    lecturerResults.add(new LecturerResultWrapper(lr, p));
                    found = true;
                    matchedLecturers++;
                    break;
                }
            }
            // Persons without a matching result still get a lecturer row, just without a role
            // line.
            if(!found) {
                lecturerResults.add(new LecturerResultWrapper(null, p));
            }
        }


        // The sort order here sets both the order of the lecturer rows and the order of the
        // per-lecturer points in the breakdown below.
        Collections.sort(lecturerResults, new LecturerResultComparator());


        // Lecturer rows always come first and carry the person, so tapping them triggers the
        // contact callback.
        for(LecturerResultWrapper r : lecturerResults){
            //Dozenten
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setIconRessource(R.drawable.profil);
            examResultDetailEntry.setPerson(r.getResultPerson());
            examResultDetailEntry.setTitle(r.getResultPerson().getFullname());
            // A role value R is shown as "(R)" on the second line; a missing wrapper result or a
            // missing role leaves the second line unset.
            if(r.getLecturerResult() != null && r.getLecturerResult().getRole() != null)
                examResultDetailEntry.setSecondline("(" + r.getLecturerResult().getRole() +")");
            entries.add(examResultDetailEntry);

        }
        // The time is appended on its own line only when it is non-empty, giving "<formatted
        // date>\n<time>"; otherwise only the date is shown.
        if(result.getDatum() != null){
            //Termine Zeit
            DateFormat df = GlobalSettings.DATE_FORMAT.DATE_ONLY;
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setIconRessource(R.drawable.termine);
            if(result.getUhrzeit() != null && result.getUhrzeit().length() > 0)
            examResultDetailEntry.setTitle(df.format(result.getDatum())  + "\n" + result.getUhrzeit());
            else examResultDetailEntry.setTitle(df.format(result.getDatum()));
            entries.add(examResultDetailEntry);
        }
        if(result.getOrt() != null && result.getOrt().length() > 0){
            //Wo?
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setIconRessource(R.drawable.navigation);
            // The place is stored both as the title and as a separate place value for the adapter.
            examResultDetailEntry.setPlace(result.getOrt());
            examResultDetailEntry.setTitle(result.getOrt());
            entries.add(examResultDetailEntry);
        }
        if(result.getPruefung() != null && result.getPruefung().length() > 0){
            //Welche Prüfung
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setTitle(result.getPruefung());
            examResultDetailEntry.setIconRessource(R.drawable.pruefung);
            entries.add(examResultDetailEntry);
        }
        if(result.getErschienen() != null && result.getErschienen().length() > 0){
            //Erschienen
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setSubtitle(result.getErschienen());
            examResultDetailEntry.setTitle("Erschienen");
            entries.add(examResultDetailEntry);
        }
        if(result.getNoteKurz() != null && result.getNoteKurz().length() > 0){
            //Note
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setSubtitle(result.getNoteKurz());
            examResultDetailEntry.setTitle("Note");
            entries.add(examResultDetailEntry);
        }
        // Skipped when the short grade already reads "bestanden" or "nicht bestanden", so the pass
        // state is not shown twice; a null Boolean also omits the row.
        if(result.getBestanden() != null && !"bestanden".equals(result.getNoteKurz()) && !"nicht bestanden".equals(result.getNoteKurz())){
            //Bestanden?
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setSubtitle(result.getBestanden()? "ja" : "nein");
            examResultDetailEntry.setTitle("Bestanden");
            entries.add(examResultDetailEntry);
        }
        if(result.getPunkte() != null){
            //Punkte
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setSubtitle(result.getPunkte() +"");
            examResultDetailEntry.setTitle("Punktzahl");
            // With two or more matched lecturers, each lecturer's points are listed. Example:
            // points 12 and 15 build "\n+12\n+15". Dropping the first two characters gives
            // "12\n+15", and the two-space prefix makes it "  12\n+15". Wrappers without a result
            // add nothing.
            if(matchedLecturers >= 2){
                StringBuilder sb = new StringBuilder();
                for(LecturerResultWrapper d : lecturerResults){
                    if(d.getLecturerResult() != null){
                        sb.append("\n");
                        sb.append("+");
                        sb.append(d.getLecturerResult().getPoints());
                    }
                }
                examResultDetailEntry.setSubsubtitle("  " + (sb.length() > 2 ? sb.toString().substring(2) : ""));
            }
            entries.add(examResultDetailEntry);
            // The maximum points row is nested inside the points branch, so it never appears
            // without a points row.
            if(result.getMaxPunkte() != null){
                //Max. Punkte
                ExamResultDetailEntry maxPointsEntry = new ExamResultDetailEntry();
                maxPointsEntry.setSubtitle(result.getMaxPunkte() + "");
                maxPointsEntry.setTitle("Erreichbare Punkte");
                entries.add(maxPointsEntry);
            }
        }
        if(result.getBegruendung() != null && result.getBegruendung().length() > 0){
            //Begründung
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setSubtitle("öffnen");
            examResultDetailEntry.setTitle("Begründung");
            // Tapping this row sends the reasoning text to the webview callback as content, not as
            // a URL.
            examResultDetailEntry.setWebviewContent(result.getBegruendung());
            entries.add(examResultDetailEntry);
        }
        // Boolean.TRUE.equals treats a null flag as false; the row also requires an object id,
        // which becomes the URL argument.
        if(Boolean.TRUE.equals(result.getNotenspiegel()) && result.getObjectid() != null){
            //Notenspiegel
            ExamResultDetailEntry examResultDetailEntry = new ExamResultDetailEntry();
            examResultDetailEntry.setTitle("Notenspiegel");
            examResultDetailEntry.setIconRessource(R.drawable.eye);
            examResultDetailEntry.setWebviewURL(result.getObjectid().toString());
            entries.add(examResultDetailEntry);
        }
        // Refreshes the list once, after all rows have been added.
        libraryListAdapter.notifyDataSetChanged();
    }
}
