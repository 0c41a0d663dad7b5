/*
 * Shows TitleTextBean entries in a module row layout that also has fields for exams, CP and UE,
 * and uses only the title of that layout. getView inflates a row or reuses a recycled one through
 * an ItemHolder tag. It then sets the title, hides the three extra fields and tints the icon
 * drawable that the layout already holds. The list passed in is shared with ArrayAdapter and
 * returned by getItemList.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.TitleTextBean;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class ModulesDetailListAdapter extends ArrayAdapter<TitleTextBean>
{

    /**
     * Cast to Activity in getView to get the inflater, so an Activity must be passed.
     */
    Context context;
    List<TitleTextBean> itemList;
    int layoutResID;

    ThemeManager themeManager;


    public ModulesDetailListAdapter(Context context, int layoutResourceId, List<TitleTextBean> itemList)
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
            holder.exams = (TextView) row.findViewById(R.id.txt_exams);
            holder.cp = (TextView) row.findViewById(R.id.txt_cp);
            holder.ue = (TextView) row.findViewById(R.id.txt_ue);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);


            row.setTag(holder);

        }
        else
        {
            holder = (ItemHolder) row.getTag();
        }

        TitleTextBean modul = itemList.get(position);

        holder.title.setText(modul.getTitle());


        // Titles may wrap onto at most two lines; both settings are applied on every call, whether
        // the row is new or reused.
        holder.title.setMaxLines(2);
        holder.title.setSingleLine(false);

        // The layout's exam, CP and UE fields have no data in a TitleTextBean, so they are hidden
        // on every row.
        holder.exams.setVisibility(View.GONE);
        holder.cp.setVisibility(View.GONE);
        holder.ue.setVisibility(View.GONE);

        //ICON
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        holder.root.setBackgroundColor(Color.TRANSPARENT);

        // No image resource is set here, so the drawable comes from the layout and must be present
        // there. mutate keeps the MULTIPLY tint local to this view.
        Drawable icon = holder.icon.getDrawable().mutate();
        icon.setColorFilter(filter);
        holder.icon.setImageDrawable(icon);

        return row;
    }


    private static class ItemHolder
    {
        TextView title;
        TextView exams;
        TextView cp;
        TextView ue;
        ImageView icon;
        View root;
    }

    public List<TitleTextBean> getItemList()
    {
        return itemList;
    }

}
