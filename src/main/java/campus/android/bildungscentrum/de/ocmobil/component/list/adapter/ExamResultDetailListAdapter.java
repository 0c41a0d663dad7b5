/*
 * Renders ExamResultDetailEntry items as reused list rows with a title, a subtitle, two optional
 * text lines and an optional icon tinted with the theme's list icon color. getView fills the title
 * and subtitle unconditionally. It shows each optional line only for non-null, non-empty text and
 * hides it otherwise. The row's child views are cached once in an ItemHolder stored as the row tag
 * and reused when the list hands back a row.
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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamResultDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

/**
 * List adapter: Used to display the details of a exam result entry
 */
public class ExamResultDetailListAdapter extends ArrayAdapter<ExamResultDetailEntry> {
    /**
     * getView casts this to Activity to get a layout inflater, so it must be an Activity.
     */
    Context context;

    /**
     * Layout inflated for new rows; it must contain the ids looked up in getView.
     */
    int layoutResID;

    // Thema
    ThemeManager themeManager;

    /**
     * The list passed to the constructor, read by position in getView.
     */
    List<ExamResultDetailEntry> itemList;


    public ExamResultDetailListAdapter(Context context, int layoutResID, List<ExamResultDetailEntry> itemList) {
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
            // With attachToRoot false, the row gets parent's layout params without being added to
            // parent; the list adds rows itself.
            row = inflater.inflate(layoutResID, parent, false);
            holder.title = (TextView) row.findViewById(R.id.txt_title);
            holder.subtitle = (TextView) row.findViewById(R.id.txt_subtitle);
            holder.subsubtitle = (TextView) row.findViewById(R.id.txt_subsubtitle);
            holder.secondLine = (TextView) row.findViewById(R.id.txt_second_line);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);

            row.setTag(holder);
        } else {
            // A reused row carries the holder set as its tag when it was inflated.
            holder = (ItemHolder) row.getTag();
        }


        // Exam result
        ExamResultDetailEntry entry = itemList.get(position);


        // Title
        holder.title.setText(entry.getTitle());

        // Subtitle
        holder.subtitle.setText(entry.getSubtitle());

        // Subsubtitle
        if (entry.getSubsubtitle() != null && entry.getSubsubtitle().length() > 0) {
            // The length check hides the line for empty text too, and the explicit GONE keeps a
            // reused row from showing another entry's text.
            holder.subsubtitle.setVisibility(TextView.VISIBLE);
            holder.subsubtitle.setText(entry.getSubsubtitle());
        } else {
            holder.subsubtitle.setVisibility(TextView.GONE);
        }

        // Second line
        if (entry.getSecondline() != null && entry.getSecondline().length() > 0) {
            holder.secondLine.setVisibility(TextView.VISIBLE);
            holder.secondLine.setText(entry.getSecondline());
        } else {
            holder.secondLine.setVisibility(TextView.GONE);
        }


        // Icon
        if (entry.getIconRessource() != null) {
            // The icon is optional per entry; when a resource id is given, the image is loaded and
            // tinted with the list icon color.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);

            holder.icon.setImageResource(entry.getIconRessource());

            // Tint the icon with the theme color
            Drawable drawable = holder.icon.getDrawable();
            // mutate detaches this drawable's state, so the filter does not tint other images from
            // the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(colorFilter);

            holder.icon.setImageDrawable(drawable);
        } else {
            // Without a resource the image is cleared; otherwise a reused row would keep the
            // previous entry's icon.
            holder.icon.setImageDrawable(null);
        }


        return row;
    }


    /**
     * Returns the list of all examination results details
     *
     * @return List of all results
     */
    public List<ExamResultDetailEntry> getItemList() {
        // Returns the adapter's own list rather than a copy.
        return itemList;
    }


    /**
     * Abstraction - List entry
     */
    private static class ItemHolder {
        TextView title;
        TextView subtitle;
        TextView subsubtitle;
        TextView secondLine;
        ImageView icon;
        View root;
    }
}
