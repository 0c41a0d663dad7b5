/*
 * Shows WsPerson search results in a list, one text row per person, as "last name, first name".
 * Rows are inflated from the layout ID passed to the constructor and reused through a tag-held
 * holder.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class PersonSearchListAdapter extends ArrayAdapter<WsPerson> {
    Context context;
    int layoutResID;
    List<WsPerson> itemList;

    ThemeManager themeManager;

    /**
     * The context must be an Activity, because getView casts it to get its layout inflater.
     */
    public PersonSearchListAdapter(Context context, int layoutResourceID, List<WsPerson> items) {
        super(context, layoutResourceID, items);

        this.context = context;
        this.itemList = items;
        this.layoutResID = layoutResourceID;

        themeManager = ThemeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder;

        // A new row is inflated and its views are looked up once; a reused row supplies them from
        // its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ItemHolder();

            row = inflater.inflate(layoutResID, parent, false);
            holder.name = (TextView) row.findViewById(R.id.txt_title);
            holder.root = row.findViewById(R.id.root);

            row.setTag(holder);
        } else {
            holder = (ItemHolder) row.getTag();
        }

        WsPerson item = itemList.get(position);

        // The background is reset to transparent on every bind, for new and reused rows alike.
        holder.root.setBackgroundColor(Color.TRANSPARENT);
        // For example, last name "L" and first name "F" show as "L, F".
        holder.name.setText(item.getLastname() + ", " + item.getFirstname());

        return row;
    }

    /**
     * Returns the list reference passed to the constructor.
     */
    public List<WsPerson> getItemList() {
        return itemList;
    }

    private static class ItemHolder {
        View root;
        TextView name;
    }
}
