/*
 * Renders ExamEntry items as reused list rows with a title, an optional place line, an optional
 * type/time line, an optional to-do line and a fixed exam icon tinted with the theme's list icon
 * color. getView builds each optional line by concatenating only the non-null fields and hides its
 * TextView when the result is empty. That explicit hiding also clears stale content on reused
 * rows. Child views are found once per new row and cached in an ItemHolder kept as the row tag.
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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

/**
 * List adapter: Used to display a list of 'exam'
 */
public class ExamListAdapter extends ArrayAdapter<ExamEntry> {
    /**
     * getView casts this to Activity to get an inflater, so it must be an Activity.
     */
    Context context;

    /**
     * Layout inflated for new rows; it must contain txt_title, txt_place, txt_type, txt_todo, icon
     * and root.
     */
    int layoutResID;

    List<ExamEntry> itemList;

    // Theme
    ThemeManager themeManager;


    public ExamListAdapter(Context context, int layoutResID, List<ExamEntry> itemList) {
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
     * @param position Position of the list
     * @param convertView Reference to the view
     * @param parent Parent view-group for inflating the item view
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder;

        // (!) Variable-References for faster performance (!)
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            holder = new ItemHolder();
            // With attachToRoot false, the row is inflated with parent's layout params but not
            // added to parent; the list adds it itself.
            row = inflater.inflate(layoutResID, parent, false);
            holder.title = (TextView) row.findViewById(R.id.txt_title);
            holder.place = (TextView) row.findViewById(R.id.txt_place);
            holder.typeDate = (TextView) row.findViewById(R.id.txt_type);
            holder.todo = (TextView) row.findViewById(R.id.txt_todo);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);

            row.setTag(holder);
        } else {
            // A reused row carries the holder that was stored as its tag when it was first
            // inflated.
            holder = (ItemHolder) row.getTag();
        }

        String placeAndType = "";

        DateFormat dateFormatDateOnly_SHORT = GlobalSettings.DATE_FORMAT.DATE_ONLY;


        // Exam
        ExamEntry entry = itemList.get(position);


        // Title
        holder.title.setText(entry.getName());


        // Place and study
        if (entry.getInstitut() != null) {
            placeAndType += entry.getInstitut() + " ";
        }

        if (entry.getOrt() != null) {
            placeAndType += entry.getOrt();
        }

        if (!placeAndType.equals("")) {
            holder.place.setVisibility(TextView.VISIBLE);
            holder.place.setText(placeAndType);
        } else {
            holder.place.setVisibility(TextView.GONE);
        }


        // Time and type
        String timeType = "";

        if (entry.getPruefungsTyp() != null) {
            timeType += entry.getPruefungsTyp();
        }

        // A semester takes precedence: the date and time are used only when no semester is set.
        if (entry.getSemester() != null) {
            // A comma separator is added only when a type already precedes, so type T and semester
            // S give "T, S", and semester S alone gives "S".
            timeType += (timeType.length() > 0 ? ", " : "") + entry.getSemester();
        } else {
            if (entry.getPruefungsdatum() != null) {
                // With both date and time the part is the short date, a space and the time; with a
                // date but no time, only the date.
                if (entry.getPruefungsuhrzeit() != null) {
                    timeType += (timeType.length() > 0 ? ", " : "") + dateFormatDateOnly_SHORT.format(entry.getPruefungsdatum()) + " " + entry.getPruefungsuhrzeit();
                } else {
                    timeType += (timeType.length() > 0 ? ", " : "") + dateFormatDateOnly_SHORT.format(entry.getPruefungsdatum());
                }
            }
        }

        if (timeType.equals("")) {
            holder.typeDate.setVisibility(TextView.GONE);
        } else {
            holder.typeDate.setVisibility(TextView.VISIBLE);
            holder.typeDate.setText(timeType);
        }


        // Further information
        if (entry.getTodo() != null) {
            // Only null hides the to-do line; an empty string still shows an empty visible line.
            holder.todo.setVisibility(TextView.VISIBLE);
            holder.todo.setText(entry.getTodo());
        } else {
            holder.todo.setVisibility(TextView.GONE);
        }


        // Icon
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);

        // Reloading the resource on every call, then mutating it below, keeps the tint confined to
        // this row's own drawable.
        holder.icon.setImageResource(R.drawable.pruefung);

        Drawable drawable = holder.icon.getDrawable();
        drawable = drawable.mutate();
        drawable.setColorFilter(colorFilter);

        holder.icon.setImageDrawable(drawable);


        return row;
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<ExamEntry> getItemList() {
        return itemList;
    }

    private static class ItemHolder {
        TextView title;
        TextView place;
        TextView typeDate;
        TextView todo;
        ImageView icon;
        View root;
    }
}
