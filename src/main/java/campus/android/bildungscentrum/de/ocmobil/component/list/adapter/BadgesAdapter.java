/*
 * Binds a list of WsBadge objects to RecyclerView rows. onCreateViewHolder inflates the badge row
 * layout, the ViewHolder looks up its title and two icon views once, and onBindViewHolder fills
 * them, handing both icons to BadgeHelper.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.BadgeHelper;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsBadge;

import java.util.List;

public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.ViewHolder> {

            // BEAN

    private List<WsBadge> data;

    /**
     * Views are looked up once per inflated row, so binding reuses them instead of searching the
     * layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView imgIcon;
        public ImageView imgIconBg;
        public TextView txtTitle;

        public ViewHolder(View root) {
            super(root);
            this.root = root;

            // INIT ITEMS
            txtTitle    = (TextView) root.findViewById(R.id.txt_title);
            imgIcon     = (ImageView) root.findViewById(R.id.icon);
            imgIconBg   = (ImageView) root.findViewById(R.id.iconBg);
        }
    }

    public BadgesAdapter(List<WsBadge> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_badges, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final WsBadge entry = data.get(i);

        // SET ICON AND BACKGROUND
        BadgeHelper.setBadgeView(viewHolder.imgIcon, viewHolder.imgIconBg, entry);

        // SET TEXT
        if (entry.getDescription() != null) {
            viewHolder.txtTitle.setText(entry.getDescription());
        } else {
            // Rows are recycled, so a badge without a description must clear the text left by the
            // previous badge.
            viewHolder.txtTitle.setText("");
        }
    }

    @Override public int getItemCount() {
        // A null list is treated as empty and gives zero rows.
        if (data == null) return 0;
        else return data.size();
    }
}
