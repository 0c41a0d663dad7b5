/*
 * Feeds the navigation drawer list with two kinds of row. Divider items get a plain divider
 * layout, and all other items are cast to DrawerItem and shown with a name and a tinted icon. The
 * highlighted row is the position held in selectedItem, set from outside through setSelectedItem,
 * and the current ThemeManager theme supplies its background and icon colors.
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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.DrawerItem;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.Item;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<Item> {

            // BEAN

    Context context;
    List<Item> drawerItemList;
    int layoutResID;
    /**
     * Defaults to 0, so the first position is highlighted until setSelectedItem is called.
     */
    int selectedItem;
    ThemeManager themeManager;

            // OPTIMIZING

    private static class DrawerItemHolder {
        /**
         * Found once when the entry layout is inflated and kept as the view tag; divider rows have
         * no holder.
         */
        View root;
        TextView name;
        ImageView icon;
        boolean isActivated;
    }

            // CONSTRUCTOR

    public CustomDrawerAdapter(final Context context, final int layoutResourceId, final List<Item> listItems) {
        super(context, layoutResourceId, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceId;
        this.themeManager = ThemeManager.getInstance();
    }

            // DATA HANDLING

    @Override
    public int getItemViewType(int position) {
        // Type 0 means a divider and 1 a normal entry. Values must stay below getViewTypeCount so
        // that ListView recycles a view only into rows of the same kind.
        if (drawerItemList.get(position).isDivider()) return 0;
        else return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled divider needs no binding, since its layout has no per-item content.
        if (getItemViewType(position) == 0) {
            // DIVIDER
            if (convertView == null) {
                LayoutInflater layouter = ((Activity) context).getLayoutInflater();
                convertView = layouter.inflate(R.layout.drawer_divider, parent, false);
            }
        } else {
            // DEFAULT
            DrawerItemHolder drawerItemHolder;

            if (convertView == null) {
                LayoutInflater layouter = ((Activity) context).getLayoutInflater();
                drawerItemHolder = new DrawerItemHolder();
                convertView = layouter.inflate(layoutResID, parent, false);
                drawerItemHolder.name       = (TextView) convertView.findViewById(R.id.drawer_itemName);
                drawerItemHolder.icon       = (ImageView) convertView.findViewById(R.id.drawer_icon);
                drawerItemHolder.root       = convertView.findViewById(R.id.drawer_root);

                convertView.setTag(drawerItemHolder);
            } else drawerItemHolder = (DrawerItemHolder) convertView.getTag();

            // Every non-divider item must be a DrawerItem, otherwise this cast fails.
            DrawerItem dItem = (DrawerItem) this.drawerItemList.get(position);
            drawerItemHolder.name.setText(dItem.getName());

            // SET CUSTOM COLORS
            final PorterDuffColorFilter pdc;
            // Because the comparison uses position, the highlight follows the list index rather
            // than the item.
            if (position == selectedItem) {
                pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIconSelected(), PorterDuff.Mode.MULTIPLY);
                drawerItemHolder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());
            } else {
                pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
                drawerItemHolder.root.setBackgroundColor(Color.TRANSPARENT);
            }

            if(convertView.getResources() != null) {
                // A fresh drawable is loaded on each bind and mutated, so the tint stays on this
                // instance.
                Drawable drawable = convertView.getResources().getDrawable(dItem.getImageResID());
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(pdc);
                    drawerItemHolder.icon.setImageDrawable(drawable);
                }
            }
        }

        return convertView;
    }

            // GETTER / SETTER

    public void setSelectedItem(final int position) {
        this.selectedItem = position;
    }

    public int getSelectedItem() {
        return selectedItem;
    }
}
