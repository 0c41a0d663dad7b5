/*
 * The module start page has two tappable areas, one for the user's own modules and one for other
 * modules. Each forwards its tap to the host activity through OnItemSelectedListener. onCreateView
 * wires the clicks, tints both icons through ThemeManager and sets the action bar title. onAttach
 * makes sure the host implements the listener, and no state is saved.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.modules;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Startseite der Module mit Auswahl zwischen eigenen und weiteren Modulen.
 *
 */
public class ModulesStartFragment extends Fragment {

    /**
     * Set in onAttach to the host activity; clicks are ignored while it is null.
     */
    private OnItemSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modules_start, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");

        LinearLayout ownModules = (LinearLayout) rootView.findViewById(R.id.layout_own_modules);
        LinearLayout otherModules = (LinearLayout) rootView.findViewById(R.id.layout_other_modules);

        // Both areas only notify the listener; navigation itself is left to the host activity.
        ownModules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModulesOwnModulesSelected();
                }
            }
        });

        otherModules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModulesOtherModulesSelected();
                }
            }
        });

        // Both icons get the theme applied with the same flag, so they always look alike.
        ThemeManager manager = ThemeManager.getInstance();
        manager.applyThemeToImageView((ImageView) rootView.findViewById(R.id.icon_own_modules), true);
        manager.applyThemeToImageView((ImageView) rootView.findViewById(R.id.icon_other_modules), true);

        // The cast assumes the host is an AppCompatActivity; the title comes from the
        // R.string.title_modules resource.
        if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_modules));
        }

        setHasOptionsMenu(false);

        return rootView;
    }


    /**
     * No menu is inflated here, so this fragment adds no action bar items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * The page holds no data, so apart from the superclass call nothing is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(outState);

    }


    /**
     * Attaching to a host that does not implement OnItemSelectedListener throws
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


    /**
     * The host activity implements both callbacks: one for own modules and one for other modules.
     */
    public interface OnItemSelectedListener {
        void onModulesOwnModulesSelected();
        void onModulesOtherModulesSelected();
    }
}
