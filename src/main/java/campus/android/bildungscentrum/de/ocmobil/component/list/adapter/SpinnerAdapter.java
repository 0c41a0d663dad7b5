/*
 * Feeds a spinner with plain strings, using the same row layout for the closed spinner and its
 * drop-down list. Both getView and getDropDownView go through getViewInternal, which inflates a
 * row once and reuses it through a tag-held holder.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private List<String> objects;
    private LayoutInflater inflater;

    /**
     * The resourceId reaches only the superclass; getViewInternal always inflates its own
     * simple_spinner_dropdown_item layout.
     */
    public SpinnerAdapter(Context context, int resourceId, List<String> objects) {
        super(context, resourceId, objects);

        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        public TextView nameTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list uses the same row as the closed spinner, so both look alike.
        return getViewInternal(position, convertView);
    }

    private View getViewInternal(int position, View view) {
        // A holder is created and tagged only on inflation; a reused view already carries one, so
        // the tag read below finds a holder either way.
        if (view == null) {
            view = inflater.inflate(R.layout.simple_spinner_dropdown_item, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.nameTextView = (TextView) view.findViewById(R.id.txt_title);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String value = objects.get(position);

        viewHolder.nameTextView.setText(value);

        return view;
    }
}
