/*
 * Shows exam registration dates as rows in a list, turning each WsExamRegistration into a location
 * title, a comma-joined lecturer list, the exam date with its time, and the registration deadline.
 * Child views are cached in an ItemHolder stored as the row's tag so recycled rows skip lookups.
 * Each row's icon is tinted with the theme's list-icon colour.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamRegistration;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

public class ExamEventsDetailListAdapter extends ArrayAdapter<WsExamRegistration> {

    private static class ItemHolder {
        TextView name;
        TextView info;
        TextView person;
        TextView secondInfo;
        ImageView icon;

        View root;

    }

    @SuppressWarnings({"squid:S2368", "squid:S4275"})
    public interface IdListener {
        void onIdSelected(int id);
    }

    ThemeManager themeManager;

    Context context;
    int layoutResID;
    /**
     * The same list given to the super constructor, read directly by position in getView.
     */
    List<WsExamRegistration> itemList;

    public ExamEventsDetailListAdapter(Context context,
                                       int layoutResourceId,
                                       List<WsExamRegistration> listItems) {
        super(context, layoutResourceId, listItems);

        this.context = context;
        itemList = listItems;
        layoutResID = layoutResourceId;
        themeManager = ThemeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ItemHolder drawerHolder;

        if (v == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new ItemHolder();

            v = inflater.inflate(layoutResID, parent, false);


            drawerHolder.name = (TextView) v.findViewById(R.id.txt_title);
            drawerHolder.info = (TextView) v.findViewById(R.id.txt_info);
            drawerHolder.person = (TextView) v.findViewById(R.id.txt_person);
            drawerHolder.secondInfo = (TextView) v.findViewById(R.id.txt_second_info);


            drawerHolder.icon = (ImageView) v.findViewById(R.id.icon);

            drawerHolder.root = v.findViewById(R.id.root);


            v.setTag(drawerHolder);

        } else {
            drawerHolder = (ItemHolder) v.getTag();

        }

        DateFormat dfDate = GlobalSettings.DATE_FORMAT.DATE_ONLY;

        WsExamRegistration dItem = itemList.get(position);
        drawerHolder.name.setText(dItem.getOrt());
        String strExtra = "";
        // getDozenten must not return null; an empty array leaves the field empty, and the
        // separator is added only between names, so ["A", "B"] gives "A, B".
        for (int i = 0; i < dItem.getDozenten().length; i++) {
            strExtra += dItem.getDozenten()[i];
            if (i < dItem.getDozenten().length - 1) {
                strExtra += ", ";
            }
        }
        drawerHolder.person.setText(strExtra);

        // The date is formatted with the date-only format, while the time value is appended
        // unchanged after a space.
        drawerHolder.info.setText(dfDate.format(dItem.getPruefungsdatum()) + " " + dItem.getPruefungsuhrzeit());

        drawerHolder.secondInfo.setText("Anmelden bis " + dfDate.format(dItem.getAnmeldungbis()));

        // Every row uses the same list-icon tint; unlike the event list, no state changes it.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        drawerHolder.icon.setImageResource(R.drawable.pruefungstermine_plus);

        Drawable wrappedDrawable;
        // mutate keeps the tint on this row's drawable instead of on every drawable loaded from
        // the same resource.
        wrappedDrawable = drawerHolder.icon.getDrawable().mutate();

        wrappedDrawable.setColorFilter(cf);

        drawerHolder.icon.setImageDrawable(wrappedDrawable);


        return v;

    }


    /**
     * Returns the live list, not a copy.
     */
    public List<WsExamRegistration> getItemList() {
        return itemList;
    }

}
