/*
 * Inflates the contact screen, tints its profile image, two icons and two row buttons through the
 * shared ThemeManager, and wires each row to an intent. A tap on the phone row passes the phone
 * text to IntentManager.startPhone, and a tap on the mail row passes the mail text to
 * IntentManager.startMail.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class ContactActivityFragment extends Fragment {

    /**
     * Held as fields so the click listeners read the text at tap time rather than at inflation.
     */
    private TextView txtTel;
    private TextView txtMail;

    /**
     * Android needs a public no-argument constructor to recreate the fragment, for example after a
     * configuration change.
     */
    public ContactActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_contact, container, false);

        txtTel      = v.findViewById(R.id.txt_tel);
        txtMail     = v.findViewById(R.id.txt_mail);
        ImageView imgProfile = v.findViewById(R.id.image_profile);
        ImageView imgTel     = v.findViewById(R.id.icon_tel);
        ImageView imgMail    = v.findViewById(R.id.icon_mail);

        final LinearLayout buttonMail = v.findViewById(R.id.layout_mail);
        final LinearLayout buttonTel  = v.findViewById(R.id.layout_tel);

        ThemeManager.getInstance().applyThemeToImageView(imgProfile, true);
        ThemeManager.getInstance().applyThemeToImageView(imgTel, true);
        ThemeManager.getInstance().applyThemeToImageView(imgMail, true);
        ThemeManager.getInstance().applyThemeToButton(buttonMail, null, true);
        ThemeManager.getInstance().applyThemeToButton(buttonTel, null, true);

        buttonTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.startPhone(getActivity(), txtTel.getText().toString());
            }
        });

        buttonMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two further arguments are passed as null.
                IntentManager.startMail(getActivity(), txtMail.getText().toString(), null, null);
            }
        });

        return v;
    }
}
