/*
 * Supplies the base view of the module screen by inflating fragment_modules, with no logic or
 * state of its own.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;

/**
 * Basis-Fragment der Modul-Ansicht
 *
 */
public class ModulesActivityFragment extends Fragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ModulesActivityFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modules, container, false);
    }
}
