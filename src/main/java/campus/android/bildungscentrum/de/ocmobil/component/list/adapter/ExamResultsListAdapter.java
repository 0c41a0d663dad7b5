/*
 * Renders ExamResultEntry items as reused list rows showing the subject, an exam/date subtitle, a
 * colored grade, the lecturer names and a fixed exam icon tinted with the theme's list icon color.
 * The grade color follows getBestanden: grey when it is null, green when it is true and red when
 * it is false. Child views are found once per new row and kept in an ItemHolder set as the row
 * tag.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.annotation.SuppressLint;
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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamResultEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

/**
 * List adapter: Used to display a list of exam results
 */
public class ExamResultsListAdapter extends ArrayAdapter<ExamResultEntry> {
    /**
     * getView casts this to Activity to get an inflater, so it must be an Activity.
     */
    Context context;
    /**
     * Layout inflated for new rows; it must contain txt_title, txt_subtitle, txt_grade,
     * txt_person, icon and root.
     */
    int layoutResID;

    /**
     * The list passed to the constructor; getView reads it by position.
     */
    List<ExamResultEntry> itemList;

    // Thema
    ThemeManager themeManager;


    public ExamResultsListAdapter(Context context, int layoutResID, List<ExamResultEntry> itemList) {
        super(context, layoutResID, itemList);

        this.context = context;
        this.itemList = itemList;
        this.layoutResID = layoutResID;

        // Thema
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
            // With attachToRoot false, the row takes parent's layout params but is not added to
            // parent; the list adds it.
            row = inflater.inflate(layoutResID, parent, false);
            holder.name = (TextView) row.findViewById(R.id.txt_title);
            holder.subtitle = (TextView) row.findViewById(R.id.txt_subtitle);
            holder.grade = (TextView) row.findViewById(R.id.txt_grade);
            holder.person = (TextView) row.findViewById(R.id.txt_person);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);

            row.setTag(holder);
        } else {
            // A reused row carries the holder stored as its tag at inflation.
            holder = (ItemHolder) row.getTag();
        }

        // Date-only format without a weekday, used only for the subtitle's date.
        DateFormat dateFormatDateOnly_MEDIUM = GlobalSettings.DATE_FORMAT.DATE_ONLY_NO_WEEKDAY;


        // Exam result
        ExamResultEntry entry = itemList.get(position);


        // Title -> Subject
        holder.name.setText(entry.getFach());


        // Subtitle
        holder.subtitle.setText(entry.getPruefung() + ", " + dateFormatDateOnly_MEDIUM.format(entry.getDatum()));


        // Grade
        holder.grade.setText(entry.getNoteKurz());

        // getBestanden is a Boolean that may be null. Testing null first avoids unboxing a null
        // value in the else-if, which would throw a NullPointerException. Every branch sets a
        // color, so a reused row never keeps the previous grade's color.
        if (entry.getBestanden() == null) {
            holder.grade.setTextColor(Color.rgb(120, 120, 120));
        } else if (entry.getBestanden()) {
            holder.grade.setTextColor(Color.rgb(0, 160, 0));
        } else {
            holder.grade.setTextColor(Color.rgb(180, 0, 0));
        }


        // Lecturer
        holder.person.setText(entry.getLecturerNames());


        // Icon
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);

        // The resource is reloaded on every call and then mutated, so the tint applies only to
        // this row's drawable.
        holder.icon.setImageResource(R.drawable.pruefung);

        Drawable drawable = holder.icon.getDrawable();
        // mutate detaches the drawable's state from other images loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(colorFilter);

        holder.icon.setImageDrawable(drawable);


        return row;
    }


    /**
     * Returns the list of all examination results
     *
     * @return List of all results
     */
    public List<ExamResultEntry> getItemList() {
        // Returns the adapter's own list rather than a copy.
        return itemList;
    }


    /**
     * Abstraction - List entry
     */
    private static class ItemHolder {
        TextView name;
        TextView subtitle;
        TextView grade;
        TextView person;
        ImageView icon;
        View root;
    }
}
