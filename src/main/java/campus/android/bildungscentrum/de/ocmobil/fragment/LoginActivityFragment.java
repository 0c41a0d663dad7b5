/*
 * Shows the login screen and gives its root view a fixed light grey background.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * <p>Displays the login fragment.</p>
 */
public class LoginActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        ThemeManager.getInstance().applyThemeToBackground(rootView.findViewById(R.id.root));
        // Running after the theme call, this fixed grey replaces any background the theme call set
        // on the same root view.
        rootView.findViewById(R.id.root).setBackgroundColor(Color.rgb(220,220,220));


        return rootView;
    }
}
