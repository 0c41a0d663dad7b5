/*
 * Reads a list of exam registrations and an optional registration link from its arguments, shows
 * the list through ExamEventsDetailListAdapter, and shows a themed register button only when a
 * link is present. It also sets the action bar title when the host activity has one.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ExamEventsDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamRegistration;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of an exam event with registration: lists its registration dates (place, lecturers,
 * date and time, deadline) and offers the registration link in the browser.
 */
public class ExaminationActivityExamEventsDetailFragment extends Fragment {

    /**
     * Argument keys: a serialised list of WsExamRegistration, and the registration URL as a
     * string.
     */
    public static final String ARG_DATA = "arg_data";
    public static final String ARG_LINK = "arg_link";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment.
     */
    public ExaminationActivityExamEventsDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_examination_events_detail, container, false);

        // Missing arguments or a missing list fall back to an empty list, so the adapter never
        // gets null.
        List<WsExamRegistration> entries = null;
        String link = null;
        if (getArguments() != null) {
            // Unchecked cast: the value stored under ARG_DATA has to be a List of
            // WsExamRegistration.
            entries = (List<WsExamRegistration>) getArguments().getSerializable(ARG_DATA);
            link = getArguments().getString(ARG_LINK);
        }
        if (entries == null) {
            entries = new ArrayList<>();
        }

        ListView list = rootView.findViewById(R.id.list_exam_event_details);
        list.setAdapter(new ExamEventsDetailListAdapter(getActivity(), R.layout.list_item_exam_event, entries));

        Button btnRegister = rootView.findViewById(R.id.btn_register);
        // Without a link, the button keeps the visibility that the layout gives it.
        if (link != null) {
            // Copied into a final local so the click listener can capture it.
            final String url = link;
            btnRegister.setVisibility(View.VISIBLE);
            ThemeManager.getInstance().applyThemeToButton(btnRegister, null, false);
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startURL(getActivity(), url);
                }
            });
        }

        // The cast assumes the host is an AppCompatActivity; the title is set only when an action
        // bar exists.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_events));

        return rootView;
    }
}
