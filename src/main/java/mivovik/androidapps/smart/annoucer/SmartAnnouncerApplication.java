package mivovik.androidapps.smart.annoucer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.receivers.PackageChangeReceiver;

/**
 * Application object. getInstance() is valid once onCreate has run, which is before any activity,
 * service or receiver of the app. Events are only written to the log; no analytics service is
 * used.
 */
public class SmartAnnouncerApplication extends Application {

    private static final String TAG = "SmartAnnouncer";
    private static SmartAnnouncerApplication sInstance;

    public static SmartAnnouncerApplication getInstance() {
        return sInstance;
    }

    /** Texts read through the application context (toasts, dialogs) follow the app language too. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The theme fields are read by every screen, also by those reached without the splash.
        Utils.checkVersion();
        Utils.selectTheme(this);
        // Package broadcasts with package: data reach only receivers registered at run time.
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(new PackageChangeReceiver(), packages);
    }

    /**
     * Records a user action, for example ("CallAnnouncer", "TURNED_ON", "CALL_ENABLED").
     */
    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "Event " + category + " / " + action + " / " + label);
    }
}
