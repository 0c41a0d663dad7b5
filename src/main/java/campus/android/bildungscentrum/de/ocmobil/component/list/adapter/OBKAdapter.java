/*
 * Shows a list of exams in a RecyclerView, one row per OBKExam: a tinted icon, the exam name, the
 * examiner's name, the start time with duration, and an optional upload deadline.
 * onCreateViewHolder inflates a row and ViewHolder looks up its views once; onBindViewHolder then
 * fills them from the exam at that position. Tapping a row passes that exam to the
 * ItemClickListener given to the constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk.OBKExam;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.List;

public class OBKAdapter extends RecyclerView.Adapter<OBKAdapter.ViewHolder> {

    /**
     * This is the same list reference the caller passed in, so the caller's later changes show
     * only after the adapter is notified.
     */
    private List<OBKExam> data;
    private ThemeManager themeManager;
    /**
     * These formatters come from GlobalSettings: HUMAN_LONG is used for the exam start and
     * TIME_ONLY for the upload deadline.
     */
    private DateFormat fmtOut = GlobalSettings.DATE_FORMAT.HUMAN_LONG;
    private DateFormat fmtOutTime = GlobalSettings.DATE_FORMAT.TIME_ONLY;
    private ItemClickListener clickListener;

    public OBKAdapter(List<OBKExam> data, ItemClickListener clickListener) {
        this.data = data;
        this.themeManager = ThemeManager.getInstance();

        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_obk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final OBKExam item = data.get(position);

        // The listener is attached again on every bind so it captures the exam for this position,
        // not the one a recycled holder showed before.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(item);
            }
        });

        PorterDuffColorFilter filter;

        // Active exams get the theme accent color and all others get the list icon color; MULTIPLY
        // scales the icon's own pixel colors by that color.
        if (item.isActive()) {
            filter = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
        } else {
            filter = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
        }

        // Setting the resource again on each bind gives a fresh drawable before tinting, so a
        // recycled holder never keeps the previous exam's filter.
        holder.imgIcon.setImageResource(R.drawable.pruefung_type);

        // mutate() gives this drawable its own state, so the filter does not spread to other views
        // that load the same resource.
        Drawable d = holder.imgIcon.getDrawable().mutate();
        d.setColorFilter(filter);
        holder.imgIcon.setImageDrawable(d);

        if (item.getName() != null) {
            holder.txtTitle.setText(item.getName());
            holder.txtTitle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the title's space in the layout, unlike the GONE used below for the
            // name and deadline lines.
            holder.txtTitle.setVisibility(View.INVISIBLE);
        }

        // The name is built from whichever parts are present: titleDE "T", firstName "F" and no
        // last name give "T F ", with a trailing space. If all three are null the line is hidden.
        String name = "";
        if (item.getTitleDE() != null) name += item.getTitleDE() + " ";
        if (item.getFirstName() != null) name += item.getFirstName() + " ";
        if (item.getLastName() != null) name += item.getLastName();

        if (name.length() > 0) {
            holder.txtName.setText(name);
            holder.txtName.setVisibility(View.VISIBLE);
        } else {
            holder.txtName.setVisibility(View.GONE);
        }

        // With a start time the line reads like "<long date> Uhr - 90 Min"; without one it shows
        // only the duration, "90 Min".
        if (item.getStart() != null) {
            holder.txtDate.setText(fmtOut.format(item.getStart()) + " Uhr - " + item.getDuration() + " Min");

        } else {
            holder.txtDate.setText(item.getDuration() + " Min");

        }

        // The deadline uses the time-only format, and the line is removed from the layout when no
        // deadline is set.
        if (item.getUploadUntil() != null) {
            holder.txtDate2.setText("Einreichungsschluss: " + fmtOutTime.format(item.getUploadUntil()) + " Uhr");
            holder.txtDate2.setVisibility(View.VISIBLE);
        } else {
            holder.txtDate2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the row's views once at creation, so binding does not search the view hierarchy
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle, txtName, txtDate, txtDate2;
        public ImageView imgIcon;
        public View root;

        public ViewHolder(View root) {
            super(root);

            this.root = root;

            txtTitle = (TextView) root.findViewById(R.id.txt_title);
            txtName = (TextView) root.findViewById(R.id.txt_name);
            txtDate = (TextView) root.findViewById(R.id.txt_date);
            txtDate2 = (TextView) root.findViewById(R.id.txt_date2);
            imgIcon = (ImageView) root.findViewById(R.id.icon);
        }
    }


    /**
     * Receives the exam bound to the tapped row.
     */
    public interface ItemClickListener {
        void onClick(OBKExam item);
    }
}
