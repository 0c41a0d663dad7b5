/*
 * Renders sent messages as list rows with the title, the creation date, the receivers' names and
 * one fixed icon. getView reuses recycled rows through an ItemHolder tag, calls setIcon and then
 * tints a mutated copy of the icon by the selected flag alone. Receiver names come from matching
 * each person in the message against the message's receiver entries by person id. The names are
 * joined in the order of the person list.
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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageReceiver;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

public class MessageOutboxListAdapter extends ArrayAdapter<MessageEntry> {


    /**
     * Must be an Activity, because getView casts it to reach a layout inflater.
     */
    Context context;
    List<MessageEntry> itemList;
    int layoutResID;

    ThemeManager themeManager;

    public MessageOutboxListAdapter(Context context, int layoutResourceId, List<MessageEntry> itemList) {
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

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ItemHolder();

            row = inflater.inflate(layoutResID, parent, false);

            holder.title = (TextView) row.findViewById(R.id.txt_title);
            holder.date = (TextView) row.findViewById(R.id.txt_date);
            holder.receiver = (TextView) row.findViewById(R.id.txt_person);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.root = row.findViewById(R.id.root);


            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }

        MessageEntry message = itemList.get(position);

        //ICON
        setIcon(message, holder);
        PorterDuffColorFilter filter;

        // Unlike the inbox, read state plays no part here; selection alone picks both the
        // background and the icon color.
        if (message.isSelected()) {
            holder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());

            filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIconSelected(), PorterDuff.Mode.MULTIPLY);
        } else {
            // A transparent background clears any highlight left on a recycled row.
            holder.root.setBackgroundColor(Color.TRANSPARENT);

            filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        }

        Drawable icon = holder.icon.getDrawable().mutate();
        icon.setColorFilter(filter);
        holder.icon.setImageDrawable(icon);


        //Date

        DateFormat format = GlobalSettings.DATE_FORMAT.HUMAN;
        // Without a creation date the field is cleared, so a recycled row shows no date.
        if (message.getCreated() != null) {
            holder.date.setText(format.format(message.getCreated()));
        } else {
            holder.date.setText("");
        }

        holder.title.setText(message.getTitle());

        //Receivers
        Out.i("RECEIVER", "NEW");

        List<WsPerson> personList = message.getPersons();

        // An empty start value means a message with no persons, or a null person list, shows an
        // empty receiver line.
        String receiverNames = "";

        // The person list drives the outer loop and the receivers the inner one. With persons "A"
        // (id 1) and "B" (id 2) and receivers with person ids 2 and 1, the text is "A, B". A
        // person listed twice among the receivers appears twice.
        if (personList != null) for (int i = 0; i < message.getPersons().size(); i++) {
            WsPerson person = message.getPersons().get(i);

            // Null entries are skipped before their fields are read.
            if (person == null)
                continue;

            Out.i("RECEIVER", "" + person.getFullname());

            for (WsMessageReceiver receiver : message.getReceivers()) {
                Out.i("RECEIVER", "" + receiver.getPersonid());
                if (person != null) {
                    if (receiver.getPersonid().equals(person.getObjectid())) {
                        // A comma is added only before the second and later names, so there is no
                        // leading separator.
                        if (!receiverNames.isEmpty())
                            receiverNames += ", ";
                        receiverNames += person.getFullname();
                    }
                }
            }
        }

        holder.receiver.setText(receiverNames);

        return row;
    }

    /**
     * Every sent message gets the same read envelope; the message argument is not consulted.
     */
    private void setIcon(MessageEntry message, ItemHolder holder) {
        holder.icon.setImageResource(R.drawable.nachricht_gelesen);
    }

    private static class ItemHolder {
        TextView title;
        TextView date;
        TextView receiver;
        ImageView icon;
        View root;
    }

    public List<MessageEntry> getItemList() {
        return itemList;
    }

}
