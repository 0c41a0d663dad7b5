/*
 * Shows WsLiteratureItem entries as rows whose icon depends on the item's type, tinted with the
 * theme's main dark color, with a title and a short description. getView reuses recycled rows
 * through an ItemHolder kept in the row tag and inflates a new row only when none is offered. It
 * then picks the icon from the type, tints a mutated copy of it, and fills the texts. The adapter
 * and getItemList share one list with ArrayAdapter.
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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureItem;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class LiteratureListAdapter extends ArrayAdapter<WsLiteratureItem>
{

    /**
     * Must be an Activity, because getView casts it to get its layout inflater.
     */
    Context context;
    List<WsLiteratureItem> itemList;
    int layoutResID;

    ThemeManager themeManager;


    public LiteratureListAdapter(Context context, int layoutResourceId, List<WsLiteratureItem> itemList)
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
            holder.description = (TextView) row.findViewById(R.id.txt_description);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);


            row.setTag(holder);

        }
        else
        {
            holder = (ItemHolder) row.getTag();
        }

        WsLiteratureItem group = itemList.get(position);

        // EXTERNAL and OC_LINK both use the web search icon and APP uses the literature search
        // icon. Any other type sets no image, so the row keeps whatever image it already had,
        // either the layout's default or the one from its earlier use.
        switch (group.getType())
        {
            case EXTERNAL:
                holder.icon.setImageResource(R.drawable.webrecherche);
                break;
            case OC_LINK:
                holder.icon.setImageResource(R.drawable.webrecherche);
                break;
            case APP:
                holder.icon.setImageResource(R.drawable.literaturrecherche);
                break;
        }

        //ICON
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeManager.getTheme().getColorMainDark(), PorterDuff.Mode.SRC_ATOP);

        // getDrawable reads back the image chosen above. mutate keeps the SRC_ATOP tint from
        // spreading to other drawables loaded from the same resource.
        Drawable icon = holder.icon.getDrawable().mutate();
        icon.setColorFilter(filter);
        holder.icon.setImageDrawable(icon);


        // A missing name hides the title line; a recycled row that hid it is made visible again
        // when a name exists.
        if (group.getName() != null)
        {
            holder.title.setText(group.getName());
            holder.title.setVisibility(View.VISIBLE);
        }
        else
            holder.title.setVisibility(View.GONE);

        // The description is set on every call with no null check, so it always replaces the
        // previous row's text.
        holder.description.setText(group.getShortDescription());

        return row;
    }


    private static class ItemHolder
    {
        TextView title;
        TextView description;
        ImageView icon;
        View root;
    }

    public List<WsLiteratureItem> getItemList()
    {
        return itemList;
    }

}
