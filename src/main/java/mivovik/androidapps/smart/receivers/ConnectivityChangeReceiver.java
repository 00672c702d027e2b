package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import mivovik.androidapps.calltalking.service.InternetConnectedService;

/**
 * Starts InternetConnectedService on every connectivity change. Enabled and disabled by the data
 * settings switch.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;

        // The service never calls startForeground, so a plain start is used.
        context.startService(new Intent(context, InternetConnectedService.class));
    }
}
