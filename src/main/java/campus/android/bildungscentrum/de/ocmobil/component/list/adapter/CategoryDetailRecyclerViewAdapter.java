package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.activity.faq.QuestionDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsContent;

import java.util.List;

/**
 * RecyclerView adapter for the questions of one FAQ category: one row per question title, a tap
 * shows the answer (title as header plus the HTML text). A null list counts as empty.
 */
public class CategoryDetailRecyclerViewAdapter extends RecyclerView.Adapter<CategoryDetailRecyclerViewAdapter.ViewHolder> {

    private List<WsContent> data;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;

        public ViewHolder(View root) {
            super(root);
            txtTitle = (TextView) root.findViewById(android.R.id.text1);
        }
    }

    public CategoryDetailRecyclerViewAdapter(List<WsContent> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final WsContent content = data.get(i);
        viewHolder.txtTitle.setText(content.getTitle());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QuestionDetailActivity takes the HTML itself under "url"; its stylesheet has a
                // content-title class for the header.
                String html = "<p class=\"content-title\">" + content.getTitle() + "</p>" + content.getContent();
                v.getContext().startActivity(new Intent(v.getContext(), QuestionDetailActivity.class).putExtra("url", html));
            }
        });
    }

    @Override
    public int getItemCount() {
        if (data == null) return 0;
        else return data.size();
    }
}
