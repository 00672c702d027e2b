/*
 * Tests the time-alarm, boot, power and connectivity receivers together with the services they
 * start. AnnouncerHost supplies a fresh preference store, a set clock, the started service and the
 * list of spoken phrases. Each test writes its preferences, sends a broadcast or calls the
 * receiver directly, then checks the service, the speech and any alarm that was set. Alarm trigger
 * times are compared with today's wall-clock millis at a given hour and minute.
 */
package mivovik.androidapps.smart.receivers;

import static mivovik.androidapps.calltalking.service.AnnouncerHost.app;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.clock;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.spoken;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.List;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.service.BatteryService;
import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.calltalking.service.InternetConnectedService;
import mivovik.androidapps.calltalking.service.TimeAnnouncementService;

@RunWith(RobolectricTestRunner.class)
public class TimeBatteryDataReceiversTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The preferences fresh returns are the store each test writes its settings to; fresh also
        // runs again after each test.
        prefs = AnnouncerHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        AnnouncerHost.fresh();
    }

    static long today(int hh, int mm) {
        // Builds today's date in the default time zone at hh:mm:00.000, the form in which trigger
        // times are checked.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The alarms held for the context the system hands a manifest receiver. */
    private static ShadowAlarmManager alarmsOf(Class<?> receiver) {
        // The first registered receiver of the given class supplies the context whose AlarmManager
        // is read; if none matches, the test fails.
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.isInstance(w.broadcastReceiver)) {
                return shadowOf((AlarmManager) w.context.getSystemService(Context.ALARM_SERVICE));
            }
        }
        throw new AssertionError("no manifest receiver " + receiver);
    }

    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the test reads what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedTimeAlarmSpeaksTheTimeRepeatTimesThenStops() throws Exception {
        prefs.edit().putString("start_time_msg", "It is").putString("repeat_time", "2").commit();
        clock(13, 5);
        // Fires the alarm's broadcast as the system would, through a PendingIntent. FLAG_IMMUTABLE
        // is set because recent SDKs require a mutability flag on PendingIntents.
        PendingIntent.getBroadcast(app(), 36491, new Intent(app(), TimeClockReciever.class), PendingIntent.FLAG_IMMUTABLE).send();
        shadowOf(Looper.getMainLooper()).idle();
        TimeAnnouncementService service = (TimeAnnouncementService) startNext(TimeAnnouncementService.class);
        // repeat_time 2 gives two phrases. At 13:05, each phrase reads the start text, then 1,
        // then 5, then PM.
        assertEquals(List.of("It is 1 5 PM", "It is 1 5 PM"), spoken());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootRestartsTheBatteryServiceAndRearmsTheTimeAlarm() {
        // With when_annouce 30 and the clock at 10:37, the next half-hour boundary is 11:00.
        prefs.edit().putBoolean("enable_bat_tts", true).putBoolean("enable_time_tts", true).putString("when_annouce", "30").commit();
        clock(10, 37);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(BatteryStepChargeService.class.getName(), started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra("android.step.shut"));
        // The alarm is read through the boot receiver's own context rather than through the
        // application's AlarmManager.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsOf(DeviceBootReceiver.class).peekNextScheduledAlarm();
        assertEquals(today(11, 0), alarm.getTriggerAtMs());
        assertEquals(TimeClockReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void powerEventsReachBatteryServiceWhichSpeaksTheSourceAndStops() {
        prefs.edit().putBoolean("enable_bat_tts", true).putString("chg_con_usb", "USB").putString("bat_step", "Battery %s").commit();
        send(new Intent(Intent.ACTION_BATTERY_OKAY));
        assertTrue(shadowOf(startNext(BatteryService.class)).isStoppedBySelf()); // nothing to say
        assertEquals(List.of(), spoken());
        // The broadcast is sticky, so the battery level and plug state stay available after it is
        // sent. Level 50 of scale 100 with USB plugged gives chg_con_usb followed by bat_step
        // filled with 50.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        BatteryService service = (BatteryService) startNext(BatteryService.class);
        assertEquals(List.of("USB Battery 50"), spoken());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void connectivityChangeSpeaksDataOnOrOff() {
        prefs.edit().putString("data_on", "Data on").putString("data_off", "Data off").commit();
        // Robolectric's default active network counts as connected, so the first change speaks
        // data_on.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(shadowOf(startNext(InternetConnectedService.class)).isStoppedBySelf());
        assertEquals(List.of("Data on"), spoken());
        // With no active network, the second change speaks data_off.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        startNext(InternetConnectedService.class);
        assertEquals(List.of("Data off"), spoken());
    }

    /** The time alarm's receiver at hh:mm: true when it started the announcement. */
    private boolean fireAt(int hh, int mm) {
        clock(hh, mm);
        new TimeClockReciever().onReceive(app(), new Intent(app(), TimeClockReciever.class));
        // getNextStartedService removes what it returns, so each call sees only that firing's
        // start.
        return shadowOf(app()).getNextStartedService() != null;
    }

    @Test
    public void timeAlarmInSilentHoursStaysSilentButRearms() {
        // 22:00 to 06:00 wraps past midnight: 23:30 and 05:59 fall inside, and 07:00 does not.
        prefs.edit().putBoolean("silent_hrs", true).putString("start_hrs", "22:00").putString("end_hrs", "06:00").commit();
        assertEquals(false, fireAt(23, 30));
        // Even a silent firing sets the next alarm.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(false, fireAt(5, 59));
        assertEquals(true, fireAt(7, 0));
        // A window that does not wrap: 12:30 is inside 12:00 to 13:00, and 13:30 is not.
        prefs.edit().putString("start_hrs", "12:00").putString("end_hrs", "13:00").commit();
        assertEquals(false, fireAt(12, 30));
        assertEquals(true, fireAt(13, 30));
        prefs.edit().putBoolean("silent_hrs", false).commit();
        assertEquals(true, fireAt(12, 30));
    }

    /** Fired at hh:mm with the interval, TimeClockReciever sets its next alarm to nextHh:nextMm. */
    private void assertRearm(String interval, int hh, int mm, int nextHh, int nextMm) {
        prefs.edit().putString("when_annouce", interval).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Each getNextScheduledAlarm call removes one alarm, so this empty loop clears them all.
        while (alarms.getNextScheduledAlarm() != null) {
            // drop the alarm of the previous case
        }
        fireAt(hh, mm);
        // The message names the case, for example "15 at 10:37", when the assertion fails.
        assertEquals(interval + " at " + hh + ":" + mm, today(nextHh, nextMm), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void theNextAlarmIsAtTheNextBoundaryOfTheInterval() {
        // With 15, 10:37 goes to 10:45 and 10:50 rolls over to 11:00. With 60, 10:05 goes to
        // 11:00. With 10, exactly 10:30 goes to 10:40, so a firing on a boundary moves on to the
        // next one.
        assertRearm("15", 10, 37, 10, 45);
        assertRearm("15", 10, 50, 11, 0);
        assertRearm("60", 10, 5, 11, 0);
        assertRearm("10", 10, 30, 10, 40);
        assertRearm("1", 10, 37, 10, 39);
    }
}
