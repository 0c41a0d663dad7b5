/*
 * Binds WsContentComment objects to rows of a layout chosen by the caller: a title (or the text as
 * fallback), a readable creation date, the author's name, and an extra margin for comments that
 * have a parent. Each text field is set on every bind, to an empty string when its value is
 * missing, so recycled rows never show stale data. getView reads itemList, the same reference
 * handed to the ArrayAdapter super constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsContentComment;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

/**
 * Adapter-Klasse fuer die Darstellung von Kommentaren.
 * 
 * 
 */
public class CommentsListAdapter extends ArrayAdapter<WsContentComment>{

  /**
   * Holder fuer ein zu anzeigendes Kommentar.
   */
  private static class ItemHolder {
    TextView title;
    TextView date;
    TextView name;
    View extraMargin;
    View root;
  }

  final Context context;
  final List<WsContentComment> itemList;
  final int layoutResID;
  final ThemeManager themeManager;

  /**
   * Erzeugt einen Adapter fuer die Darstellung von Kommentaren.
   * 
   * @param context
   * @param layoutResID
   * @param items
   */
  public CommentsListAdapter(Context context, int layoutResID, List<WsContentComment> items) {
    super(context, layoutResID, items);
    this.context = context;
    this.itemList = items;
    this.layoutResID = layoutResID;
    this.themeManager = ThemeManager.getInstance();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ItemHolder holder = null;

    if (convertView == null) {
      // The context must be an Activity because its inflater is reached through a cast; any other
      // Context type throws a ClassCastException here.
      LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
      holder = new ItemHolder();
      // Passing the parent with attachToRoot false applies the layout's root parameters, while
      // leaving the ListView to attach the row itself.
      convertView = layoutInflater.inflate(layoutResID, parent, false);
      holder.title = (TextView) convertView.findViewById(R.id.txt_title);
      holder.date = (TextView) convertView.findViewById(R.id.txt_date);
      holder.name = (TextView) convertView.findViewById(R.id.txt_name);
      holder.extraMargin = convertView.findViewById(R.id.extraMargin);
      holder.root = convertView.findViewById(R.id.root);
      convertView.setTag(holder);
    } else {
      holder = (ItemHolder) convertView.getTag();
    }

    WsContentComment comment = itemList.get(position);

    // The title wins when present; otherwise the comment text is shown, and with neither the field
    // is cleared.
    if (comment.getTitle() != null) {
      holder.title.setText(comment.getTitle());
    } else if (comment.getText() != null){
      holder.title.setText(comment.getText());
    } else {
      holder.title.setText("");
    }
    
    if (comment.getCreatedAt() != null) {
      // All comment dates share the GlobalSettings HUMAN format; a null creation date is shown as
      // empty.
      final DateFormat df = GlobalSettings.DATE_FORMAT.HUMAN;
      holder.date.setText(df.format(comment.getCreatedAt()));
    } else {
      holder.date.setText("");
    }
    
    // Both the creator and the creator's last-name-first name are checked, so a creator without
    // that name gives an empty field instead of null text.
    if (comment.getCreatedBy() != null && comment.getCreatedBy().getTransientLastnameFirst() != null) {
      holder.name.setText(comment.getCreatedBy().getTransientLastnameFirst());
    } else {
      holder.name.setText("");
    }

    // A non-null parent id shows the extraMargin view; otherwise it is removed from the layout
    // with GONE.
    if (comment.getParentCommentId() != null) {
      holder.extraMargin.setVisibility(View.VISIBLE);
    } else {
      holder.extraMargin.setVisibility(View.GONE);
    }
    
    return convertView;
  }
  
  /**
   * @return Liefert die hinterlegte Liste.
   */
  public List<WsContentComment> getItemList() {
    // Returns the list passed to the constructor, not a copy.
    return itemList;
  }
}
