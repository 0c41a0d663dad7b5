/*
 * Shows the profile screen by inflating its static layout, with no logic of its own.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;

/**
 * <p>Displays the profile fragment.</p>
 */
public class ProfileActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment system attach the view to the container, so it is not
        // added twice.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }
}
