/*
 * Turns a finished download, delivered as a broadcast, into feedback for the user. The
 * DownloadResult is read from the "result" extra. A wifi-only refusal gets its own message, and a
 * successful file is opened through IntentManager according to its extension. The other listed
 * outcomes end in a Toast, showing either a fixed German text or a message that ErrorNotifier
 * builds from the task error.
 */
package campus.android.bildungscentrum.de.ocmobil.helper.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadManager;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadResult;

public class TempFileDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        DownloadResult downloadResult;
        // Without extras, or without a "result" entry, the broadcast is ignored. The assignment
        // inside the condition both reads the result and checks it for null.
        if (bundle != null && (downloadResult = (DownloadResult) bundle.getSerializable("result")) != null) {
            // The wifi-only error is checked before fileResult, so it takes precedence even when a
            // file result is also set.
            if(downloadResult.downloadError != null && downloadResult.downloadError == DownloadManager.Error.DOWNLOAD_ON_WIFI_ONLY){
                Toast.makeText( context, "Download fehlgeschlagen. Downloads sind nur im WLAN möglich. Änderungen in den Einstellungen möglich", Toast.LENGTH_LONG).show();
            } else if (downloadResult.fileResult != null) {
                // A fileResult value that has no case here shows no message at all.
                switch (downloadResult.fileResult) {
                    case SUCCESS:
                        Toast.makeText(context, "Download abgeschlossen", Toast.LENGTH_LONG).show();

                        String filePath = downloadResult.fileResult.getUri().toString();
                        // The type is the text after the last dot of the URI string, so
                        // ".../plan.pdf" gives "pdf". With no dot, lastIndexOf returns -1 and
                        // substring(0) returns the whole path.
                        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);

                        // Out.i writes nothing while Out.isDebug is false.
                        Out.i("DOWNLOAD", "File path: " + filePath);
                        Out.i("DOWNLOAD", "File type: " + fileType);
                        IntentManager.startFile(context, fileType, downloadResult.fileResult.getUri());
                        break;
                    case NO_INPUT:
                        ErrorNotifier.notifyUserToast(context, downloadResult.taskError);
                        break;
                    case NOT_ENOUGH_SPACE:
                        Toast.makeText(context, "Download fehlgeschlagen. Nicht genug Speicherplatz im Download Container", Toast.LENGTH_LONG).show();
                        break;
                    case STORAGE_READ_ONLY:
                        Toast.makeText(context, "Download fehlgeschlagen. Keine Schreibrechte", Toast.LENGTH_LONG).show();
                        break;
                    case IO_FAILED:
                        Toast.makeText(context, "Download fehlgeschlagen. Interner IO-Fehler", Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                ErrorNotifier.notifyUserToast(context, downloadResult.taskError);
            }
        }
    }
}
