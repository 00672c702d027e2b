/*
 * Tests the time, battery and data settings screens. Each test seeds the preferences returned by
 * AnnouncerHost.fresh(), builds the screen and finds its PreferenceFragmentCompat by tag. It then
 * clicks preferences and checks summaries, stored values, receiver enabled states, scheduled
 * alarms and the commands sent to BatteryStepChargeService. The same preference store is read back
 * after the screens write to it. Preferences are reset again after each test.
 */
package mivovik.androidapps.smart.annoucer;

import static mivovik.androidapps.calltalking.service.AnnouncerHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.smart.receivers.BatteryChargeReciever;
import mivovik.androidapps.smart.receivers.ConnectivityChangeReceiver;
import mivovik.androidapps.smart.receivers.TimeClockReciever;

@RunWith(RobolectricTestRunner.class)
public class TimeBatteryDataScreensTest {
    /**
     * The store the screens read and write, as the start_hrs and enable_data_tts assertions show.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = AnnouncerHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        AnnouncerHost.fresh();
    }

    private static PreferenceFragmentCompat screen(FragmentActivity activity, String tag) {
        // The battery screen also registers its fragment under the tag "DataSettingsFragment".
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int state(Class<?> receiver) {
        // Returns a PackageManager COMPONENT_ENABLED_STATE_* value; it stays DEFAULT until
        // something sets it.
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), receiver));
    }

    private static String nextStepCommand() {
        // Consumes the next started service intent and returns its "android.step.shut" command,
        // "hello" on start or "shut" on switch-off.
        return shadowOf(app()).getNextStartedService().getStringExtra("android.step.shut");
    }

    @Test
    public void timeScreenTogglesTheReceiverStoresSilentHoursAndSchedulesTheAlarmOnLeaving() {
        // Seeded before setup so the summaries are built from these values: repeat "3" shows as "3
        // times".
        prefs.edit().putString("when_annouce", "15").putString("repeat_time", "3").commit();
        ActivityController<CallAnnouncerTimeSettings> c = Robolectric.buildActivity(CallAnnouncerTimeSettings.class).setup();
        PreferenceFragmentCompat f = screen(c.get(), "TimeSettingsFragment");
        assertEquals("3 times", f.findPreference("repeat_time").getSummary());
        f.findPreference("time_default_settings").performClick(); // back to every 10 minutes, once
        assertEquals("Once", f.findPreference("repeat_time").getSummary());
        f.findPreference("enable_time_tts").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(TimeClockReciever.class));

        // The start-hours preference opens a dialog whose custom panel holds the TimePicker as its
        // first child; choosing 22 and 5 stores and shows the zero-padded "22:05".
        f.findPreference("start_hrs").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        picker.setHour(22);
        picker.setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22:05", prefs.getString("start_hrs", null));
        assertEquals("22:05", f.findPreference("start_hrs").getSummary());

        // At 10:37 the pause schedules the next ten-minute mark: minute 37 rounds up to
        // 10:40:00.000 today, repeating every 600000 ms.
        AnnouncerHost.clock(10, 37);
        c.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE));
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 40);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(10 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Returning to the screen removes the scheduled alarm.
        c.resume();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void batteryScreenTogglesTheReceiverAndStartsOrShutsTheStepService() {
        // Switched on before setup, so building the screen sends "hello" to the step service.
        prefs.edit().putBoolean("enable_batstep_tts", true).commit();
        ActivityController<CallAnnouncerBatSettings> c = Robolectric.buildActivity(CallAnnouncerBatSettings.class).setup();
        assertEquals("hello", nextStepCommand());
        PreferenceFragmentCompat f = screen(c.get(), "DataSettingsFragment");
        assertEquals("Every 10 percent", f.findPreference("when_annouce_bat").getSummary());
        f.findPreference("enable_bat_tts").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(BatteryChargeReciever.class));
        f.findPreference("enable_bat_tts").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BatteryChargeReciever.class));
        // Turning the step announcer off and pausing the screen starts the service with "shut";
        // peek leaves the intent queued, so nextStepCommand reads that same intent.
        f.findPreference("enable_batstep_tts").performClick();
        c.pause();
        assertEquals(BatteryStepChargeService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        assertEquals("shut", nextStepCommand());
    }

    @Test
    public void stepAnnouncerTurnedOffAndOnSpeaksAgain() {
        // The format "Battery %s" with repeat "2" at 80 percent gives "Battery 80" twice.
        prefs.edit().putBoolean("enable_batstep_tts", true).putString("bat_step", "Battery %s")
                .putString("repeat_bat", "2").commit();
        ActivityController<CallAnnouncerBatSettings> c = Robolectric.buildActivity(CallAnnouncerBatSettings.class).setup();
        // Keeps the instance that handled the first start, so the later "shut" can be delivered to
        // it directly.
        Service running = AnnouncerHost.startNext(BatteryStepChargeService.class);
        AnnouncerHost.stickyBattery(80);
        AnnouncerHost.settle();
        assertEquals(List.of("Battery 80", "Battery 80"), AnnouncerHost.spoken());
        PreferenceFragmentCompat f = screen(c.get(), "DataSettingsFragment");
        f.findPreference("enable_batstep_tts").performClick();
        c.pause();
        // The system hands the off switch's "shut" to the running service that spoke.
        running.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        AnnouncerHost.settle();
        // Handling "shut" adds an empty string to the spoken list.
        assertEquals(List.of("Battery 80", "Battery 80", ""), AnnouncerHost.spoken());
        c.resume();
        f.findPreference("enable_batstep_tts").performClick();
        c.pause();
        AnnouncerHost.startNext(BatteryStepChargeService.class);
        AnnouncerHost.stickyBattery(70);
        AnnouncerHost.settle();
        // After switching back on, a new service instance speaks the 70 percent line twice, and
        // the expected list holds only those lines.
        assertEquals(List.of("Battery 70", "Battery 70"), AnnouncerHost.spoken());
    }

    @Test
    public void dataScreenOpensAndItsSwitchTogglesTheConnectivityReceiver() {
        ActivityController<CallAnnouncerDataSettings> c = Robolectric.buildActivity(CallAnnouncerDataSettings.class).setup();
        PreferenceFragmentCompat f = screen(c.get(), "DataSettingsFragment");
        // With fresh preferences the data announcer starts enabled: one click disables the
        // receiver, and the default of true in the read proves that false was stored.
        assertEquals("Once", f.findPreference("repeat_data").getSummary());
        f.findPreference("enable_data_tts").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ConnectivityChangeReceiver.class));
        assertFalse(prefs.getBoolean("enable_data_tts", true));
    }
}
