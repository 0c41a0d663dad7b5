/*
 * Turns any received broadcast into a start of SilenceManager with its silence action; nothing
 * from the incoming intent is forwarded.
 */
package campus.android.bildungscentrum.de.ocmobil.manager.autosilence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Out.i(getClass().getSimpleName(), "Alarm received");
        Intent i = new Intent(context, SilenceManager.class);
        // Without this action, SilenceManager would not show its silence notification.
        i.setAction(SilenceManager.ACTION_SILENCE);
        context.startService(i);
    }
}
