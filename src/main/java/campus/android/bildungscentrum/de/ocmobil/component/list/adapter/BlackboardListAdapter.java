/*
 * Renders blackboard entries as ListView rows, reusing row views through an ItemHolder stored as
 * the view's tag. For each position, getView picks the icon by sticky state and a bold or normal
 * title by read state. It tints the icon and sets the row background from the current ThemeManager
 * theme according to read and selected state, then fills in date, category and title. The list
 * passed in backs the ArrayAdapter, and getItemList returns that same list.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

public class BlackboardListAdapter extends ArrayAdapter<BlackboardEntry> {

            // BEAN

    final Context context;
    final List<BlackboardEntry> itemList;
    final int layoutResID;
    final ThemeManager themeManager;

            // OPTIMIZING

    private static class ItemHolder {
        /**
         * These views are found once at inflation and kept in the row's tag, so recycled rows skip
         * findViewById.
         */
        View root;
        TextView title;
        ImageView icon;
        TextView date;
        TextView category;
    }

            // CONSTRUCTOR

    public BlackboardListAdapter(final Context context, final int layoutResourceId, final List<BlackboardEntry> itemList) {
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
            // The context must be an Activity; any other Context fails this cast when the first
            // row is inflated.
            LayoutInflater layouter = ((Activity) context).getLayoutInflater();

            itemHolder = new ItemHolder();
            convertView = layouter.inflate(layoutResID, parent, false);
            itemHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            itemHolder.date = (TextView) convertView.findViewById(R.id.txt_date);
            itemHolder.category = (TextView) convertView.findViewById(R.id.txt_category);
            itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            itemHolder.root = convertView.findViewById(R.id.root);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // LIST ITEM
        BlackboardEntry item = itemList.get(position);

        // BOLD TITLE IF NOT READ
        if (!item.isRead()) {
            // The typeface is set in both branches because a recycled row may still be bold from
            // an unread entry.
            itemHolder.title.setTypeface(null, Typeface.BOLD);

            // CUSTOM ICON
            if (item.isSticky()) itemHolder.icon.setImageResource(R.drawable.information);
            else itemHolder.icon.setImageResource(R.drawable.blackboard);
        } else {
            itemHolder.title.setTypeface(null, Typeface.NORMAL);

            // CUSTOM ICON
            if (item.isSticky()) itemHolder.icon.setImageResource(R.drawable.information);
            else itemHolder.icon.setImageResource(R.drawable.blackboard);
        }

        // SET CUSTOM COLORS
        PorterDuffColorFilter pdc;
        // Unread entries always tint the icon with the accent color, while read ones use the
        // selected or normal list icon color. In every case selection alone decides the
        // background: the selected color or transparent.
        if (item.isRead()) {
            if (item.isSelected()) {
                itemHolder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());
                pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIconSelected(), PorterDuff.Mode.MULTIPLY);
            } else {
                pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
                itemHolder.root.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (item.isSelected()) {
                itemHolder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());
                pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
            } else {
                pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
                itemHolder.root.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The drawable comes from the setImageResource call above. mutate gives this row its own
        // state, so the filter does not tint other users of the same resource.
        Drawable icon = itemHolder.icon.getDrawable().mutate();
        icon.setColorFilter(pdc);
        itemHolder.icon.setImageDrawable(icon);

        itemHolder.category.setTextColor(themeManager.getTheme().getColorMainDark());

        // SET DATE
        DateFormat df = GlobalSettings.DATE_FORMAT.DATE_ONLY_NO_WEEKDAY;
        // The date is shown without weekday or time, using the shared format from GlobalSettings.
        itemHolder.date.setText(df.format(item.getCreated()));

        // SET CATEGORY
        if (item.getCategory() != null) {
            // The category follows the date as a separator-prefixed suffix, so "Sports" shows as "
            // | Sports"; a null category clears text left by a recycled row.
            itemHolder.category.setText(" | " + item.getCategory());
        } else {
            itemHolder.category.setText("");
        }

        // SET TEXT
        itemHolder.title.setText(item.getTitle());

        return convertView;
    }

    public List<BlackboardEntry> getItemList() {
        return itemList;
    }
}
