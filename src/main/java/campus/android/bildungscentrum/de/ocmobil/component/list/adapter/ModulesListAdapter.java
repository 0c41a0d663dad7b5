/*
 * Renders ModulBeschreibungBean entries as rows with the module name, labelled exam, CP and UE
 * lines, and a tinted icon. getView reuses recycled rows through the ItemHolder kept in the tag
 * and inflates a new row only when none is offered. Every field is overwritten on each call, so a
 * reused row carries nothing over. The list is shared with ArrayAdapter and exposed through
 * getItemList.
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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulBeschreibungBean;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.List;

public class ModulesListAdapter extends ArrayAdapter<ModulBeschreibungBean>
{

    /**
     * Must be an Activity, because getView casts it to get a layout inflater.
     */
    Context context;
    List<ModulBeschreibungBean> itemList;
    int layoutResID;

    ThemeManager themeManager;


    public ModulesListAdapter(Context context, int layoutResourceId, List<ModulBeschreibungBean> itemList)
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

        ModulBeschreibungBean modul = itemList.get(position);

        holder.title.setText(modul.getName());
        // The label text is fixed in code and joined with the value through string concatenation.
        // A cp of 5 shows as "CP: 5", and a null value shows as the word null.
        holder.exams.setText("Prüfungen: " + modul.getPruefungen());
        holder.cp.setText("CP: " + modul.getCp());
        holder.ue.setText("UE: " + modul.getUe());

        //ICON
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        // The background is reset to transparent on every call, so a reused row never keeps an
        // earlier color.
        holder.root.setBackgroundColor(Color.TRANSPARENT);

        // The icon is the one from the inflated layout; mutate lets the MULTIPLY tint apply to
        // this view without changing other copies of that drawable.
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

    public List<ModulBeschreibungBean> getItemList()
    {
        return itemList;
    }

}
