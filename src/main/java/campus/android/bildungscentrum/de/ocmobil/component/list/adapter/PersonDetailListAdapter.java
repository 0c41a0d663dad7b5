/*
 * Feeds a ListView with PersonDetailEntry rows of two kinds: section headers and regular entries.
 * Callers build the list by appending through addItem and addSectionHeaderItem, or empty it with
 * clear. The positions of headers are kept in a set so getItemViewType can tell the two kinds
 * apart. getView inflates the layout for the row's type once per new view, then binds the title,
 * subtitle and a type-dependent icon on every call.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PersonDetailListAdapter extends BaseAdapter {

    /**
     * Holds the indexes in itemList that are headers. It stays correct because entries are only
     * ever appended or all cleared, so no index ever shifts.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private List<PersonDetailEntry> itemList = new ArrayList<>();
    private LayoutInflater mInflater;

    private ThemeManager themeManager;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public PersonDetailListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeManager = ThemeManager.getInstance();
    }

    /**
     * Appends a regular entry and returns its position; for example, it returns 3 when three
     * entries already exist.
     */
    public int addItem(final PersonDetailEntry item) {
        itemList.add(item);
        notifyDataSetChanged();

        return itemList.size() - 1;
    }

    /**
     * Records the new last index as a header, so getItemViewType reports TYPE_SEPARATOR for that
     * position.
     */
    public void addSectionHeaderItem(final PersonDetailEntry item) {
        itemList.add(item);
        sectionHeader.add(itemList.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Both collections are emptied together so header indexes never point at entries from an
     * earlier fill.
     */
    public void clear() {
        itemList.clear();
        sectionHeader.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public PersonDetailEntry getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ItemHolder holder;
        int type = getItemViewType(i);
        // ListView hands back only a view of the same type as this position, so a reused view's
        // tag holds a matching holder. Layout and background are set only when a view is first
        // inflated.
        if (view == null) {
            holder = new ItemHolder();
            switch (type) {
                case TYPE_SEPARATOR:
                    view = mInflater.inflate(R.layout.list_item_person_detail_section, null);
                    holder.root = view.findViewById(R.id.root);
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.txt_title);
                    holder.subtitle = (TextView) view.findViewById(R.id.txt_subtitle);

                    // Header rows take the theme background color, while regular rows stay
                    // transparent.
                    holder.root.setBackgroundColor(themeManager.getTheme().getColorBackground());

                    break;
                case TYPE_ITEM:
                default:
                    view = mInflater.inflate(R.layout.list_item_person_detail, null);
                    holder.root = view.findViewById(R.id.root);
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.txt_title);
                    holder.subtitle = (TextView) view.findViewById(R.id.txt_subtitle);

                    holder.root.setBackgroundColor(Color.TRANSPARENT);

                    break;
            }
            view.setTag(holder);
        } else holder = (ItemHolder) view.getTag();

        //bindView
        PersonDetailEntry entry = itemList.get(i);

        // Everything below runs for new and reused views alike, so each visible property is set
        // again here.
        holder.title.setText(entry.getTitle());
        // The subtitle is hidden when it is null or empty.
        if (entry.getSubtitle() != null && entry.getSubtitle().length() > 0) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(entry.getSubtitle());
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // When the inflated layout has no icon view, this whole block is skipped, including the
        // title color.
        if (holder.icon != null) {
            // The title color is set in every branch because a reused view would otherwise keep
            // the color from its last entry.
            if (entry.getType() == PersonDetailEntry.Type.IMMA_DOWNLOAD) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.plp_pdf);
                holder.title.setTextColor(Color.BLACK);
            } else if (entry.getType() == PersonDetailEntry.Type.ADDRESS_NEW || entry.getType() == PersonDetailEntry.Type.COMMUNICATION_NEW) {
                holder.icon.setVisibility(View.VISIBLE);
                // SRC_ATOP paints the main dark color over the icon's opaque pixels and keeps its
                // shape; mutate() keeps the tint off other views using the same resource.
                PorterDuffColorFilter filter = new PorterDuffColorFilter(themeManager.getTheme().getColorMainDark(), PorterDuff.Mode.SRC_ATOP);

                holder.icon.setImageResource(R.drawable.ic_add);
                Drawable d = holder.icon.getDrawable().mutate();
                d.setColorFilter(filter);
                holder.icon.setImageDrawable(d);

                holder.title.setTextColor(themeManager.getTheme().getColorMainDark());
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.title.setTextColor(Color.BLACK);
            }
        }

        return view;
    }

    private static class ItemHolder {
        View root;
        ImageView icon;
        TextView title, subtitle;
    }
}
