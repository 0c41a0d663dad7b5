/*
 * Renders each Content entry as a list row, reusing inflated rows through a holder kept in the row
 * tag, and turns two row controls into queued sync requests. getView fills the title, subtitle,
 * date, colors, icon and likes/comments strip. setActionCheck draws the confirm circle and the
 * depth-based percent and background layout, and setActionStartStop shows the date range and a
 * Start/Stopp button. Both click handlers fill a Bundle, queue a CourseContentTask request through
 * SyncManager and then call the optional listener. isPlp and blearning are read on every bind, so
 * changing them affects only rows bound afterwards.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseContentFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.CoursesConstants;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.plp.PLPIconHelper;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseContentTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseContentListAdapter extends ArrayAdapter<Content> {
    /**
     * Looked up with the item's type code in getView; membership hides the likes/comments strip
     * even when isPlp is true, e.g. type 9 never shows it.
     */
    private static final Set<Integer> excludeFromLikes = new HashSet<>();

    // content types that never show likes and comments
    static {
        excludeFromLikes.add(9);
        excludeFromLikes.add(10);
        excludeFromLikes.add(11);
        excludeFromLikes.add(12);
        excludeFromLikes.add(13);
        excludeFromLikes.add(20);
        excludeFromLikes.add(21);
        excludeFromLikes.add(22);
        excludeFromLikes.add(23);
        excludeFromLikes.add(24);
        excludeFromLikes.add(25);
    }

    Context context;
    List<Content> itemList;
    int layoutResID;
    ThemeManager themeManager;
    /**
     * Boxed from the constructor's long argument; it is sent under the key "mid" for check
     * requests but under "ownermoduleid" for start/stop requests.
     */
    Long ownermoduleid;
    /**
     * May be null; both click handlers test it and call onClicked only after their request has
     * been queued.
     */
    CourseContentFragment.OnActivationClickedListener listener;
    boolean isPlp;
    /**
     * Stays false until setBlearning is called; while false, rows get no check button, no percent
     * text and the default icon and background.
     */
    boolean blearning;

    public CourseContentListAdapter(Context context, int layoutResourceID, List<Content> listItems, long ownermoduleid, CourseContentFragment.OnActivationClickedListener listener, boolean isPlp) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.itemList = listItems;
        this.layoutResID = layoutResourceID;
        themeManager = ThemeManager.getInstance();
        this.ownermoduleid = ownermoduleid;
        this.listener = listener;
        this.isPlp = isPlp;
    }

    /**
     * Only stores the flag; rows already on screen keep their old look until the list rebinds
     * them.
     */
    public void setBlearning(boolean value) {
        this.blearning = value;
    }

    public void setPlp(boolean value) {
        this.isPlp = value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder = null;

        if (row == null) {
            // The cast requires the adapter's context to be an Activity; any other Context throws
            // ClassCastException on the first inflate.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ItemHolder();

            // Passing the parent with attach false gives the row the parent's layout params while
            // leaving it to the ListView to attach the row.
            row = inflater.inflate(layoutResID, parent, false);

            holder.title = (TextView) row.findViewById(R.id.txt_title);
            holder.subtitle = (TextView) row.findViewById(R.id.txt_subtitle);
            holder.date = (TextView) row.findViewById(R.id.txt_date);
            holder.hint = (TextView) row.findViewById(R.id.txt_hint);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.likes = (TextView) row.findViewById(R.id.txt_likes);
            holder.comments = (TextView) row.findViewById(R.id.txt_comments);
            holder.rootLikesComments = row.findViewById(R.id.layout_likes_and_comments);
            holder.root = row.findViewById(R.id.root);
            holder.btnActivate = (Button) row.findViewById(R.id.btn_activate);
            holder.btnCheck = (ImageView) row.findViewById(R.id.btnCheck);
            holder.percent = (TextView) row.findViewById(R.id.txtPercent);
            holder.background = row.findViewById(R.id.layout_all);
            holder.layoutIcon = row.findViewById(R.id.layout_icon);
            // Storing the holder as the tag lets a recycled convertView skip every findViewById
            // lookup in the branch below.
            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }

        final Content item = itemList.get(position);

        // Reset on every bind because a recycled row may still carry a color set for an earlier
        // item.
        holder.root.setBackgroundColor(Color.TRANSPARENT);

        if (this.isPlp && !excludeFromLikes.contains(item.getType())) {
            holder.rootLikesComments.setVisibility(View.VISIBLE);
            // A null count is shown as "0" rather than left blank.
            holder.likes.setText(item.getLikes() != null ? "" + item.getLikes() : "0");
            holder.comments.setText(item.getComments() != null ? "" + item.getComments() : "0");
        } else {
            holder.rootLikesComments.setVisibility(View.GONE);
        }

        // Runs for every row before the action branch because it also resets btnCheck, percent,
        // the icon area and the background that a recycled row may have changed.
        setActionCheck(holder, item);
        // Only "enable" (label Start) and "disable" (label Stopp) show the hint and button; any
        // other action, or none, hides both.
        if (item.getAction() != null) {
            if (item.getAction().equals("enable")) {
                setActionStartStop(holder, item, true);
            } else if (item.getAction().equals("disable")) {
                setActionStartStop(holder, item, false);
            } else {
                holder.hint.setVisibility(View.GONE);
                holder.btnActivate.setVisibility(View.GONE);
            }
        } else {
            holder.hint.setVisibility(View.GONE);
            holder.btnActivate.setVisibility(View.GONE);
        }


        // A prefix goes on its own line above the title, e.g. prefix "Kapitel 1" and title "Intro"
        // give "Kapitel 1\nIntro".
        holder.title.setText((item.getPrefix() != null ? item.getPrefix() + "\n" : "") + item.getTitle());

        // Example: subtitle "A" and icontext "B" give "A - B"; icontext alone gives " - B"; both
        // null leave the string empty and hide the view.
        String subtitle = "";
        if (item.getSubtitle() != null) {
            subtitle += item.getSubtitle();
        }
        if (item.getIcontext() != null) {
            subtitle += " - " + item.getIcontext();
        }
        if (subtitle.equals("")) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        if (item.getCreatedat() != null) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(GlobalSettings.DATE_FORMAT.DATE_ONLY.format(item.getCreatedat()));
        } else {
            holder.date.setVisibility(View.GONE);
        }
        // Reset first because only the completed branch below recolors the percent text.
        holder.percent.setTextColor(Color.BLACK);

        // Hidden wins over completion: a hidden item at 100 percent is still gray, and only
        // non-hidden items at 100 or more turn teal.
        if (item.isHidden()) {
            holder.date.setTextColor(Color.GRAY);
            holder.subtitle.setTextColor(Color.GRAY);
            holder.title.setTextColor(Color.GRAY);
            holder.hint.setTextColor(Color.GRAY);
        } else if (item.getDonepercentage() != null && item.getDonepercentage() >= 100) {
            holder.date.setTextColor(Color.rgb(0, 153, 137));
            holder.subtitle.setTextColor(Color.rgb(0, 153, 137));
            holder.title.setTextColor(Color.rgb(0, 153, 137));
            holder.hint.setTextColor(Color.rgb(0, 153, 137));
            holder.percent.setTextColor(Color.rgb(0, 153, 137));
        } else {
            holder.date.setTextColor(Color.BLACK);
            holder.subtitle.setTextColor(Color.BLACK);
            holder.title.setTextColor(Color.BLACK);
            holder.hint.setTextColor(Color.BLACK);
        }

        // A null resource clears the image so a recycled row never keeps the previous item's icon.
        Integer icon = PLPIconHelper.getIconRessource(item.getIcon());
        if (icon != null) {
            holder.icon.setImageResource(icon);
        } else {
            holder.icon.setImageDrawable(null);
        }

        return row;
    }

    private void setActionCheck(ItemHolder holder, final Content item) {
        // The circle shows only for blearning, confirmable, non-hidden items; confirmed and not
        // revoked gives the check circle, while revoked or unconfirmed gives the empty circle.
        if (this.blearning && item.isConfirmable() && !item.isHidden()) {
            if (Boolean.TRUE.equals(item.getConfirmed())) {
                if (Boolean.TRUE.equals(item.getRevoked())) {
                    holder.btnCheck.setImageResource(R.drawable.plp_circle);
                    holder.btnCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.btnCheck.setImageResource(R.drawable.plp_check_circle);
                    holder.btnCheck.setVisibility(View.VISIBLE);
                }
            } else {
                holder.btnCheck.setImageResource(R.drawable.plp_circle);
                holder.btnCheck.setVisibility(View.VISIBLE);
            }

            // Set on every bind so the handler captures the item now shown in this recycled row.
            holder.btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseContentTask task = new CourseContentTask();

                    Bundle data = new Bundle();
                    // "check" asks for the opposite of the current state: confirmed=true and
                    // revoked=false send false, while confirmed=true with revoked=true, or
                    // confirmed null, send true.
                    data.putBoolean("check", !(Boolean.TRUE.equals(item.getConfirmed()) && !Boolean.TRUE.equals(item.getRevoked())));
                    data.putLong("mid", ownermoduleid);
                    data.putLong("contentid", item.getContentid());

                    // The action name "sendCheck" and the data Bundle travel with the task's group
                    // identifier into the SyncManager queue.
                    SyncRequest request = new SyncRequest(task.getGroupIdent(), "sendCheck", task, true, data);
                    SyncManager.addSyncRequest(context, request, true);
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });

        } else {
            holder.btnCheck.setVisibility(View.GONE);
        }

        // Depth decides the row layout only in blearning mode; rows without a depth take the plain
        // defaults at the end.
        if (this.blearning && item.getDepth() != null) {
            // Depth 2 rows show the view percentage; if it is null the text is cleared.
            if (item.getDepth() == 2) {
                holder.percent.setVisibility(View.VISIBLE);
                if (item.getViewpercentage() != null) {
                    holder.percent.setText(item.getViewpercentage() + "%");
                } else {
                    holder.percent.setText("");
                }
                // At depth 2 a parent container hides the check button with INVISIBLE, which keeps
                // its space in the row and overrides the visibility chosen above.
                if (item.getType() == CoursesConstants.TYPE_PARENT_CONTAINER) {
                    holder.btnCheck.setVisibility(View.INVISIBLE);
                }
                holder.layoutIcon.setVisibility(View.VISIBLE);
                holder.background.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.percent.setVisibility(View.GONE);
                // At other depths a view percentage of 100 or more replaces the circle image
                // chosen above with a plain check.
                if (item.getViewpercentage() != null && item.getViewpercentage() >= 100) {
                    holder.btnCheck.setImageResource(R.drawable.plp_check);
                }
                // A depth 3 parent container becomes a tinted header row, e.g. rgb(191, 229, 229)
                // behind it and no icon area.
                if (this.blearning && item.getDepth() == 3 && item.getType() == CoursesConstants.TYPE_PARENT_CONTAINER) {
                    holder.background.setBackgroundColor(Color.rgb(191, 229, 229));
                    holder.layoutIcon.setVisibility(View.GONE);
                } else {
                    holder.layoutIcon.setVisibility(View.VISIBLE);
                    holder.background.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            // Restores every layout value the depth branches may have changed on a recycled row.
            holder.percent.setVisibility(View.GONE);
            holder.layoutIcon.setVisibility(View.VISIBLE);
            holder.background.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The button label follows the start flag, and the hint shows the item's from/to text.
     */
    private void setActionStartStop(ItemHolder holder, final Content item, final boolean start) {
        // visibility
        holder.hint.setText(item.getFromto());
        holder.hint.setVisibility(View.VISIBLE);
        holder.btnActivate.setVisibility(View.VISIBLE);
        holder.btnActivate.setText(start ? "Start" : "Stopp");

        // set theme
        ThemeManager themeManager = ThemeManager.getInstance();
        // Applied on every bind so recycled buttons always carry the current theme.
        themeManager.applyThemeToButton(holder.btnActivate, null, false);

        // interactions
        holder.btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseContentTask task = new CourseContentTask();
                // The request follows the item's hidden state, not the start flag: a hidden item
                // sends "enableContent" and a visible one sends "disableContent".
                String action = item.isHidden() ? "enableContent" : "disableContent";
                Bundle data = new Bundle();
                data.putLong("ownermoduleid", ownermoduleid);
                data.putLong("contentid", item.getContentid());

                SyncRequest request = new SyncRequest(task.getGroupIdent(), action, task, true, data);
                SyncManager.addSyncRequest(context, request, true);
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });

    }

    /**
     * Returns the same list instance the adapter reads in getView, so changes to it show on the
     * next rebind.
     */
    public List<Content> getItemList() {
        return itemList;
    }

    /**
     * Caches the row's child views; one instance lives in each inflated row's tag for as long as
     * that row is recycled.
     */
    private static class ItemHolder {
        View root, layoutIcon;
        ImageView icon, btnCheck;
        TextView title, subtitle, hint, date, likes, comments, percent;
        View rootLikesComments, background;
        Button btnActivate;
    }
}
