/*
 * Builds a sectioned list from ExamDetailEntry items that are appended one at a time, recording
 * the index of each header row in one of two TreeSets at the moment it is added. getItemViewType
 * maps a position to a plain, section or special-section type through those sets, and getView
 * inflates the matching layout once per new view. Entries can only be appended or cleared all at
 * once, so the recorded indexes always point at the rows they were added for.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ExamDetailListAdapter extends BaseAdapter {

    private ThemeManager themeManager;

    private static class ItemHolder {

        View root;

        TextView title;
        TextView subtitle;
    }

    /**
     * The list uses view types as indexes into its recycler, so they must run from 0 to
     * getViewTypeCount() minus one.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_SPECIAL_SEPARATOR = 2;

    /**
     * Holds the positions of normal header rows, each recorded as size minus one right after the
     * matching append.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    private TreeSet<Integer> specialSectionHeader = new TreeSet<>();

    private List<ExamDetailEntry> itemList = new ArrayList<>();

    private LayoutInflater mInflater;

    public ExamDetailListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeManager = ThemeManager.getInstance();
    }

    /**
     * Returns the position the new row received, for example 3 when three rows were already
     * present.
     */
    public int addItem(final ExamDetailEntry item) {
        itemList.add(item);
        notifyDataSetChanged();
        return itemList.size() - 1;
    }

    public void addSectionHeaderItem(final ExamDetailEntry item) {
        itemList.add(item);

        sectionHeader.add(itemList.size() - 1);
        notifyDataSetChanged();

    }

    public void addSpecialSectionHeaderItem(final ExamDetailEntry item) {
        itemList.add(item);

        specialSectionHeader.add(itemList.size() - 1);
        notifyDataSetChanged();

    }

    /**
     * Both header sets must be emptied together with the list, otherwise stale indexes would mark
     * later plain items as headers.
     */
    public void clear() {
        this.itemList.clear();
        this.sectionHeader.clear();
        this.specialSectionHeader.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions found in neither set are plain items.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : (specialSectionHeader.contains(position) ? TYPE_SPECIAL_SEPARATOR : TYPE_ITEM);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants above.
        return 3;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public ExamDetailEntry getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ItemHolder holder;
        int rowType = getItemViewType(position);
        // The list passes back only a convertView of the same view type, so the holder taken from
        // the tag always belongs to the matching layout.
        if (v == null) {
            holder = new ItemHolder();
            switch (rowType) {
                case TYPE_ITEM:

                    // Inflating with a null root ignores the layout params of the row's root
                    // element.
                    v = mInflater.inflate(R.layout.list_item_person_detail, null);
                    holder.root = v.findViewById(R.id.root);
                    holder.title = (TextView) v.findViewById(R.id.txt_title);
                    holder.subtitle = (TextView) v.findViewById(R.id.txt_subtitle);

                    // The background is set only at creation, because each view type is recycled
                    // only into rows of the same type and therefore keeps its background.
                    holder.root.setBackgroundColor(0);

                    break;
                case TYPE_SEPARATOR:
                    v = mInflater.inflate(R.layout.list_item_person_detail_section, null);
                    holder.root = v.findViewById(R.id.root);
                    holder.title = (TextView) v.findViewById(R.id.txt_title);
                    holder.subtitle = (TextView) v.findViewById(R.id.txt_subtitle);

                    holder.root.setBackgroundColor(themeManager.getTheme().getColorBackground());
                    break;

                case TYPE_SPECIAL_SEPARATOR:
                    v = mInflater.inflate(R.layout.list_item_person_detail_special_section, null);
                    holder.root = v.findViewById(R.id.root);
                    holder.title = (TextView) v.findViewById(R.id.txt_title);
                    holder.subtitle = (TextView) v.findViewById(R.id.txt_subtitle);

                    holder.root.setBackgroundColor(themeManager.getTheme().getColorBackground());
                    break;

            }

            v.setTag(holder);
        } else {
            holder = (ItemHolder) v.getTag();
        }

        ExamDetailEntry dItem = itemList.get(position);
        holder.title.setText(dItem.getTitle());
        // A null or empty subtitle hides the subtitle view instead of showing blank text.
        if (dItem.getSubtitle() != null && dItem.getSubtitle().length() > 0) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(dItem.getSubtitle());
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        return v;
    }
}
