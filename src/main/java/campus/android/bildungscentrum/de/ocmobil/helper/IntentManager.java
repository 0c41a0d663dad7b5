/*
 * Launches other apps through Android Intents: sharing text, opening files, maps, the browser,
 * mail, the dialer, inserting a calendar event and inserting a contact. Most paths build an Intent
 * and pass it to start. start does nothing without a Context, checks that some app resolves the
 * Intent and otherwise shows the no_app_found toast. The calendar and contact exports launch
 * directly and only catch ActivityNotFoundException. The file paths turn file URIs into
 * FileProvider content URIs from Android N onward.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import campus.android.bildungscentrum.de.ocmobil.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Diese Klasse enthält Methoden zum Starten von Fremdapps.
 */
public class IntentManager {

    /**
     * Passed to startActivityForResult for the calendar insert, so the calling Activity can
     * recognize that result in onActivityResult.
     */
    public static final int REQUEST_CODE_CALENDAR = 3333;

    public static void start(Context context, Intent intent) {
        if (context != null) {
            try {
                // Checking resolveActivity first turns the case with no matching app into a toast
                // rather than an exception. If the launch still throws ActivityNotFoundException,
                // the catch below shows the same toast.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.
                            getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                // A SecurityException is only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    }


    public static void startShareText(Context context, String subject, String text, String dialogTitle) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the Intent in a chooser shows the app picker under dialogTitle each time.
        IntentManager.start(context, Intent.createChooser(sendIntent, dialogTitle));
    }


    public static void startFile(Context context, String type, File file) {
        Out.d("FILE URI", "FILE URI: " + file.getPath());
        IntentManager.startFile(context, type,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(context,
                                context.getApplicationContext().getPackageName() +
                                        ".files.provider", file)
                        : Uri.fromFile(file));
    }


    /**
     * Open a file and opens that in an other app
     * @param context the context for creating the intent
     * @param type the type of the file
     * @param file the URI of the file
     */
    public static void startFile(Context context, String type, Uri file) {
        Intent i = new Intent();
        Out.i(IntentManager.class.getSimpleName(), "URI: " + file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (file.toString().startsWith("file://")) {
                File notif = new File(file.getPath());
                // Erzeugen einer URI mit mehr rechten (sichere URI)
                file = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".files.provider", notif);
            }
        }

        // type is a bare extension such as "pdf", in the form FileHelper.fileExt returns. An
        // unknown extension yields a null MIME type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);

        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(file, mime);
        // setFlags replaces any earlier flags on the Intent.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Sollte das Lesen nach außen ermöglichen
        IntentManager.start(context, Intent.createChooser(i, "Datei öffnen mit..."));
    }


    public static void startMaps(Context context, String address, Double longitude, Double latitude) {
        String uri = null;
        if (latitude != null && longitude != null) {
            // The geo URI takes latitude first, even though the parameters list longitude first.
            // For example, latitude 52.5 and longitude 13.4 with the address "Mensa" give
            // "geo:52.5,13.4?q=Mensa".
            uri = "geo:" + latitude + "," + longitude;
            if (address != null) {
                uri += "?q=" + address;
            }
        } else if (address != null) {
            // Without coordinates, "0,0" plus a query asks the maps app to search for the address.
            // With neither coordinates nor address, nothing is started.
            uri = "geo:0,0?q=" + address;
        }
        if (uri != null) {
            Out.i(context.getClass().getSimpleName(), uri);
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }


    /**
     * Erzeugt einen Android Intent zum öffnen einer URL
     * @param context current context
     * @param url     die zu öffnende URL
     */
    public static Intent getURLIntent(Context context, String url) {
        Out.i(IntentManager.class.getSimpleName(), "Opening URL: " + url);
        Intent result = null;
        if (url != null) {
            url = url.trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return result;
    }

    /**
     * Erzeugt ein Intent zum öffnen eines Browser activities
     * @param context current context
     * @param url     die zu öffnende URL
     */
    public static void startURL(Context context, String url) {
        Out.i(IntentManager.class.getSimpleName(), "Opening URL: " + url);
        if (url != null) {
            url = url.trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            // Uses the same normalization as getURLIntent, but launches the Intent through start.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

    }

    /**
     * Startet eine Nachricht an eine Email-Adresse
     * @param context current context
     * @param to      die Empfängeradresse
     */
    public static void startMail(Context context, String to, String subject, String text) {
        // ACTION_SENDTO with a mailto: URI narrows the choice to mail apps; subject and text are
        // added only when they are not null.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + to));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        start(context, intent);
    }

    public static void startPhone(Context context, String number) {
        {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call and
            // needs no call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            start(context, intent);
        }
    }

    public static void startCalendarExport(Context context, Long begin, Long end, String title, String description, String location) {
        // A missing begin takes the end time, and with neither time the export is skipped. A
        // missing end becomes begin plus 3,600,000 ms, so the event lasts one hour.
        if (begin == null) {
            if (end != null) {
                begin = end;
            } else return;
        }
        if (end == null) {
            end = begin + 60 * 60 * 1000; // Est. take one hour
        }

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        if (context != null) {
            // The context must be an Activity; any other Context type throws ClassCastException,
            // which is not caught here. There is no resolveActivity check, so a missing calendar
            // app shows up only through the catch below.
            try {
                ((Activity)context).startActivityForResult(intent, REQUEST_CODE_CALENDAR);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void startPersonExport(Context context, String name, String mail, String mobile, String phone, String address, byte[] photo) {
        // creates an intent for inserting or editing a contact
        Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);

// sets the MIME type to match the Contacts Provider
        i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

// closes the contacts app after saving
        i.putExtra("finishActivityOnSaveCompleted", true);

        i.putExtra(ContactsContract.Intents.Insert.NAME, name);

        i.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);

        i.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);

        i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);

        i.putExtra(ContactsContract.Intents.Insert.POSTAL, address);

        // Set profile photo
        if (photo != null) {
            // The photo is passed as one Data row with the Photo MIME type inside the Insert.DATA
            // list.
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            ContentValues row = new ContentValues();

            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);

            data.add(row);

            i.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }

// Present the final confirmation screen of the contact create.
        if (context != null) {
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
