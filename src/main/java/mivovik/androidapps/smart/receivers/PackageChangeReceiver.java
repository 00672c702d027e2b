/*
 * Turns package install and removal broadcasts into one start of DataBaseManageSer carrying the
 * package name and an installed or uninstalled track code. Filters run in order: null intent or
 * action, replacement, unknown action, missing package name. Each ends the call without a start.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mivovik.androidapps.calltalking.service.DataBaseManageSer;
import mivovik.androidapps.calltalking.sp.Utils;

/**
 * Tells DataBaseManageSer about installed and removed packages so the apps table follows them.
 * Updates (EXTRA_REPLACING) are skipped.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;
        // During an update the system sends both a removal and an add with this flag true.
        // Skipping them keeps an update from reaching the service as an uninstall followed by an
        // install.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            return;

        String track;
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            track = Utils.PACKAGE_INSTALLED;
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            track = Utils.PACKAGE_UNINSTALLED;
        } else {
            return;
        }

        Uri data = intent.getData();
        // A package broadcast's data URI has the form package:name, so the scheme-specific part is
        // the bare package name.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName == null)
            return;

        Intent mDbIntent = new Intent(context, DataBaseManageSer.class);
        mDbIntent.putExtra(Utils.PACKAGE_NAME, packageName);
        mDbIntent.putExtra(Utils.PACKAGE_TRACK, track);
        // DataBaseManageSer never calls startForeground, so a plain start is used.
        context.startService(mDbIntent);
    }
}
