/*
 * Keeps a flat list of FileEntry items, some of which are section headers, and renders them with
 * two row layouts. File rows show an icon, title, date, file type and size, while separator rows
 * show only a title on the selected-color background. addItem and addSectionHeaderItem append to
 * itemList and notify the list. addSectionHeaderItem also records the new index in sectionHeader,
 * which getItemViewType consults to choose the layout. Because getViewTypeCount reports two types,
 * the list hands getView only views of the matching type, so the cached ItemHolder has the fields
 * that branch needs. File rows are tinted by state: selected, downloading or idle.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.FileEntry;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * List adapter: Used to display a list of file download entries
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * View type ids; the list uses them as indexes into its reuse pools, so they must stay within
     * 0 to getViewTypeCount() - 1.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;

    // Context
    private Context context;

    /**
     * Entries in display order, header entries included.
     */
    private List<FileEntry> itemList;
    /**
     * Positions in itemList that are headers. They are fixed at add time, which holds because
     * items are only appended or cleared all at once.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    private ThemeManager themeManager;


    public FileListAdapter(Context context) {
        super();
        this.context = context;
        this.itemList = new ArrayList<>();

        // Theme
        this.themeManager = ThemeManager.getInstance();
    }

    /**
     * Returns the new item's position, for example 0 for the first item after clear.
     */
    public int addItem(final FileEntry item) {
        itemList.add(item);
        notifyDataSetChanged();
        return itemList.size() - 1;
    }

    public void addSectionHeaderItem(final FileEntry item) {
        // Add item
        itemList.add(item);
        // Add sector header
        sectionHeader.add(itemList.size() - 1);
        // Notify list
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // One count for each of TYPE_ITEM and TYPE_SEPARATOR.
        return 2;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    public void clear() {
        itemList.clear();
        // Both collections are cleared together, so no recorded header position can later mark an
        // ordinary item as a header.
        sectionHeader.clear();
        notifyDataSetChanged();
    }

    /**
     * Diaplays a list entry
     *
     * @param position Position of the list
     * @param contextView Reference to the view
     * @param parent Parent view-group for inflating the item view
     */
    @Override
    public View getView(int position, View contextView, ViewGroup parent) {
        ItemHolder holder;

        // The row type picks both the layout to inflate and which holder fields are filled;
        // separator holders have only title and root set.
        int rowType = getItemViewType(position);

        // (!) Variable-References for faster performance (!)
        if (contextView == null) {
            holder = new ItemHolder();
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            switch (rowType) {
                case TYPE_ITEM:
                    contextView = inflater.inflate(R.layout.list_item_icontext_title_date_size, parent, false);
                    holder.title = (TextView) contextView.findViewById(R.id.txt_title);
                    holder.date = (TextView) contextView.findViewById(R.id.txt_date);
                    holder.type = (TextView) contextView.findViewById(R.id.txt_file_type);
                    holder.size = (TextView) contextView.findViewById(R.id.txt_size);
                    holder.icon = (ImageView) contextView.findViewById(R.id.icon);
                    holder.root = contextView.findViewById(R.id.root);
                    break;

                case TYPE_SEPARATOR:
                    contextView = inflater.inflate(R.layout.list_item_download_container_separator, parent, false);
                    holder.title = (TextView) contextView.findViewById(R.id.txt_title);
                    holder.root = contextView.findViewById(R.id.root);
                    break;
            }

            // The holder stored as the tag is what the else branch reads back on reuse.
            contextView.setTag(holder);
        } else {
            holder = (ItemHolder) contextView.getTag();
        }


        // File entry
        FileEntry entry = itemList.get(position);

        // Variables
        PorterDuffColorFilter colorFilter;
        Drawable drawable;

        // Each branch touches only the holder fields its own layout filled.
        switch (rowType) {
            case TYPE_ITEM:
                // Icon
                holder.icon.setImageResource(R.drawable.download_file);

                // Highlight selected cell, otherwise remove highlight
                if (entry.isSelected()) {
                    // Selection takes precedence over download state: a selected row gets the
                    // selected background and the selected icon color.
                    holder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());

                    colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIconSelected(), PorterDuff.Mode.MULTIPLY);
                } else {
                    // Downloading?
                    if (entry.isDownloading()) {
                        // A downloading, unselected row is tinted with the accent color.
                        colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);

                        // The background is reset because a reused row may still carry the
                        // selected color.
                        holder.root.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        colorFilter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);

                        holder.root.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                drawable = holder.icon.getDrawable();
                // mutate keeps the filter from tinting other images loaded from the same resource.
                drawable = drawable.mutate();
                drawable.setColorFilter(colorFilter);

                holder.icon.setImageDrawable(drawable);

                // Size
                holder.size.setText(entry.getSize());

                // File type
                if (entry.getFileType() != null) {
                    // Upper-casing uses a fixed German locale so the label does not depend on the
                    // device locale; a null file type shows an empty label.
                    holder.type.setText(entry.getFileType().toUpperCase(Locale.GERMANY));
                } else {
                    holder.type.setText("");
                }

                // Date
                holder.date.setText(entry.getDate());
                break;

            case TYPE_SEPARATOR:
                // Separator rows use the selected color as their background and fill only the
                // title.
                holder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());
                break;
        }

        // Title
        holder.title.setText(entry.getTitle());

        // Both row types receive their title above before the row is returned.
        return contextView;
    }


    @Override
    public FileEntry getItem(int position) {
        return itemList.get(position);
    }

    public List<FileEntry> getItemList() {
        return itemList;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to places in the list rather than to
        // particular entries.
        return position;
    }


    /**
     * Abstraction - List entry
     */
    private static class ItemHolder {
        TextView title;
        TextView date;
        TextView size;
        TextView type;
        ImageView icon;
        View root;
    }
}
