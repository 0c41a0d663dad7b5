/*
 * Shows the details of a single lecturer exam that the caller passes in the fragment arguments.
 * onCreateView binds a fresh ExamDetailListAdapter and then calls setView, which fills the adapter
 * with section headers and label/value rows built from the entry. The entry is also kept in
 * displayedEntry so the action bar items can use it. One item exports the deadline to a calendar
 * and the other opens a support mail that names the exam id.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ExamDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;

public class ExaminationActivityExamLecturerDetailFragment extends Fragment {

	/**
	 * Argument key under which the caller stores a Serializable ExamEntry; it is read once in
	 * onCreateView.
	 */
	public static final String ARG_ENTRY = "arg_entry";

	private ExamDetailListAdapter adapter;
	/**
	 * Assigned only by setView with a non-null entry; the menu handlers read it afterwards.
	 */
	private ExamEntry displayedEntry;

	public ExaminationActivityExamLecturerDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_examination_lecturer_detail, container, false);
		ListView listView = rootView.findViewById(R.id.list_exam_details);
		// The adapter must exist before setView runs, because setView writes its rows straight
		// into it.
		listView.setAdapter(adapter = new ExamDetailListAdapter(getActivity()));

		if (getArguments() != null) {
			setView((ExamEntry) getArguments().getSerializable(ARG_ENTRY));
		}

        if(getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination));
        }
		// Without this flag onCreateOptionsMenu is never called and the export and contact items
		// do not appear.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_export_mail_cal, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_export:
			if(getActivity() != null && displayedEntry.getFrist() != null){
                IntentManager.startCalendarExport(getActivity(),
						displayedEntry.getFrist().getTime(),
						displayedEntry.getFrist().getTime(),

						"ToDo: " + (displayedEntry.getTodo() != null ? displayedEntry.getTodo() : ""),
						displayedEntry.getName(),
						(displayedEntry.getInstitut() != null ? displayedEntry.getInstitut() + " " : "")
								+ (displayedEntry.getOrt() != null ? displayedEntry.getOrt() : ""));

            }
			break;
		case R.id.action_contact:
			if(getActivity() != null){
                // The subject gets the exam id appended only when one is present, so id 4711 adds
                // " (PrüfungsID 4711)"; the body is empty.
                IntentManager.startMail(getActivity(), "support@college.example",
						"OC-App: Kontaktierung des Lehrendensupport"+
								((displayedEntry.getPruefungsDozentenID() != null)?
										" (PrüfungsID " +
												displayedEntry.getPruefungsDozentenID() + ")": ""),
						"");
            }
			break;
		
		}
		// Handled items still fall through to the superclass, and its return value is what gets
		// reported.
		return super.onOptionsItemSelected(item);
	}
	
	private void setView(ExamEntry entry) {
		if (entry != null) {
			this.displayedEntry = entry;

			// Clearing first stops a repeated call from appending a second copy of every row.
			adapter.clear();
			if (entry.getName() != null) {
				adapter.addSpecialSectionHeaderItem(new ExamDetailEntry(
						entry.getName()));
			}
			if (entry.getPruefungsTyp() != null
					|| entry.getPruefungsDozentenID() != null) {
				adapter.addSectionHeaderItem(new ExamDetailEntry("Prüfung"));
				if (entry.getPruefungsTyp() != null) {
					adapter.addItem(new ExamDetailEntry(entry.getPruefungsTyp(),
							"Prüfungstyp"));

				}
				if (entry.getPruefungsDozentenID() != null) {
					adapter.addItem(new ExamDetailEntry(entry
							.getPruefungsDozentenID() + "", "Prüfungs-ID"));
				}
			}

			if (entry.getTodo() != null || entry.getFrist() != null) {
				adapter.addSectionHeaderItem(new ExamDetailEntry("ToDo"));
				if (entry.getTodo() != null) {
					adapter.addItem(new ExamDetailEntry(entry.getTodo(), "ToDo"));
				}
				if (entry.getFrist() != null) {
					adapter.addItem(new ExamDetailEntry(GlobalSettings.DATE_FORMAT.DATE_ONLY.format(entry
							.getFrist()), "Frist"));
				}
			}

			// Institute and place are joined with a space, so both give "Institut Ort", and an
			// institute alone leaves a trailing space.
			String ort = "";
			if (entry.getInstitut() != null) {
				ort += entry.getInstitut() + " ";
			}
			if (entry.getOrt() != null) {
				ort += entry.getOrt();
			}

			// A semester replaces date and time entirely; without one the formatted date, a space
			// and the time string are concatenated, and either part may be missing.
			String termin = "";
			if (entry.getSemester() != null) {
				termin = entry.getSemester();
			} else {
				if (entry.getPruefungsdatum() != null) {
					termin += GlobalSettings.DATE_FORMAT.DATE_ONLY.format(entry
							.getPruefungsdatum()) + " ";
				}

				if (entry.getPruefungsuhrzeit() != null) {
					termin += entry.getPruefungsuhrzeit();
				}
			}

			// The Prüfungsdaten header appears only if one of its five possible rows will be
			// shown.
			if (ort.length() > 0 || termin.length() > 0
					|| entry.getSchool() != null
					|| entry.getTeilnehmerAnzahl() != null
					|| entry.getMinuten() != null) {
				adapter.addSectionHeaderItem(new ExamDetailEntry("Prüfungsdaten"));
				if (ort.length() > 0) {
					adapter.addItem(new ExamDetailEntry(ort, "Ort"));
				}
				if (entry.getSchool() != null) {
					adapter.addItem(new ExamDetailEntry(entry.getSchool(), "School"));
				}
				if (termin.length() > 0) {
					adapter.addItem(new ExamDetailEntry(termin, "Prüfungstermin"));
				}
				if (entry.getTeilnehmerAnzahl() != null) {
					// The label reads "Angemeldete Teilnehmer" for a count above 1 and
					// "Angemeldeter Teilnehmer" for 1 or less.
					adapter.addItem(new ExamDetailEntry(entry
							.getTeilnehmerAnzahl() + "", "Angemeldete"
							+ ((entry.getTeilnehmerAnzahl() > 1) ? ""
									: "r") + " Teilnehmer"));
				}
				if (entry.getMinuten() != null) {
					adapter.addItem(new ExamDetailEntry(
							entry.getMinuten() + "", "Prüfungsminuten"));
				}
			}
		}
	}
}
