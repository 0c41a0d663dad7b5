/*
 * Turns a list of WsGroup objects into list rows that show the group name, the subject, the
 * lecturer's full name and a tinted group icon. The constructor gives the list to ArrayAdapter and
 * also keeps its own reference, and getView reads rows from that same list. getView inflates a row
 * only when the list view offers no recycled one. It caches the row's child views in an ItemHolder
 * stored as the row's tag, then refills every field for the current position.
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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroup;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class GroupsListAdapter extends ArrayAdapter<WsGroup> {

    /**
     * Must be an Activity, because getView casts it to get a layout inflater; any other Context
     * fails when the first row is inflated.
     */
    Context context;
    List<WsGroup> itemList;
    int layoutResID;

    ThemeManager themeManager;


    public GroupsListAdapter(Context context, int layoutResourceId, List<WsGroup> itemList) {
        super(context, layoutResourceId, itemList);
        this.context = context;
        this.itemList = itemList;
        layoutResID = layoutResourceId;

        themeManager = ThemeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder = null;

        // A null convertView means there is no recycled row to reuse; otherwise the holder stored
        // in the tag saves repeating the findViewById lookups.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ItemHolder();

            row = inflater.inflate(layoutResID, parent, false);

            holder.name = (TextView) row.findViewById(R.id.txt_title);
            holder.subject = (TextView) row.findViewById(R.id.txt_subject);
            holder.person = (TextView) row.findViewById(R.id.txt_person);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);


            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }

        WsGroup group = itemList.get(position);
        holder.name.setText(group.getName());

        holder.subject.setText(group.getSubject());

        //Person
        if(group.getLecturer() != null){
            holder.person.setText(group.getLecturer().getFullname());
        }
        else{
            holder.person.setText("");
        }

        //ICON
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        holder.icon.setImageResource(R.drawable.gruppen);

        // mutate gives this icon its own drawable state, so the MULTIPLY filter does not tint
        // other icons loaded from the same resource.
        Drawable icon = holder.icon.getDrawable().mutate();
        icon.setColorFilter(filter);
        holder.icon.setImageDrawable(icon);

        return row;
    }


    private static class ItemHolder {
        TextView name;
        TextView subject;
        TextView person;
        ImageView icon;
        View root;
    }

    public List<WsGroup> getItemList() {
        return itemList;
    }

}
