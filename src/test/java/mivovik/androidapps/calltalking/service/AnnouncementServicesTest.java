/*
 * Runs the announcement services under Robolectric and checks what they speak, using
 * AnnouncerHost's shared helpers. Those helpers give fresh preferences, a set clock, a settle that
 * drains pending work, and the list of spoken texts. Tests cover time wording in 12-hour and
 * 24-hour form, battery step and charger messages, and volume restore. They also cover a failed
 * speech engine start and silencing while a call or SMS flag is set. Battery and charger state
 * reach the step service only as broadcasts sent through the application.
 */
package mivovik.androidapps.calltalking.service;

import static mivovik.androidapps.calltalking.service.AnnouncerHost.app;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.clock;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.settle;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

import mivovik.androidapps.smart.annoucer.R;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementServicesTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // fresh returns the preferences each test writes to. It runs again in tearDown so state
        // does not carry into the next test.
        prefs = AnnouncerHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        AnnouncerHost.fresh();
    }

    private <T extends Service> T start(Class<T> type, Intent intent) {
        // Creates the service and delivers one start command with start id 1. settle then lets the
        // speech engine start-up and any speaking run before the caller checks.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        settle();
        return service;
    }

    private String timeAt(int hh, int mm) {
        clock(hh, mm);
        start(TimeAnnouncementService.class, new Intent());
        // Returns null when no speech engine was ever created, otherwise the last text handed to
        // the newest engine.
        return ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private ServiceController<BatteryStepChargeService> stepService() {
        ServiceController<BatteryStepChargeService> c = Robolectric.buildService(BatteryStepChargeService.class,
                new Intent().putExtra("android.step.shut", "hello")).create().startCommand(0, 1);
        settle();
        return c;
    }

    /** The system's sticky battery state changes. */
    private static void battery(int level, int plugged) {
        // A sticky broadcast stays available, so a receiver registered afterwards still gets the
        // current level. Scale 100 makes the level a percent.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        settle();
    }

    private static void event(String action) {
        app().sendBroadcast(new Intent(action));
        settle();
    }

    @Test
    public void timeIsSpokenIn12HourWithTheLanguagesAmPmWordsOr24Hour() {
        prefs.edit().putString("start_time_msg", "It is").commit();
        assertEquals("It is 12 AM", timeAt(0, 0));
        // 13:05 becomes "1 5 PM": the hour is reduced to 12-hour form and the minute is spoken as
        // a bare number. 0:00 is "12 AM" and 12:30 is "12 30 PM".
        assertEquals("It is 1 5 PM", timeAt(13, 5));
        assertEquals("It is 12 30 PM", timeAt(12, 30));
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
        prefs.edit().putString("select_locale", "ja_JP").commit();
        // With a Japanese locale the AM word comes from a string resource instead of "AM".
        assertEquals("It is 9 " + app().getString(R.string.am_hrs_jaJP), timeAt(9, 0));
        prefs.edit().putString("select_locale", "en_US").putBoolean("time_format_ann", true).commit();
        // In 24-hour form one hour and one minute take the singular. At 0:00 only "0 hour" is
        // spoken, with no minutes part.
        assertEquals("It is 1 hour 1 minute", timeAt(1, 1));
        assertEquals("It is 14 hours 30 minutes", timeAt(14, 30));
        assertEquals("It is 0 hour", timeAt(0, 0));
    }

    @Test
    public void stepServiceSpeaksStepsChargerAndLowInTheForegroundUntilShut() {
        prefs.edit().putBoolean("enable_batstep_tts", true).putBoolean("enable_bat_tts", true)
                .putString("bat_step", "Battery %s").putString("chg_con_usb", "USB").putString("chg_dis", "Unplugged")
                .putString("bat_low", "Low").commit();
        ServiceController<BatteryStepChargeService> c = stepService();
        // A foreground notification must exist right after the first start command.
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        event(Intent.ACTION_POWER_CONNECTED);
        event(Intent.ACTION_POWER_DISCONNECTED);
        event(Intent.ACTION_BATTERY_LOW);
        // Trace: level 80 gives "Battery 80". Connecting with USB plugged gives "USB Battery 80".
        // Disconnecting adds the level after "Unplugged.", and the low event speaks only "Low".
        assertEquals(List.of("Battery 80", "USB Battery 80", "Unplugged. Battery 80", "Low"), spoken());
        c.withIntent(new Intent().putExtra("android.step.shut", "shut")).startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // After the shut command no receiver for battery changes remains, so no more levels are
        // spoken.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void aBatteryLevelIsSpokenOnlyAtANewStep() {
        prefs.edit().putBoolean("enable_batstep_tts", true).putString("bat_step", "Battery %s").commit();
        stepService();
        battery(80, 0);
        battery(80, 0);
        battery(85, 0);
        battery(90, 0);
        // 80 is spoken. The repeated 80 and then 85 are silent, and 90 is spoken as a new step.
        assertEquals(List.of("Battery 80", "Battery 90"), spoken());
    }

    @Test
    public void stepServiceGivesTheUsersMusicVolumeBackAfterAnEvent() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        prefs.edit().putBoolean("enable_batstep_tts", true).putString("bat_step", "Battery %s")
                .putString("volume_settings", "12").commit();
        ServiceController<BatteryStepChargeService> c = stepService();
        battery(80, 0);
        // The stored announcement volume, 12, replaces the user's 3 while speaking.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        c.destroy();
        // Destroying the service puts the user's volume of 3 back.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timeServiceStopsWhenTheSpeechEngineFailsToStart() {
        Service service = Robolectric.buildService(TimeAnnouncementService.class, new Intent()).create().startCommand(0, 1).get();
        // Reports a failed engine start through the listener the service gave the engine, and the
        // service is expected to stop itself.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chargerMessageFollowsThePlugSource() {
        prefs.edit().putBoolean("enable_bat_tts", true).putBoolean("per_bat", false).putString("chg_con_ac", "AC")
                .putString("chg_con_wr", "Wireless").putString("chg_con_chrg", "Charging").commit();
        stepService();
        // Each plug source picks its own message, and a level of 0 for plugged falls back to the
        // generic charging text.
        for (int plugged : new int[] {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_WIRELESS, 0}) {
            battery(50, plugged);
            event(Intent.ACTION_POWER_CONNECTED);
        }
        assertEquals(List.of("AC", "Wireless", "Charging"), spoken());
    }

    @Test
    public void aCallOrSmsBeingAnnouncedSilencesUnlessSpeakInCallIsOn() {
        prefs.edit().putBoolean("annoucer_call", true).putString("data_on", "Data on").commit();
        // With the call flag set, both services stop without speaking.
        assertTrue(shadowOf(start(TimeAnnouncementService.class, new Intent())).isStoppedBySelf());
        assertTrue(shadowOf(start(InternetConnectedService.class, new Intent())).isStoppedBySelf());
        // speak_in_call_data lets only the data service speak during a call. The time service
        // needs speak_in_call, set below.
        prefs.edit().putBoolean("speak_in_call_data", true).commit();
        start(InternetConnectedService.class, new Intent());
        assertEquals(List.of("Data on"), spoken());
        prefs.edit().putBoolean("speak_in_call", true).putString("start_time_msg", "Time").commit();
        assertTrue(timeAt(10, 0).startsWith("Time 10"));

        prefs.edit().putBoolean("annoucer_call", false).putBoolean("enable_batstep_tts", true).putBoolean("enable_bat_tts", true)
                .putBoolean("per_bat", false).putString("bat_step", "Battery %s").putString("chg_dis", "Unplugged").commit();
        stepService();
        // The SMS flag is set after the step service has started, so the level 70 and the first
        // unplug are silent.
        prefs.edit().putBoolean("annoucer_sms", true).commit();
        battery(70, 0);
        event(Intent.ACTION_POWER_DISCONNECTED);
        prefs.edit().putBoolean("speak_in_call_bat", true).commit();
        battery(60, 0);
        event(Intent.ACTION_POWER_DISCONNECTED);
        // Once speak_in_call_bat is on, both events are spoken, and with per_bat off the unplug
        // message has no level attached.
        assertEquals(List.of("Battery 60", "Unplugged"), spoken());
    }
}
