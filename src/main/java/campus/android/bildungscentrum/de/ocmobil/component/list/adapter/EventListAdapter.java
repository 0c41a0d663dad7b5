/*
 * Binds each EventEntry of the supplied list to a recycled row view, caching the row's child views
 * in an ItemHolder stored as the view's tag. Every call first makes all views visible again and
 * then takes one of two paths. Entries with a webinar link collapse into a shaded "Webinarraum"
 * row. All others get text colours and an icon chosen by comparing the event's start day and end
 * time with the current moment, followed by room, date, time span, title and contact text. The
 * courseView flag, set in the constructor or through setCourseView, switches between course title
 * and event title and suppresses the exam label. Icons are tinted with colours from the
 * ThemeManager singleton.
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
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends ArrayAdapter<EventEntry> {

    /**
     * Caches the findViewById results of one inflated row so a recycled row skips the lookups;
     * getView stores it as the view's tag.
     */
    private static class ItemHolder {
        TextView title;
        TextView subtitle;
        TextView date;
        TextView room;
        TextView type;
        TextView time;
        TextView contact;
        TextView kuerzel;
        ImageView icon;
        ImageView iconWebinar;
        View root;
    }

    /**
     * When true, the row shows the course title with no subtitle, and the room line never gets the
     * "Prüfung" prefix.
     */
    private boolean courseView;

    ThemeManager themeManager;

    Context context;
    int layoutResID;
    /**
     * The same list object handed to the super constructor; getView reads from it directly by
     * position.
     */
    List<EventEntry> itemList;

    public EventListAdapter(Context context,
                            int layoutResourceId,
                            List<EventEntry> listItems,
                            boolean courseView) {
        super(context, layoutResourceId, listItems);

        this.context = context;
        this.courseView = courseView;
        itemList = listItems;
        layoutResID = layoutResourceId;
        themeManager = ThemeManager.getInstance();
    }

    /**
     * Does not call notifyDataSetChanged, so rows already bound keep their old title layout until
     * they are bound again.
     */
    public void setCourseView(boolean courseView) {
        this.courseView = courseView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ItemHolder drawerHolder;

        if (v == null) {
            // The context must be an Activity, otherwise this cast throws ClassCastException on
            // the first inflation.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new ItemHolder();

            // Passing the parent with attachToRoot false lets the parent's layout params apply
            // while the list adds the view itself.
            v = inflater.inflate(layoutResID, parent, false);


            drawerHolder.title = (TextView) v.findViewById(R.id.txt_title);
            drawerHolder.subtitle = (TextView) v.findViewById(R.id.txt_subtitle);
            drawerHolder.date = (TextView) v.findViewById(R.id.txt_date);
            drawerHolder.room = (TextView) v.findViewById(R.id.txt_room);
            drawerHolder.type = (TextView) v.findViewById(R.id.txt_type);
            drawerHolder.time = (TextView) v.findViewById(R.id.txt_time);
            drawerHolder.contact = (TextView) v.findViewById(R.id.txt_contact);
            drawerHolder.kuerzel = (TextView) v.findViewById(R.id.txt_kuerzel);
            drawerHolder.icon = (ImageView) v.findViewById(R.id.icon);
            drawerHolder.iconWebinar = (ImageView) v.findViewById(R.id.iconWebinar);
            drawerHolder.root = v.findViewById(R.id.root);


            v.setTag(drawerHolder);

        } else {
            drawerHolder = (ItemHolder) v.getTag();

        }

        EventEntry dItem = itemList.get(position);
        // A recycled row may come from a webinar row that hid these views, so visibility is reset
        // before either branch runs; iconWebinar is set explicitly in both branches instead.
        drawerHolder.title.setVisibility(View.VISIBLE);
        drawerHolder.subtitle.setVisibility(View.VISIBLE);
        drawerHolder.date.setVisibility(View.VISIBLE);
        drawerHolder.room.setVisibility(View.VISIBLE);
        drawerHolder.type.setVisibility(View.VISIBLE);
        drawerHolder.time.setVisibility(View.VISIBLE);
        drawerHolder.contact.setVisibility(View.VISIBLE);
        drawerHolder.kuerzel.setVisibility(View.VISIBLE);
        drawerHolder.icon.setVisibility(View.VISIBLE);

        PorterDuffColorFilter cf;
        Drawable wrappedDrawable;


        //WebinarRoom
        if (dItem.getWebinarlink() != null) {

            // Any non-null webinar link, even an empty one, turns the row into a webinar row where
            // only the title and the webinar icon remain visible.
            drawerHolder.title.setText("Webinarraum");
            drawerHolder.subtitle.setVisibility(View.GONE);
            drawerHolder.date.setVisibility(View.GONE);
            drawerHolder.room.setVisibility(View.GONE);
            drawerHolder.type.setVisibility(View.GONE);
            drawerHolder.time.setVisibility(View.GONE);
            drawerHolder.contact.setVisibility(View.GONE);
            drawerHolder.kuerzel.setVisibility(View.GONE);
            drawerHolder.icon.setVisibility(View.GONE);
            drawerHolder.iconWebinar.setVisibility(View.VISIBLE);

            // This fixed tint stays on the view when it is recycled, which is why the other branch
            // clears the background again.
            drawerHolder.root.setBackgroundColor(Color.rgb(191, 229, 229));


        } else {
            // The type label is hidden by default and shown again further down only for exams
            // outside course view.
            drawerHolder.type.setVisibility(View.GONE);
            drawerHolder.iconWebinar.setVisibility(View.GONE);


            try {
                Date vonDate, bisDate, today;
                DateFormat fDate = GlobalSettings.DATE_FORMAT.DATE_ONLY;


                // Formatting with the date-only format and parsing the result back cuts the time
                // of day off, so vonDate and today can be compared by calendar day; for example, a
                // start at 14:30 becomes midnight of the same day.
                vonDate = dItem.getVon() != null ? fDate.parse(fDate.format(dItem.getVon())) : null;

                today = fDate.parse(fDate.format(new Date()));


                // bisDate keeps its full time and falls back to the start, and then to the current
                // moment, when no end is set.
                if (dItem.getBis() != null) {
                    bisDate = dItem.getBis();
                } else {
                    bisDate = dItem.getVon();
                }
                if (bisDate == null) {
                    bisDate = new Date();
                }

                // Clears any webinar background left on a recycled row.
                drawerHolder.root.setBackgroundColor(0);

                // This is the "today and still running" case. For a start of today 08:00 and an
                // end of today 16:00, a check at 10:00 lands here, while a check at 17:00 falls
                // through to the ended branch.
                if (vonDate != null && (vonDate.compareTo(today) == 0) && (bisDate.compareTo(new Date()) >= 0)) {

                    drawerHolder.room.setTextColor(Color.BLACK);
                    drawerHolder.date.setTextColor(Color.BLACK);
                    drawerHolder.time.setTextColor(Color.BLACK);
                    drawerHolder.title.setTextColor(Color.BLACK);
                    drawerHolder.type.setTextColor(Color.BLACK);
                    drawerHolder.kuerzel.setTextColor(Color.BLACK);
                    drawerHolder.subtitle.setTextColor(Color.BLACK);
                    drawerHolder.contact.setTextColor(Color.BLACK);

                    // The match on "Prüfung" is exact; every other type string gets the general
                    // event icons, and the changed flag picks the changed variant.
                    switch (dItem.getType()) {
                        case "Prüfung":
                            if (dItem.isChanged()) {
                                drawerHolder.icon.setImageResource(R.drawable.pruefung_geaendert);
                            } else {
                                drawerHolder.icon.setImageResource(R.drawable.pruefungstermine);
                            }
                            break;
                        default:
                            if (dItem.isChanged()) {
                                drawerHolder.icon.setImageResource(R.drawable.termine_changed);
                            } else {
                                drawerHolder.icon.setImageResource(R.drawable.termine_aktuell);
                            }
                            break;
                    }

                    // In this branch the tint is always the accent colour, whether or not the
                    // entry was changed.
                    cf = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);

                } else if (bisDate.compareTo(new Date()) < 0) {
                    // This covers events whose end lies before now: plain icons, grey text and the
                    // list-icon tint, with the changed flag ignored.
                    switch (dItem.getType()) {
                        case "Prüfung":
                            drawerHolder.icon.setImageResource(R.drawable.pruefung_type);
                            break;
                        default:
                            drawerHolder.icon.setImageResource(R.drawable.termine);
                            break;
                    }

                    cf = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);

                    drawerHolder.type.setTextColor(Color.GRAY);
                    drawerHolder.room.setTextColor(Color.GRAY);
                    drawerHolder.date.setTextColor(Color.GRAY);
                    drawerHolder.time.setTextColor(Color.GRAY);
                    drawerHolder.title.setTextColor(Color.GRAY);
                    drawerHolder.kuerzel.setTextColor(Color.GRAY);
                    drawerHolder.subtitle.setTextColor(Color.GRAY);
                    drawerHolder.contact.setTextColor(Color.GRAY);

                } else {

                    // This covers future events and events that started on an earlier day and are
                    // still running; only changed entries get the accent tint here.
                    drawerHolder.type.setTextColor(Color.BLACK);
                    drawerHolder.room.setTextColor(Color.BLACK);
                    drawerHolder.date.setTextColor(Color.BLACK);
                    drawerHolder.time.setTextColor(Color.BLACK);
                    drawerHolder.title.setTextColor(Color.BLACK);
                    drawerHolder.kuerzel.setTextColor(Color.BLACK);
                    drawerHolder.subtitle.setTextColor(Color.BLACK);
                    drawerHolder.contact.setTextColor(Color.BLACK);

                    switch (dItem.getType()) {
                        case "Prüfung":
                            if (dItem.isChanged()) {
                                drawerHolder.icon.setImageResource(R.drawable.pruefung_geaendert);
                                cf = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
                            } else {
                                drawerHolder.icon.setImageResource(R.drawable.pruefung_type);
                                cf = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
                            }
                            break;
                        default:
                            if (dItem.isChanged()) {
                                drawerHolder.icon.setImageResource(R.drawable.termine_changed);
                                cf = new PorterDuffColorFilter(themeManager.getTheme().getColorAccent(), PorterDuff.Mode.MULTIPLY);
                            } else {
                                drawerHolder.icon.setImageResource(R.drawable.termine);
                                cf = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
                            }
                            break;
                    }
                }


            } catch (ParseException e) {
                // On a parse failure, the icon resource and text colours are not set and stay as
                // they were on the recycled view; only the list-icon tint is applied.
                e.printStackTrace();

                cf = new PorterDuffColorFilter(themeManager.getTheme().getColorListIcon(), PorterDuff.Mode.MULTIPLY);
            }


            // mutate gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            wrappedDrawable = drawerHolder.icon.getDrawable().mutate();

            wrappedDrawable.setColorFilter(cf);

            drawerHolder.icon.setImageDrawable(wrappedDrawable);




            String time = "";


            DateFormat dfDate = GlobalSettings.DATE_FORMAT.DATE_ONLY;
            DateFormat dfTime = GlobalSettings.DATE_FORMAT.TIME_ONLY;


            // This builds for example "Prüfung - Raum 101" for an exam outside course view with a
            // known room, "Raum 101" for other entries, and an empty string when neither part
            // applies.
            String strRoom = "";
            if (!courseView && dItem.getType().equals("Prüfung")) {
                strRoom += "Prüfung";
                drawerHolder.type.setVisibility(View.VISIBLE);
            }
            if (dItem.getRoom() != null && dItem.getRoom().getRaum() != null) {
                if (strRoom.length() > 0) {
                    strRoom += " - ";
                }
                strRoom += "Raum " + dItem.getRoom().getRaum();
            }
            drawerHolder.room.setText(strRoom);

            if (dItem.getKuerzel() != null) {
                drawerHolder.kuerzel.setVisibility(View.VISIBLE);
                drawerHolder.kuerzel.setText(dItem.getKuerzel());
            } else {
                drawerHolder.kuerzel.setVisibility(View.GONE);
            }


            // Without a start the date field is cleared explicitly, so a recycled row does not
            // keep the previous entry's date.
            if (dItem.getVon() != null) {
                drawerHolder.date.setText(dfDate.format(dItem.getVon()));
            } else {
                drawerHolder.date.setText("");
            }

            //time von
            if (dItem.getVon() != null) {
                // With start and end the result is "<start> - <end> Uhr", with only a start
                // "<start> Uhr", with only an end "Ende: <end> Uhr", and with neither the field is
                // empty; both times use the time-only format.
                time += dfTime.format(dItem.getVon());
                if (dItem.getBis() != null) {
                    time += " - ";
                } else {
                    time += " Uhr";
                }
            }
            //time to
            if (dItem.getBis() != null) {
                if (dItem.getVon() == null) {
                    time += "Ende: ";
                }
                time += dfTime.format(dItem.getBis()) + " Uhr";
            }

            drawerHolder.time.setText(time);


            // In course view an entry without a course title hides the title row entirely instead
            // of showing empty text.
            if (courseView) {
                if (dItem.getCoursetitle() == null) {
                    drawerHolder.title.setVisibility(View.GONE);
                } else {
                    drawerHolder.title.setVisibility(View.VISIBLE);
                    drawerHolder.title.setText(dItem.getCoursetitle());
                }
                drawerHolder.subtitle.setVisibility(View.GONE);
            } else {
                drawerHolder.title.setVisibility(View.VISIBLE);
                drawerHolder.title.setText(dItem.getTitle());
                if (dItem.getSubtitle() == null) {
                    drawerHolder.subtitle.setVisibility(View.GONE);
                } else {
                    drawerHolder.subtitle.setVisibility(View.VISIBLE);
                    drawerHolder.subtitle.setText(dItem.getSubtitle());
                }
            }

            // Each name is appended with a trailing ", " and the last two characters are then cut
            // off, so persons A and B give "A, B"; a null full name is concatenated as the text
            // "null".
            String strExtra = "";
            List<WsPerson> allPersons = dItem.getAllPersons();
            if (allPersons != null && allPersons.size() > 0) {
                for (WsPerson p : allPersons) {
                    strExtra += p.getFullname() + ", ";
                }
                strExtra = strExtra.substring(0, strExtra.length() - 2);


                drawerHolder.contact.setText(strExtra);
            } else {
                // The text is cleared rather than hidden, so the contact row keeps its space when
                // there are no persons.
                drawerHolder.contact.setText("");
            }

        }

        return v;
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<EventEntry> getItemList() {
        return itemList;
    }
}
