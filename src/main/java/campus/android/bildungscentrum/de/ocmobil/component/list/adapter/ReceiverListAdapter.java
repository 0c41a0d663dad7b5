/*
 * Lists receivers given as map entries of a Long key and a String label, showing only the label in
 * each row. Rows are inflated from the constructor's layout ID and reused through a tag-held
 * holder.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;
import java.util.Map;

public class ReceiverListAdapter extends ArrayAdapter<Map.Entry<Long, String>> {
    Context context;
    int layoutResID;
    List<Map.Entry<Long, String>> itemList;

    ThemeManager themeManager;

    /**
     * The context must be an Activity, because getView casts it to get its layout inflater.
     */
    public ReceiverListAdapter(Context context, int layoutResourceID, List<Map.Entry<Long, String>> items) {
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

        // Only the String value is displayed; the Long key stays in the list returned by
        // getItemList.
        Map.Entry<Long, String> item = itemList.get(position);

        holder.name.setText(item.getValue());

        return row;
    }

    /**
     * Returns the list reference passed to the constructor.
     */
    public List<Map.Entry<Long, String>> getItemList() {
        return itemList;
    }

    private static class ItemHolder {
        View root;
        TextView name;
    }
}
