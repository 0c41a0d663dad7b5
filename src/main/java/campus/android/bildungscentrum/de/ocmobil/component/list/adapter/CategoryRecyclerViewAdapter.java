/*
 * Lists the FAQ categories, one title per row, from the list given to the constructor. Binding
 * reads the list by position, and a tap on a row starts CategoryDetailActivity with that whole
 * category in the "item" extra.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.activity.faq.CategoryDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsModuleCategory;

import java.util.List;

/**
 * RecyclerView adapter for the FAQ categories: one row per category title, a tap opens the
 * category. A null list counts as empty.
 */
public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied; a change to it shows only after the
     * adapter is notified.
     */
    private List<WsModuleCategory> data;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;

        public ViewHolder(View root) {
            super(root);
            // text1 is the TextView inside the platform's simple_list_item_1 layout inflated
            // below.
            txtTitle = (TextView) root.findViewById(android.R.id.text1);
        }
    }

    public CategoryRecyclerViewAdapter(List<WsModuleCategory> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final WsModuleCategory category = data.get(i);
        viewHolder.txtTitle.setText(category.getTitle());
        // The listener is set again on every bind, so a recycled row opens the category it shows
        // now.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), CategoryDetailActivity.class).putExtra("item", category));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called on it.
        if (data == null) return 0;
        else return data.size();
    }
}
