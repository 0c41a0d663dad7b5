/*
 * Shows one person's photo, formatted name and badge list, taken from a WsPerson passed as a
 * serializable extra under KEY_PERSON. It extends AppCompatActivity directly, so the login check
 * and temp-directory cleanup in BaseActivity do not run here. Without a valid person the screen
 * closes at once.
 */
package campus.android.bildungscentrum.de.ocmobil.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.BadgesAdapter;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.util.ByteArrayBitmapConverter;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class BadgeDetailActivity extends AppCompatActivity {

	public static final String KEY_PERSON = "key_person";

	private ImageView imageProfile;
	private RecyclerView recyclerView;

	private ThemeManager themeManager;
	private WsPerson person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badge_detail);

		imageProfile = findViewById(R.id.image_profile);
		themeManager = ThemeManager.getInstance();
		themeManager.applyThemeToImageView(imageProfile, true);
		themeManager.applyThemeToActionBar(this);

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			// The instanceof test also fails for a missing extra (null), so the cast below only
			// runs on a real WsPerson.
			if (extras != null && extras.getSerializable(KEY_PERSON) instanceof WsPerson) {
				person = (WsPerson) extras.getSerializable(KEY_PERSON);
			}
		}
		if (person != null) {
			setPersonDetails();

			recyclerView = findViewById(R.id.recyclerViewBadges);
			BadgesAdapter badgesAdapter = new BadgesAdapter(person.getBadges());

			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.setAdapter(badgesAdapter);

		} else {
			// Nothing can be shown without a person, so the screen closes instead of showing an
			// empty layout.
			finish();
		}
	}

	private void setPersonDetails() {
		if (person.getPhoto() != null) {
			imageProfile.setImageBitmap(ByteArrayBitmapConverter.decodeBitmap(person.getPhoto()));
		} else {
			// The default profile drawable is themed again after it is set.
			imageProfile.setImageResource(R.drawable.profil);
			themeManager.applyThemeToImageView(imageProfile, true);
		}

		// Gender
		String prefix = "";
		if (person.getGender() != null) {
			// Any other gender value, or none, leaves the prefix empty.
			switch (person.getGender()) {
				case MALE:
					prefix = "Herr ";
					break;
				case FEMALE:
					prefix = "Frau ";
					break;
			}
		}

		// Name
		String name = "";

		// A full name takes priority; otherwise the name is "Last, First", or whichever of the two
		// is present, or empty. For example, lastname "Doe", firstname "Jane" and FEMALE give
		// "Frau Doe, Jane".
		if (person.getFullname() == null) {
			if (person.getLastname() == null) {
				if (person.getFirstname() != null) {
					name = person.getFirstname();
				}
			} else {
				name = person.getLastname();
				if (person.getFirstname() != null) {
					name = name + ", " + person.getFirstname();
				}
			}
		} else {
			name = person.getFullname();
		}

		TextView txtName = findViewById(R.id.txt_name);
		txtName.setText(prefix + name);
	}


}
