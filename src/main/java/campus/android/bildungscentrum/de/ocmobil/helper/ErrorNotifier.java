/*
 * Turns a TaskError into a German user message and shows it as a dialog, as a toast or only as a
 * log line. getMessage maps each enum constant to a text. For HTTP_ERROR it asks getMessageForHttp
 * for a text about the error's status, and it appends the error's additional message when there is
 * one. The dialog and toast paths both build their text with getMessage and fall back to
 * notifySilent when no Context is given, so a caller without UI still leaves a log entry.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

/**
 * Helfer zum Behandeln und Anzeigen von Task-Fehlern
 */
public class ErrorNotifier {

    /**
     * Notify the user, that an error occurred, with a dialog
     * @param context current context
     * @param error the error to handle
     */
    public static AlertDialog notifyUserInsistently(Context context, TaskError error) {
        // With no Context the error is only logged and null is returned. With a Context but a null
        // error, nothing is shown or logged and null is returned as well.
        if (context != null) {
            if (error != null) {
                // show() both displays the dialog and returns it, so the caller gets the live
                // dialog back and can dismiss it later; the single "Ok" button only dismisses it.
                return new AlertDialog.Builder(context).setMessage(getMessage(error))
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            } else {
                return null;
            }
        } else {
            notifySilent(error);
            return null;
        }
    }

    /**
     * Erzeugt eine Message zu einem angegebenen HTTP Status
     * @param status Status
     * @return Nachricht
     */
    public static String getMessageForHttp(Integer status) {
        String result;
        if (status == null) {
            return "HTTP-Fehler: " + "Unbekannter Status";
        }
        // The null check above has to come first, because switching on the Integer unboxes it and
        // would throw on null. For example, 404 gives "HTTP-Fehler: 404 - Ziel nicht verfügbar",
        // while an unlisted code such as 403 gives only "HTTP-Fehler: 403".
        switch (status) {
            case 400: result = "HTTP-Fehler: " + status + " - Fehlerhafte Anfrage"; break;
            case 404: result = "HTTP-Fehler: " + status + " - Ziel nicht verfügbar"; break;
            case 500: result = "HTTP-Fehler: " + status + " - Serverfehler"; break;
            default: result = "HTTP-Fehler: " + status.toString();
        }
        return result;
    }


    /**
     * Generate a message for an existing error
     * @param error the error to handle
     * @return The message
     */
    public static String getMessage(TaskError error) {
        // This text stays the result for a null error and for any constant that the switch does
        // not list.
        String result = "Unbekannter Fehler";

        if (error != null) {
            switch (error) {
                case CLIENT_INTERNAL_ERROR: result = "Interner Fehler"; break;
                case HTTP_ERROR: result = getMessageForHttp(error.getHttpStatus()); break;
                case LOGIN_INCORRECT: result = "Ihre Logindaten sind nicht korrekt. " +
                        "Bitte überprüfen Sie Ihre Angaben."; break;
                case MALFORMED_SOURCE: result = "Datenquelle ist falsch formatiert"; break;
                case NO_CONNECTION: result = "Keine Verbindung zum Server möglich"; break;
                case NO_CONTEXT_ERROR: result = "Interner Kontext-Fehler"; break;
                case NO_RESPONSE: result = "Keine Antwort vom Server erhalten"; break;
                // This is empty, so for this constant the result consists only of the additional
                // message appended below.
                case ONLY_ADDITIONAL_ERROR: result = ""; break;
                case PARSING_ERROR: result = "Fehler beim Lesen der Werte"; break;
                case SERVER_UNREACHABLE: result = "Server nicht erreichbar"; break;
                case USER_ABORTION: result = "Abbruch durch Nutzer"; break;
                case SYNC_FLOOD_PROTECTION: result =
                        "Zu viele Web-Aufrufe. Bitte später erneut versuchen"; break;
                case WRONG_ARGUMENT: result = "Interner Parameter-Fehler"; break;
                case EVAL_NOTHING_TO_SHOW: result =
                        "Keine Umfragen verfügbar"; break;
                case EVAL_SEND_ALREADY_SEND: result =
                        "Umfrage wurde bereits gesendet"; break;
                case EVAL_SEND_NOT_ALLOWED: result =
                        "Sie sind nicht berechtigt diese Umfrage abzusenden"; break;
            }

            // The additional message goes on a new line, except for ONLY_ADDITIONAL_ERROR, whose
            // base text is empty and needs no separator. For example, NO_CONNECTION with the
            // additional text "Timeout" yields "Keine Verbindung zum Server möglich\nTimeout".
            if (error.getAdditionalMessage() != null) {
                result += (error != TaskError.ONLY_ADDITIONAL_ERROR ? "\n" : "") +
                        error.getAdditionalMessage();
            }
        }

        return result;
    }


    /**
     * Shows a toast for notifying the user about an error
     * @param context current context
     * @param error the error to display
     */
    public static void notifyUserToast(Context context, TaskError error) {
        if (context != null) {
            String message = getMessage(error);
            // Messages longer than 70 characters get the long duration. The LOGIN_INCORRECT text
            // is exactly 70 characters, so it still gets the short one.
            int toastTime = message.length() > 70 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast.makeText(context, message, toastTime).show();
        } else {
            notifySilent(error);
        }
    }

    /**
     * This is the log-only fallback: it writes the constant's name and its HTTP status, or
     * "Unknown Error" when the error is null.
     */
    public static void notifySilent(TaskError error) {
        Out.i("ERROR", error == null ? "Unknown Error" :
                error.name() + " with HTTP-Status: " + error.getHttpStatus());
    }
}
