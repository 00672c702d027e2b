package mivovik.androidapps.smart.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import mivovik.androidapps.smart.annoucer.R;

/**
 * Draws the widget from the stored switches and wires its buttons to WidgetIntentReceiver, which
 * does the toggling.
 */
public class SmartWidgetProvider extends AppWidgetProvider {

    // Per feature in getEnabledState order: 0 call, 1 sms, 2 app, 3 time.
    private static final int[] FEATURE_IMAGE = {R.id.wgt_caller_pref_image1,
            R.id.wgt_caller_pref_image2, R.id.wgt_caller_pref_image4, R.id.wgt_caller_pref_image3};
    private static final int[] FEATURE_STATE = {R.id.wgt_caller_state, R.id.wgt_sms_state,
            R.id.wgt_app_state, R.id.wgt_time_state};
    private static final int[] FEATURE_ON = {R.drawable.widget_callannounce,
            R.drawable.widget_smsannounce, R.drawable.widget_appannounce,
            R.drawable.widget_timeannounce};
    private static final int[] FEATURE_OFF = {R.drawable.widget_callannounce_dis,
            R.drawable.widget_smsannounce_disabled, R.drawable.widget_appannounce_dis,
            R.drawable.widget_timeannounce_disabled};

    // Clickable views and their button codes, the same pairs WidgetIntentReceiver registers.
    private static final int[][] BUTTONS = {
            {R.id.wgt_launch_app, 10}, {R.id.wgt_caller_pref_image5, 10},
            {R.id.wgt_caller_pref, 11}, {R.id.wgt_caller_pref_image1, 11},
            {R.id.wgt_sms_pref, 12}, {R.id.wgt_caller_pref_image2, 12},
            {R.id.wgt_time_pref, 13}, {R.id.wgt_caller_pref_image3, 13},
            {R.id.wgt_all_app, 14}, {R.id.wgt_caller_pref_image4, 14}};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        for (int[] button : BUTTONS) {
            remoteViews.setOnClickPendingIntent(button[0],
                    buildButtonPendingIntent(context, button[1]));
        }

        // As in WidgetIntentReceiver: with the global switch off every feature shows disabled,
        // otherwise each one shows its own stored state.
        SharedPreferences saredPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean global_enable = saredPrefs.getBoolean("global_enable", true);
        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image5,
                global_enable ? R.drawable.ic_switch_on_wid : R.drawable.ic_switch_off_wid);
        boolean[] enabledState = getEnabledState(context);
        for (int i = 0; i < FEATURE_IMAGE.length; i++) {
            boolean on = global_enable && enabledState[i];
            remoteViews.setImageViewResource(FEATURE_IMAGE[i], on ? FEATURE_ON[i] : FEATURE_OFF[i]);
            remoteViews.setImageViewResource(FEATURE_STATE[i],
                    on ? R.drawable.on_state : R.drawable.off_state);
        }

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * The stored switches in widget order: 0 call, 1 sms, 2 app, 3 time, with the defaults
     * WidgetIntentReceiver uses. The global switch is not applied here.
     */
    public static boolean[] getEnabledState(Context context) {
        SharedPreferences saredPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean[] enabledState = new boolean[4];
        enabledState[0] = saredPrefs.getBoolean("enable_tts_settings", true);
        enabledState[1] = saredPrefs.getBoolean("enable_tts_sms_settings", true);
        enabledState[2] = saredPrefs.getBoolean("enable_app_tts", false);
        enabledState[3] = saredPrefs.getBoolean("enable_time_tts", false);
        return enabledState;
    }

    /**
     * Merges remoteViews into every instance of this widget. WidgetIntentReceiver sets only the
     * images a button changed, so the update is partial: the other icons keep what onUpdate drew.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager != null) {
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(
                    new ComponentName(context, SmartWidgetProvider.class)), remoteViews);
        }
    }

    /**
     * Button codes: 10 global switch, 11 caller, 12 sms, 13 time, 14 all apps. The code is also
     * the request code, so each button keeps its own PendingIntent. Any other code gives null.
     */
    public static PendingIntent buildButtonPendingIntent(Context context, int buttonCode) {
        String action;
        switch (buttonCode) {
            case 10:
                action = WidgetIntentReceiver.WIDGET_SET_LAUNCHAPP_SET;
                break;
            case 11:
                action = WidgetIntentReceiver.WIDGET_SET_CALLER_SET;
                break;
            case 12:
                action = WidgetIntentReceiver.WIDGET_SET_SMS_SET;
                break;
            case 13:
                action = WidgetIntentReceiver.WIDGET_SET_TIME_SET;
                break;
            case 14:
                action = WidgetIntentReceiver.WIDGET_SET_ALLAPPS_SET;
                break;
            default:
                return null;
        }
        Intent intent = new Intent(context, WidgetIntentReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, buttonCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
