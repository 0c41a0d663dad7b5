/*
 * Presents a course overview with five tappable sections and forwards each tap, with the course
 * data it needs, to the host activity through OnItemSelectedListener. onAttach requires the
 * activity to implement that interface. onCreateView first reads the course values from the
 * arguments, then overrides the id, name, module id and institute with a bundle kept in
 * GlobalFragmentStateManager under this class name plus the course id; onSaveInstanceState writes
 * that bundle. The module section and its divider are hidden when no module id is known.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

/**
 * Course overview/navigation screen
 */
public class CourseFragment extends Fragment {


    /* INSTANCE VARIABLES =================================================================== */


    private OnItemSelectedListener listener;

    /**
     * Read from the arguments first because it forms part of the key of the stored state, which
     * can then overwrite it.
     */
    private Long ownermoduleid;
    /**
     * -1 means no module; onCreateView hides the module section for -1 or null.
     */
    private Long mbid;
    private String moduleName;
    private String institut;
    /**
     * Taken only from the arguments and never saved, so it keeps the argument value after the
     * stored state is restored.
     */
    private List<Long> eventIds;
    private String webinarlink;


    /* METHODS ============================================================================== */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_overview, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");

        // Get arguments from owner class (context-switch relevant data)
        if (getArguments() != null) {
            // A missing key gives 0 from Bundle.getLong, not null, so the lookup key below ends in
            // 0. Without any arguments the id stays null and the key ends in "null".
            ownermoduleid = getArguments().getLong("ownermoduleid");
            moduleName = getArguments().getString("moduleName");
            mbid = getArguments().getLong("mbid", -1);
            institut = getArguments().getString("institut");
            eventIds = (List<Long>) getArguments().getSerializable("eventIds");
            webinarlink = getArguments().getString("webinarlink");
        }

        // The lookup must follow the argument reads because the key needs ownermoduleid; the
        // bundle replaces only the fields that onSaveInstanceState saved.
        Bundle savedFragmentState = GlobalFragmentStateManager.getSavedState(getClass().getName() + ownermoduleid);
        if (savedFragmentState != null) {
            Out.i(getClass().getSimpleName(), "Restoring state");
            ownermoduleid = savedFragmentState.getLong("ownermoduleid");
            moduleName = savedFragmentState.getString("moduleName");
            // If mbid was null at save time, the default -1 here hides the module section.
            mbid = savedFragmentState.getLong("mbid", -1);
            institut = savedFragmentState.getString("institut");
        }

        Out.d(getClass().getName(), "received ownermoduleid: " + ownermoduleid);

        // Load view components
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_course_content);
        LinearLayout moduleLayout = (LinearLayout) view.findViewById(R.id.layout_course_module);
        LinearLayout examLayout = (LinearLayout) view.findViewById(R.id.layout_course_exam);
        LinearLayout personsLayout = (LinearLayout) view.findViewById(R.id.layout_course_persons);
        LinearLayout eventsLayout = (LinearLayout) view.findViewById(R.id.layout_course_events);
        TextView header = (TextView) view.findViewById(R.id.txt_title);


        // Register listeners for the click events
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Each handler reads the fields at click time, so it forwards the restored
                    // values, not the argument values.
                    listener.onCourseOverviewContentSelected(ownermoduleid, moduleName, eventIds);
                }
            }
        });

        moduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The module section passes mbid instead of the course id, plus institut.
                    listener.onCourseOverviewModuleSelected(mbid, moduleName, institut);
                }
            }
        });

        examLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCourseOverviewExamSelected(ownermoduleid, moduleName);
                }
            }
        });

        personsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCourseOverviewPersonsSelected(ownermoduleid, moduleName);
                }
            }
        });

        eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Only the events section also passes the webinar link.
                    listener.onCourseOverviewEventsSelected(ownermoduleid, moduleName, eventIds, webinarlink);

                }
            }
        });

        Out.i(getClass().getSimpleName(), "MBID = " + mbid);
        // The null check comes first because comparing a null Long with -1 would unbox it and
        // throw; for mbid -1, both the module row and its divider are hidden.
        if (mbid == null || mbid == -1) {
            moduleLayout.setVisibility(View.GONE);
            View divider = view.findViewById(R.id.divider_module);
            divider.setVisibility(View.GONE);
        }
        header.setText(moduleName);

        // Apply current theme to icons
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyThemeToImageView((ImageView) view.findViewById(R.id.icon_course_content), true);
        themeManager.applyThemeToImageView((ImageView) view.findViewById(R.id.icon_course_exam), true);
        themeManager.applyThemeToImageView((ImageView) view.findViewById(R.id.icon_course_events), true);
        themeManager.applyThemeToImageView((ImageView) view.findViewById(R.id.icon_course_module), true);
        themeManager.applyThemeToImageView((ImageView) view.findViewById(R.id.icon_course_persons), true);

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_belegbogen));
        }

        // This screen shows no options menu, so the menu overrides below only delegate to the
        // parent.
        setHasOptionsMenu(false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(savedInstanceState);

        if (ownermoduleid != null) savedInstanceState.putLong("ownermoduleid", ownermoduleid);
        if (moduleName != null) savedInstanceState.putString("moduleName", moduleName);
        // Keys are skipped when their value is null, so on restore getLong falls back to its
        // default and getString returns null.
        if (mbid != null) savedInstanceState.putLong("mbid", mbid);
        if (institut != null) savedInstanceState.putString("institut", institut);

        // The bundle is also stored globally under the class name plus course id, so a new
        // instance for the same course restores it in onCreateView even without
        // savedInstanceState.
        GlobalFragmentStateManager.setSavedState(getClass().getName() + ownermoduleid, savedInstanceState);
    }


    /* INTERACTION LISTENER ================================================================= */


    /**
     * Interface which must be implemented by the activity using this fragment
     * to get informed about course (OwnModule) details selection events
     */
    public interface OnItemSelectedListener {
        /**
         * The event ids passed in as arguments also go to the content section, under the name
         * entryIds.
         */
        void onCourseOverviewContentSelected(Long ownermoduleid, String moduleName, List<Long> entryIds);

        void onCourseOverviewModuleSelected(Long moduleid, String moduleName, String institut);

        void onCourseOverviewExamSelected(Long ownermoduleid, String moduleName);

        void onCourseOverviewPersonsSelected(Long ownermoduleid, String moduleName);

        void onCourseOverviewEventsSelected(Long ownermoduleid, String moduleName, List<Long> entryIds, String webinarlink);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time when the host activity does not implement the
        // interface, so a listener is set before any view clicks are handled.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }
}
