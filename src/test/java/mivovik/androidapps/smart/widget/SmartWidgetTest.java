/*
 * Tests the home-screen widget of SmartWidgetProvider on a Robolectric widget host. It checks the
 * icons drawn from the stored on/off settings, the master switch, and the buttons that toggle the
 * call, SMS, app and time announcers or open a screen first. press clicks a view in the widget's
 * current view tree and idles the main looper, so the click reaches the provider and the views it
 * pushes back are in place before icon reads an ImageView's drawable resource. The WidgetHost
 * shadow merges partial updates into the shown views, while full updates recreate them.
 */
package mivovik.androidapps.smart.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.AppAnnouncerSettings;
import mivovik.androidapps.smart.annoucer.PremissionReqActivity;
import mivovik.androidapps.smart.annoucer.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartWidgetTest.WidgetHost.class)
public class SmartWidgetTest {

    /** The home screen's part in a partial update: it merges the views into the shown widget. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // reapply runs only the actions recorded in views on the existing view, so views
                // that a partial update leaves out keep their state.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // As on a phone, a full update replaces the whole widget.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // createWidget inflates widget_layout for SmartWidgetProvider and returns the id that
        // every lookup below uses.
        widgetId = widgets.createWidget(SmartWidgetProvider.class, R.layout.widget_layout);
    }

    private int icon(int viewId) {
        ImageView view = widgets.getViewFor(widgetId).findViewById(viewId);
        // getCreatedFromResId gives the drawable's resource id, so icons are compared as
        // R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void press(int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantListenerAccess() {
        // Adds this package to enabled_notification_listeners as a package/class entry. Before
        // this is set, the SMS and app buttons open a screen instead of toggling.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/x.Listener");
    }

    @Test
    public void updateBroadcastDrawsStoredStates() {
        // Call is off, app is on and time is off; SMS is left at its default, which draws as on.
        prefs.edit().putBoolean("enable_tts_settings", false).putBoolean("enable_app_tts", true)
                .putBoolean("enable_time_tts", false).commit();
        // Utils.updateWidgets sends the update, and idling lets the provider redraw.
        Utils.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.drawable.ic_switch_on_wid, icon(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_callannounce_dis, icon(R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.widget_smsannounce, icon(R.id.wgt_caller_pref_image2));
        assertEquals(R.drawable.widget_appannounce, icon(R.id.wgt_caller_pref_image4));
        assertEquals(R.drawable.widget_timeannounce_disabled, icon(R.id.wgt_caller_pref_image3));
    }

    @Test
    public void enabledStateFollowsCallSmsAppTimeOrder() {
        // Two patterns give each slot its own pair of values, so any swap shows.
        assertArrayEquals(new boolean[]{true, true, false, false},
                SmartWidgetProvider.getEnabledState(app));
        prefs.edit().putBoolean("enable_tts_settings", true).putBoolean("enable_tts_sms_settings", false)
                .putBoolean("enable_app_tts", true).putBoolean("enable_time_tts", false).commit();
        assertArrayEquals(new boolean[]{true, false, true, false},
                SmartWidgetProvider.getEnabledState(app));
    }

    @Test
    public void globalSwitchGreysAllAndRestoresEachOwnState() {
        // SMS off and time on are stored; call and app keep their defaults, on and off.
        prefs.edit().putBoolean("enable_tts_sms_settings", false).putBoolean("enable_time_tts", true).commit();
        press(R.id.wgt_caller_pref_image5);
        // The switch stores global_enable as false and greys every feature icon, whatever that
        // feature's own setting is.
        assertFalse(prefs.getBoolean("global_enable", true));
        assertEquals(R.drawable.ic_switch_off_wid, icon(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_callannounce_dis, icon(R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.widget_timeannounce_disabled, icon(R.id.wgt_caller_pref_image3));

        // While off, a feature button only shows a toast: settings and icons stay.
        press(R.id.wgt_time_pref);
        assertTrue(prefs.getBoolean("enable_time_tts", false));
        assertEquals(R.drawable.widget_timeannounce_disabled, icon(R.id.wgt_caller_pref_image3));
        assertEquals(R.drawable.ic_switch_off_wid, icon(R.id.wgt_caller_pref_image5));

        // The launch button turns the switch back on here, and each icon returns to its own
        // setting: call on by default, SMS off, app off by default, time on.
        press(R.id.wgt_launch_app);
        assertTrue(prefs.getBoolean("global_enable", false));
        assertEquals(R.drawable.widget_callannounce, icon(R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.widget_smsannounce_disabled, icon(R.id.wgt_caller_pref_image2));
        assertEquals(R.drawable.widget_appannounce_dis, icon(R.id.wgt_caller_pref_image4));
        assertEquals(R.drawable.widget_timeannounce, icon(R.id.wgt_caller_pref_image3));
    }

    @Test
    public void callerButtonAsksPermissionsOrToggles() {
        // Without READ_PHONE_STATE and READ_CONTACTS, the call button opens PremissionReqActivity
        // with ToLaunch set to CallAnc. The setting stays at its default, on.
        press(R.id.wgt_caller_pref);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PremissionReqActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("CallAnc", started.getStringExtra("ToLaunch"));
        assertTrue(prefs.getBoolean("enable_tts_settings", true));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Once the permissions are granted, a click on the icon toggles the setting off and starts
        // no activity.
        press(R.id.wgt_caller_pref_image1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.getBoolean("enable_tts_settings", true));
        assertEquals(R.drawable.widget_callannounce_dis, icon(R.id.wgt_caller_pref_image1));
    }

    @Test
    public void smsAndAppButtonsNeedListenerAccess() {
        // Without listener access, each button opens AppAnnouncerSettings once, and neither key is
        // written.
        press(R.id.wgt_sms_pref);
        press(R.id.wgt_all_app);
        assertEquals(AppAnnouncerSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppAnnouncerSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("enable_tts_sms_settings"));
        assertFalse(prefs.contains("enable_app_tts"));

        grantListenerAccess();
        // With access, the icons toggle from their defaults: SMS goes from on to off, and app goes
        // from off to on.
        press(R.id.wgt_caller_pref_image2);
        press(R.id.wgt_caller_pref_image4);
        assertFalse(prefs.getBoolean("enable_tts_sms_settings", true));
        assertTrue(prefs.getBoolean("enable_app_tts", false));
        assertEquals(R.drawable.widget_smsannounce_disabled, icon(R.id.wgt_caller_pref_image2));
        assertEquals(R.drawable.widget_appannounce, icon(R.id.wgt_caller_pref_image4));
    }

    @Test
    public void timeButtonRoundTripSetsAndCancelsAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(R.drawable.widget_timeannounce_disabled, icon(R.id.wgt_caller_pref_image3));
        // Turning time on sets a repeating alarm; with no when_annouce stored, its interval is 10
        // minutes, or 600000 ms.
        press(R.id.wgt_time_pref);
        assertTrue(prefs.getBoolean("enable_time_tts", false));
        assertEquals(R.drawable.widget_timeannounce, icon(R.id.wgt_caller_pref_image3));
        assertEquals(R.drawable.on_state, icon(R.id.wgt_time_state));
        assertEquals(10 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // The icon inside the time button takes the click too. Turning time off cancels the alarm
        // and shows off_state.
        press(R.id.wgt_caller_pref_image3);
        assertFalse(prefs.getBoolean("enable_time_tts", true));
        assertEquals(R.drawable.widget_timeannounce_disabled, icon(R.id.wgt_caller_pref_image3));
        assertEquals(R.drawable.off_state, icon(R.id.wgt_time_state));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
