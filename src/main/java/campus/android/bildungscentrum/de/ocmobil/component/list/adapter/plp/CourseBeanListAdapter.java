/*
 * Binds CourseBeanEntry items to rows of a layout chosen by the caller. A row shows the name, the
 * optional getLehrgang line, a comma-separated list of person names, the institute and location,
 * and an icon tinted with the current theme's list-icon colour. Rows are reused through an
 * ItemHolder stored as the view tag. Optional fields are hidden or cleared when absent, so reused
 * rows don't carry over earlier values.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.plp.CourseBeanEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

/**
 * Adapter fuer das Rendern von Kursen.
 * 
 * 
 */
public class CourseBeanListAdapter extends ArrayAdapter<CourseBeanEntry> {

	/**
	 * Holder fuer ein Listenelement eines Kurses.
	 */
	private static class ItemHolder {
		TextView title;
		TextView subtitle;
		TextView place;
		TextView person;
		TextView institute;
		ImageView icon;
		View root;
	}

	Context context;
	List<CourseBeanEntry> itemList;
	int layoutResID;
	ThemeManager themeManager;

	/**
	 * Erzeugt einen Adapter fuer die Darstellung von Kursen.
	 * 
	 * @param context
	 * @param layoutResID
	 * @param courseBeanList
	 */
	public CourseBeanListAdapter(Context context, int layoutResID, List<CourseBeanEntry> courseBeanList) {
		super(context, layoutResID, courseBeanList);
		this.context = context;
		this.itemList = courseBeanList;
		this.layoutResID = layoutResID;
		this.themeManager = ThemeManager.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			// The context must be an Activity, because its layout inflater is reached through this
			// cast.
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			holder = new ItemHolder();
			convertView = layoutInflater.inflate(layoutResID, parent, false);

			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.txt_subtitle);
			holder.place = (TextView) convertView.findViewById(R.id.txt_place);
			holder.person = (TextView) convertView.findViewById(R.id.txt_person);
			holder.institute = (TextView) convertView.findViewById(R.id.txt_institute);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.root = convertView.findViewById(R.id.root);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		CourseBeanEntry course = itemList.get(position);
		
		holder.title.setText(course.getName());
		
		// A null getLehrgang collapses the subtitle; otherwise it is made visible again, since a
		// recycled row may have hidden it.
		if (course.getLehrgang() != null) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(course.getLehrgang());
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		
		// When persons is null the person text is cleared, so a recycled view does not keep the
		// previous course's names.
		if (course.getPersons() != null) {
			String persText = "";
			// Each name is followed by ", " and the last two characters are removed afterwards, so
			// "A" and "B" become "A, B, " and then "A, B". An empty persons list leaves "" and
			// skips the trim.
			for (WsPerson person : course.getPersons()) {
				persText += person.getFullname() + ", ";
			}
			// Abschliessendes ", " entfernen
			if (persText.length() >= 2) {
				persText = persText.substring(0, persText.length() - 2);
			}
			holder.person.setText(persText);
		} else {
			holder.person.setText("");
		}
		
		// Institute and location are joined by one space. For example, institute "X" with a null
		// location gives "X " with a trailing space, and both null give an empty field.
		String placeText = "";
		if (course.getInstitut() != null)
			placeText += course.getInstitut() + " ";
		if (course.getStandort() != null)
			placeText += course.getStandort();
		holder.place.setText(placeText);
			
		// MULTIPLY darkens the icon's pixels by the theme colour; the filter is built on each
		// bind, so it uses the theme current at that moment.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
		// The row background is reset on every bind, so a recycled view starts transparent.
		holder.root.setBackgroundColor(Color.TRANSPARENT);
		
		Drawable d = holder.icon.getDrawable();
		// mutate gives this drawable its own state, so the colour filter does not spread to other
		// views drawn from the same resource; the layout's icon must already hold a drawable, or d
		// is null here.
		d = d.mutate();
		d.setColorFilter(colorFilter);
		holder.icon.setImageDrawable(d);
		
		return convertView;
	}

	/**
	 * Returns the list passed to the constructor, not a copy.
	 */
	public List<CourseBeanEntry> getItemList() {
		return itemList;
	}
}
