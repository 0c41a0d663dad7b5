/*
 * Shows EventDetailEntry items as ListView rows made of one text line and an optional icon,
 * reusing row views through an ItemHolder kept in the view tag. getView joins the title and second
 * line and sets the icon resource. It then tints the icon with the entry's own color, or with the
 * theme's list icon color when the entry has none.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class EventDetailListAdapter extends ArrayAdapter<EventDetailEntry> {

            // BEAN

    Context context;
    List<EventDetailEntry> itemList;
    int layoutResID;
    ThemeManager themeManager;

            // OPTIMIZING

    private static class ItemHolder {
        View root;
        TextView title;
        ImageView icon;
    }

            // CONSTRUCTOR

    public EventDetailListAdapter(final Context context, final int layoutResourceId, final List<EventDetailEntry> itemList) {
        super(context, layoutResourceId, itemList);
        this.context = context;
        this.itemList = itemList;
        this.layoutResID = layoutResourceId;
        this.themeManager = ThemeManager.getInstance();
    }

            // DATA HANDLING

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;

        if (convertView == null) {
            // The context must be an Activity, because its inflater is used.
            LayoutInflater layouter = ((Activity) this.context).getLayoutInflater();
            itemHolder = new ItemHolder();
            convertView = layouter.inflate(this.layoutResID, parent, false);

            itemHolder.title    = (TextView) convertView.findViewById(R.id.txt_title);
            itemHolder.icon     = (ImageView) convertView.findViewById(R.id.icon);
            itemHolder.root     = convertView.findViewById(R.id.root);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // EVENT ITEM
        EventDetailEntry item = itemList.get(position);

        // SET TEXT
        if (item.getSecondLine() != null && item.getSecondLine().length() > 0) {
            // The parts are joined without a separator, so title "Room: " and second line "A12"
            // give "Room: A12"; any spacing must already be in the strings.
            itemHolder.title.setText(item.getTitle() + item.getSecondLine());
        } else {
            itemHolder.title.setText(item.getTitle());
        }

        // SET ICON
        if (item.getIconRessource() != null) itemHolder.icon.setImageResource(item.getIconRessource());
        else itemHolder.icon.setImageDrawable(null);

        // SET CUSTOM COLORS
        final PorterDuffColorFilter pdc;
        // SRC_ATOP paints the filter color over the icon's opaque pixels and keeps its shape. An
        // entry's own color overrides the theme color.
        if (item.getIconColor() != null) pdc = new PorterDuffColorFilter(item.getIconColor(), PorterDuff.Mode.SRC_ATOP);
        else pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.SRC_ATOP);

        Drawable icon = itemHolder.icon.getDrawable();
        // The drawable is null when the entry has no icon resource, so there is nothing to tint.
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(pdc);
            itemHolder.icon.setImageDrawable(icon);
        }

        // Rows have no selected state; the background is reset to transparent on every bind.
        itemHolder.root.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    public List<EventDetailEntry> getItemList() {
        return itemList;
    }
}
