/*
 * Renders PersonEntry contacts as ListView rows with a framed avatar and a "Lastname, Firstname"
 * label, reusing row views through an ItemHolder kept in the view tag. getView picks tint and
 * background by selection and login state from the current ThemeManager theme. It shows a decoded
 * profile photo when one exists, or a tinted fallback icon otherwise, and layers it over a
 * divider-colored square to draw a border. getItemList returns the list that backs the
 * ArrayAdapter.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.util.ByteArrayBitmapConverter;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter<PersonEntry> {

            // BEAN

    final Context context;
    final List<PersonEntry> itemList;
    final int layoutResID;
    final ThemeManager themeManager;

            // OPTIMIZING

    private static class ItemHolder {
        /**
         * Cached at inflation and stored as the row's tag, so recycled rows skip view lookups.
         */
        View root;
        TextView name;
        ImageView icon;
    }

            // CONSTRUCTOR

    public ContactListAdapter(final Context context, final int layoutResourceId, final List<PersonEntry> itemList) {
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
            // Inflation goes through the Activity's inflater, so the context must be an Activity.
            LayoutInflater layouter = ((Activity) this.context).getLayoutInflater();
            itemHolder = new ItemHolder();
            convertView = layouter.inflate(layoutResID, parent, false);

            itemHolder.name     = (TextView) convertView.findViewById(R.id.txt_title);
            itemHolder.icon     = (ImageView) convertView.findViewById(R.id.icon);
            itemHolder.root     = convertView.findViewById(R.id.root);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // PERSON ITEM
        PersonEntry item = itemList.get(position);

        Out.d("PERSON", "PERSON IS LOGIN: " + item.getLoginPerson());

        // SET CUSTOM COLORS
        final PorterDuffColorFilter pdc;
        // The logged-in person's fallback icon is accent-tinted whether selected or not, while
        // others get the selected or normal list icon color. Boolean.TRUE.equals treats a null
        // login flag as false.
        if (item.isSelected()) {
            itemHolder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());
            if (Boolean.TRUE.equals(item.getLoginPerson()))  pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
            else pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIconSelected(), PorterDuff.Mode.MULTIPLY);
        } else {
            if (Boolean.TRUE.equals(item.getLoginPerson())) pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
            else pdc = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
            itemHolder.root.setBackgroundColor(Color.TRANSPARENT);
        }

        // SET ICON
        Drawable icon;
        // A photo is shown untinted; pdc only applies to the fallback icon.
        if (item.getPhoto() != null) {
            // PROFILE FOTO IF PRESENT
            Bitmap iconBitmap = ByteArrayBitmapConverter.decodeBitmap(item.getPhoto());
            icon = new BitmapDrawable(context.getResources(), iconBitmap);
        } else {
            // USE FALLBACK
            itemHolder.icon.setImageResource(R.drawable.profil);
            // Mutating after setImageResource keeps the tint from spreading to other drawables
            // created from the profil resource.
            icon = itemHolder.icon.getDrawable().mutate();
            icon.setColorFilter(pdc);
        }

        // With no shape set, this drawable fills its bounds with the divider color and forms the
        // frame behind the icon.
        ShapeDrawable ownBorder = new ShapeDrawable();
        ownBorder.getPaint().setColor(context.getResources().getColor(R.color.dividerLine));

        Drawable[] drawables = {ownBorder, icon};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);

        // 2 dp is converted to pixels and truncated, for example 6 px at density 3.0 or 3 px at
        // density 1.5.
        int insetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics());
        // The icon layer is inset on all sides so the divider-colored layer shows around it as a
        // border of that width.
        layerDrawable.setLayerInset(1, insetWidth, insetWidth, insetWidth, insetWidth);

        itemHolder.icon.setImageDrawable(layerDrawable);

        itemHolder.name.setText(item.getLastname() + ", " + item.getFirstname());

        return convertView;
    }

    public List<PersonEntry> getItemList() {
        return itemList;
    }
}
