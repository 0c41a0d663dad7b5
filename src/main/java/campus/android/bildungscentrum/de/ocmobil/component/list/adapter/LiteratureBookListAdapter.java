/*
 * Renders WsLiteratureBook entries as list rows with a tinted book icon, a title, and an author
 * line and a location line that appear only when present. The constructor stores the context, the
 * layout id and the list it shares with ArrayAdapter. getView either inflates a new row and caches
 * its views in an ItemHolder tag, or reuses a recycled row's holder. In both cases it then resets
 * the icon, text and visibility for the current book, so no state carries over from a row's
 * earlier use.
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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureBook;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class LiteratureBookListAdapter extends ArrayAdapter<WsLiteratureBook>
{
    /**
     * Cast to Activity in getView to obtain the inflater, so callers must pass an Activity.
     */
    private Context context;
    private List<WsLiteratureBook> itemList;
    private int layoutResID;

    private ThemeManager themeManager;


    public LiteratureBookListAdapter(Context context, int layoutResourceId, List<WsLiteratureBook> itemList)
    {
        super(context, layoutResourceId, itemList);
        this.context = context;
        this.itemList = itemList;
        layoutResID = layoutResourceId;

        themeManager = ThemeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ItemHolder holder = null;

        if (row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ItemHolder();

            row = inflater.inflate(layoutResID, parent, false);

            holder.title = (TextView) row.findViewById(R.id.txt_title);
            holder.author = (TextView) row.findViewById(R.id.txt_author);
            holder.place = (TextView) row.findViewById(R.id.txt_place);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);


            row.setTag(holder);

        }
        else
        {
            holder = (ItemHolder) row.getTag();
        }

        // position ranges from 0 to the adapter's count minus one, so it indexes the list that was
        // handed to ArrayAdapter.
        WsLiteratureBook bookItem = itemList.get(position);

        // The image is set again on every call before it is tinted. SRC_ATOP paints the main dark
        // color over every opaque pixel, which gives a flat single-color icon rather than the
        // shaded result of MULTIPLY.
        holder.icon.setImageResource(R.drawable.buch);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeManager.getTheme().getColorMainDark(), PorterDuff.Mode.SRC_ATOP);
        Drawable icon = holder.icon.getDrawable().mutate();
        icon.setColorFilter(filter);
        holder.icon.setImageDrawable(icon);

        holder.title.setText(bookItem.getTitel());

        // Visibility is switched both ways because a recycled row may still have the author line
        // hidden, or still show an old author.
        if (bookItem.getAutor() != null)
        {
            holder.author.setText(bookItem.getAutor());
            holder.author.setVisibility(View.VISIBLE);
        }
        else
            holder.author.setVisibility(View.GONE);

        // A null location hides the line entirely instead of leaving an empty gap.
        if (bookItem.getStandort() != null)
        {
            holder.place.setText(bookItem.getStandort());
            holder.place.setVisibility(View.VISIBLE);
        }
        else
            holder.place.setVisibility(View.GONE);

        return row;
    }


    private static class ItemHolder
    {
        TextView title;
        TextView author;
        TextView place;
        ImageView icon;
        View root;
    }

    public List<WsLiteratureBook> getItemList()
    {
        return itemList;
    }

}
