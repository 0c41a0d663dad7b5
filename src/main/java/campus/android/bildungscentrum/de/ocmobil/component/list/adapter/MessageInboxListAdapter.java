/*
 * Renders received messages as list rows showing the title, the creation date, the sender's name
 * and an icon that marks read, unread or system messages. getView reuses recycled rows through an
 * ItemHolder tag. It calls setIcon to choose the image, then tints a mutated copy according to the
 * message's selected and read flags. The sender is resolved by matching the message's sender id
 * against its list of persons. System messages show a fixed name from string resources instead.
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
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

public class MessageInboxListAdapter extends ArrayAdapter<MessageEntry> {


    /**
     * Cast to Activity in getView to get the inflater, so an Activity must be supplied.
     */
    Context context;
    List<MessageEntry> itemList;
    int layoutResID;

    ThemeManager themeManager;

    public MessageInboxListAdapter(Context context, int layoutResourceId, List<MessageEntry> itemList) {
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
            holder.sender = (TextView) row.findViewById(R.id.txt_person);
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

        // Unread messages always get the accent tint; the selected flag only changes the
        // background and the tint of read messages. For example, a selected read message gets the
        // selected background with the selected icon color, and an unselected unread one gets a
        // transparent background with the accent color.
        if (message.isSelected()) {
            holder.root.setBackgroundColor(themeManager.getTheme().getColorSelected());

            if (!message.isRead())
                filter = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
            else
                filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIconSelected(), PorterDuff.Mode.MULTIPLY);
        } else {
            // Resetting the background to transparent clears the highlight a recycled row may
            // carry from a selected message.
            holder.root.setBackgroundColor(Color.TRANSPARENT);

            if (!message.isRead())
                filter = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
            else
                filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        }

        Drawable icon = holder.icon.getDrawable().mutate();
        icon.setColorFilter(filter);
        holder.icon.setImageDrawable(icon);


        //Date

        DateFormat format = GlobalSettings.DATE_FORMAT.HUMAN;
        // Without a creation date the field is cleared, as in the outbox list.
        holder.date.setText(message.getCreated() != null ? format.format(message.getCreated()) : "");

        holder.title.setText(message.getTitle());

        // System messages skip the person lookup and show a fixed name from string resources.
        if(message.isSystemMessage()){
            holder.sender.setText(R.string.system_message_name);
        }
        else{
            //Sender
            String senderName = "";

            // Each non-null person whose object id equals the sender id adds their full name, with
            // no separator. With persons id 5 "A" and id 7 "B" and sender id 7 the text is "B",
            // and with no match it is empty.
            for(WsPerson person: message.getPersons()){
                if(person != null){
                    if(person.getObjectid().equals(message.getSenderid())){
                        senderName += person.getFullname();
                    }
                }
            }

            holder.sender.setText(senderName);
        }

        return row;
    }

    /**
     * Picks the image only: information for system messages, otherwise read or unread envelopes.
     * Tinting is left to getView.
     */
    private void setIcon(MessageEntry message, ItemHolder holder) {
        if(message.isSystemMessage()){
            holder.icon.setImageResource(R.drawable.information);

        }
        else{
            if (message.isRead()) {
                holder.icon.setImageResource(R.drawable.nachricht_gelesen);
            } else {
                holder.icon.setImageResource(R.drawable.nachricht_ungelesen);
            }
        }

    }

    private static class ItemHolder {
        TextView title;
        TextView date;
        TextView sender;
        ImageView icon;
        View root;
    }

    public List<MessageEntry> getItemList() {
        return itemList;
    }

}
