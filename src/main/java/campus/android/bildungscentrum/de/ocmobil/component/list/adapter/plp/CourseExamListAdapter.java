/*
 * Renders assignment topics as list rows with the topic title, a written submission deadline and
 * an oral exam window, reusing inflated rows through a holder kept in the row tag. getView builds
 * both date lines from shared date and time formats. Disabled topics get gray text. The existing
 * icon drawable is tinted with the theme's list icon color.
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
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAssignmentThema;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

public class CourseExamListAdapter extends ArrayAdapter<WsAssignmentThema> {
    Context context;
    List<WsAssignmentThema> itemList;
    int layoutResID;
    ThemeManager themeManager;

    public CourseExamListAdapter(Context context, int layoutResourceID, List<WsAssignmentThema> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.itemList = listItems;
        this.layoutResID = layoutResourceID;

        // set theme
        themeManager = ThemeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder = null;

        if (row == null) {
            // The context must be an Activity or the cast throws on the first inflate.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ItemHolder();

            row = inflater.inflate(layoutResID, parent, false);

            holder.title = (TextView) row.findViewById(R.id.txt_title);
            holder.date = (TextView) row.findViewById(R.id.txt_date);
            holder.date2 = (TextView) row.findViewById(R.id.txt_date2);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);
            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }

        WsAssignmentThema item = itemList.get(position);
        holder.title.setText(item.getThema());

        // Both lines reuse the shared formats so dates and times look the same as elsewhere in the
        // app.
        DateFormat d = GlobalSettings.DATE_FORMAT.DATE_ONLY;
        DateFormat t = GlobalSettings.DATE_FORMAT.TIME_ONLY;
        // Without a written deadline the text is cleared, so a recycled row does not keep an
        // earlier item's date.
        if (item.getSchriftlicheAbgabe() != null)
            holder.date.setText(String.format("Abgabe schriftlich: %s bis %s Uhr", d.format(item.getSchriftlicheAbgabe()), t.format(item.getSchriftlicheAbgabe())));
        else
            holder.date.setText("");

        // Example: with from and until set this gives "Abgabe mündlich: <date> <time> - <time>
        // Uhr"; from alone omits " Uhr"; until alone gives just "<time> Uhr" without the label.
        String mss = "";
        if (item.getMuendlichePruefungVon() != null) {
            mss = "Abgabe mündlich: " + d.format(item.getMuendlichePruefungVon()) + " " + t.format(item.getMuendlichePruefungVon());
            if (item.getMuendlichePruefungBis() != null)
                mss += " - ";
        }
        if (item.getMuendlichePruefungBis() != null)
            mss += t.format(item.getMuendlichePruefungBis()) + " Uhr";

        holder.date2.setText(mss);

        PorterDuffColorFilter filter;
        // Only the text color depends on isEnabled; both branches build the same multiply filter
        // from the theme's list icon color.
        if (item.isEnabled()) {
            holder.date.setTextColor(Color.BLACK);
            holder.date2.setTextColor(Color.BLACK);
            holder.title.setTextColor(Color.BLACK);
            filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            holder.date.setTextColor(Color.GRAY);
            holder.date2.setTextColor(Color.GRAY);
            holder.title.setTextColor(Color.GRAY);
            filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        holder.root.setBackgroundColor(Color.TRANSPARENT);

        // mutate gives this row its own drawable state so the filter does not tint other drawables
        // sharing it; the layout's ImageView must already hold a drawable.
        Drawable d0 = holder.icon.getDrawable().mutate();
        d0.setColorFilter(filter);
        holder.icon.setImageDrawable(d0);

        return row;
    }

    /**
     * Returns the same list instance the adapter reads in getView.
     */
    public List<WsAssignmentThema> getItemList() {
        return itemList;
    }

    private static class ItemHolder {
        TextView title;
        TextView date, date2;
        ImageView icon;
        View root;
    }
}
