/*
 * Renders each exam event as a reused list row, filling the title, type, icon, lecturer line and
 * up to two info lines from the WsExamEvent at that position. getView branches on whether the
 * event's type equals REGISTRATION. Registration rows get a plus icon tinted with the list icon
 * color, the joined places of their registrations and a fixed examiner text. Any other row gets a
 * minus icon in the accent color, the joined lecturer names, a date/time/place line and an
 * optional deadline line. Child views are looked up once per inflated row and kept in an
 * ItemHolder stored as the row's tag.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEvent;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEventType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamRegistration;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

/**
 * List adapter: Used to display the exam event list
 */
@SuppressWarnings("ConstantConditions")
public class ExamEventsListAdapter extends ArrayAdapter<WsExamEvent> {
    /**
     * getView casts this to Activity to get a layout inflater, so it must be an Activity or that
     * cast throws a ClassCastException.
     */
    Context context;

    /**
     * Layout inflated for each new row; it must contain every id that getView looks up.
     */
    int layoutResID;

    /**
     * The list passed to the constructor; getView reads it by position and getItemList returns it.
     */
    List<WsExamEvent> itemList;

    // Theme
    ThemeManager themeManager;


    public ExamEventsListAdapter(Context context, int layoutResID, List<WsExamEvent> itemList) {
        super(context, layoutResID, itemList);

        this.context = context;
        this.itemList = itemList;
        this.layoutResID = layoutResID;

        // Theme
        this.themeManager = ThemeManager.getInstance();
    }


    /**
     * Diaplays a list entry
     *
     * @param position Position
     * @param convertView Reference to the view
     * @param parent Parent view-group for inflating the item view
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row handed back by the list for reuse; it is null only when a new row
        // has to be built.
        View row = convertView;
        ItemHolder holder;

        // (!) Variable-References for faster performance (!)
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            holder = new ItemHolder();
            // With attachToRoot false, the row's layout params are resolved against parent but the
            // row is not added to it, since the list adds rows itself.
            row = inflater.inflate(layoutResID, parent, false);
            holder.name = (TextView) row.findViewById(R.id.txt_title);
            holder.person = (TextView) row.findViewById(R.id.txt_person);
            holder.type = (TextView) row.findViewById(R.id.txt_type);
            holder.info = (TextView) row.findViewById(R.id.txt_info);
            holder.secInfo = (TextView) row.findViewById(R.id.txt_second_info);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);

            row.setTag(holder);
        } else {
            // A reused row carries the holder that was set as its tag when it was first inflated
            // here.
            holder = (ItemHolder) row.getTag();
        }

        String infoText = "";
        String lecturerName = "";

        // One formatter serves both the exam date and the unsubscribe deadline below.
        DateFormat dateFormatDateOnly_SHORT = GlobalSettings.DATE_FORMAT.DATE_ONLY;


        // Exam event
        WsExamEvent event = itemList.get(position);


        // Title / module
        holder.name.setText(event.getModul());


        // Type
        holder.type.setText(event.getPruefungsTyp());


        // Icon
        if (WsExamEventType.REGISTRATION.equals(event.getType())) {
            holder.icon.setImageResource(R.drawable.pruefungstermine_plus);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
            Drawable drawable = holder.icon.getDrawable();
            // mutate gives this row its own drawable state, so the color filter does not also tint
            // other images loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(colorFilter);
            holder.icon.setImageDrawable(drawable);
        } else {
            holder.icon.setImageResource(R.drawable.pruefungstermine_minus);
            // Any other type, including a null type, gets the minus icon tinted with the accent
            // color.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
            Drawable drawable = holder.icon.getDrawable();
            drawable = drawable.mutate();
            drawable.setColorFilter(colorFilter);
            holder.icon.setImageDrawable(drawable);
        }

        // Because rows are reused, each branch sets the visibility of info and secInfo explicitly
        // so that no text from a previous event stays visible.
        if (WsExamEventType.REGISTRATION.equals(event.getType())) {
            // Multiple 'Termine'?
            if (event.getAnmeldungen() != null && event.getAnmeldungen().size() > 0) {
                infoText = "";

                for (WsExamRegistration registration : event.getAnmeldungen()) {
                    // Each place is appended with a trailing separator, which is cut off below;
                    // registrations at places A and B give "A, B, " and then "A, B".
                    infoText += registration.getOrt() + ", ";
                }

                // Check output
                if (infoText.endsWith(", ")) {
                    infoText = infoText.substring(0, infoText.length() - 2);
                }

                // Display 'info'
                if (!infoText.equals("")) {
                    holder.info.setVisibility(TextView.VISIBLE);
                    holder.info.setText(infoText);
                } else {
                    // The info line is hidden when the joined places come out empty.
                    holder.info.setVisibility(TextView.GONE);
                }
            } else {
                holder.info.setVisibility(TextView.GONE);
            }

            // Lecturer
            lecturerName = "Prüfer – abhängig vom Studienort";
            holder.person.setText(lecturerName);


            // Second info
            holder.secInfo.setVisibility(TextView.GONE);
        } else {
            // Multiple lecturers?
            for (WsPerson lecturer : event.getDozenten()) {
                // A comma is added only before the second and later names, so lecturers X and Y
                // give "X, Y"; with no lecturers the line stays empty.
                lecturerName += (lecturerName.isEmpty() ? "" : ", ") + lecturer.getFullname();
            }

            // Display lecturer
            holder.person.setText(lecturerName);


            // Second info
            infoText = (event.getPruefungsdatum() != null ? dateFormatDateOnly_SHORT.format(event.getPruefungsdatum()) : "") + " " + (event.getPruefungsuhrzeit() != null ? event.getPruefungsuhrzeit() : "") + (event.getOrt() != null ? ", " + event.getOrt() : "");
            // For non-registration events the info line is always shown. It holds the short date,
            // a space, the time, and then a comma and the place when each is present; a missing
            // date or time leaves its slot empty.
            holder.info.setVisibility(TextView.VISIBLE);
            holder.info.setText(infoText);

            // Informatio unsubscribe
            if (event.getBis() != null) {
                // The deadline line appears only when getBis is set and is hidden otherwise, so a
                // reused row loses its previous deadline.
                holder.secInfo.setVisibility(TextView.VISIBLE);
                holder.secInfo.setText("Abmelden bis " + dateFormatDateOnly_SHORT.format(event.getBis()));
            } else {
                holder.secInfo.setVisibility(TextView.GONE);
            }
        }


        return row;
    }


    /**
     * Returns the list of all exam events
     *
     * @return List of exam events
     */
    public List<WsExamEvent> getItemList() {
        // Returns the adapter's own list rather than a copy, so callers see and change the same
        // items that getView reads.
        return itemList;
    }


    /**
     * Abstraction - List entry
     */
    private static class ItemHolder {
        TextView name;
        TextView person;
        TextView type;
        TextView info;
        TextView secInfo;
        ImageView icon;
        View root;
    }
}
