/*
 * Checks SMS announcements along two routes. In the first, the default SMS app's notification
 * reaches MyNotificationService, which starts CallAnnoucerSMSSer. In the second, when notification
 * access is missing, the SMS_RECEIVED broadcast leads to a CallAnnoucerOutSer start. In both
 * routes a start carrying the "android.calling.shut" extra is queued first, so tests pop that one
 * before the announcer. The static helpers here are shared with NotificationAnnouncerTest and
 * FreshProcessTest, and they act on the last TextToSpeech the shadow recorded and on the main
 * looper's virtual clock.
 */
package mivovik.androidapps.calltalking.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import mivovik.androidapps.calltalking.sp.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** SMS announcements from the SMS app's notification and from SMS_RECEIVED. */
@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncerTest {

    static final String SMS_APP = "com.android.messaging";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = prepare();
    }

    /** Notification access granted, an SMS app, an English speech engine. */
    static SharedPreferences prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // fresh() resets the shared statics and returns the default preferences; "en_US" selects
        // the English phrases the assertions expect.
        SharedPreferences prefs = AnnouncerHost.fresh();
        prefs.edit().putString("select_locale", "en_US").commit();
        // These statics keep values across tests in one sandbox; without the reset, a message from
        // an earlier test could be treated as a repeat in aRepeatOfTheSameMessageIsDropped.
        ReflectionHelpers.setStaticField(MyNotificationService.class, "prevTime", 0L);
        ReflectionHelpers.setStaticField(CallAnnoucerNotificationSer.class, "preMsg", null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        // Listing MyNotificationService's flattened component name grants notification access;
        // tests take it away again by writing an empty value.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationService.class).flattenToString());
        return prefs;
    }

    /**
     * Builds a notification on channel "c", where a null ticker means none, and hands it straight
     * to a newly created MyNotificationService as a system post would; pkg is used as both the
     * package and the op package, with id 1.
     */
    static void post(String pkg, String ticker, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setTicker(ticker).setContentTitle(title).setContentText(text).build();
        Robolectric.buildService(MyNotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
    }

    /**
     * Creates and starts the service, answers init success for the last engine if one exists, and
     * then advances the main looper by ms.
     */
    static <T extends Service> ServiceController<T> run(Class<T> type, Intent intent, long ms) {
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null)
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(ms);
        return service;
    }

    /**
     * idleFor runs every task due within ms of virtual time, so a test can land on either side of
     * a delay, for example 1900 and then 200 ms around a 2000 ms start delay.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> spoken() {
        // This requires that some engine was created earlier in the test; with none, shadowOf gets
        // null.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static void done() {
        // Plays the engine finishing an utterance with id "Done"; in these tests that ends the
        // announcement or starts the wait before a repeat.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("Done");
    }

    static Intent nextService() {
        // Returns the oldest queued start and removes it, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void smsNotificationIsAnnouncedAfterItsDelay() {
        prefs.edit().putBoolean("speak_sms_content", true).putString("start_interval_sms", "2000").commit();
        post(SMS_APP, null, "Ann", "See you at 5");

        // The shut start is queued before the SMS announcer start.
        assertEquals("shut", nextService().getStringExtra("android.calling.shut"));
        Intent sms = nextService();
        assertEquals(CallAnnoucerSMSSer.class.getName(), sms.getComponent().getClassName());
        // At 1900 ms nothing has been spoken; 200 ms more passes the 2000 ms delay, giving the
        // intro with the lowercased name, "Message is", and the lowercased text.
        ServiceController<CallAnnoucerSMSSer> service = run(CallAnnoucerSMSSer.class, sms, 1900);
        assertEquals(asList(), spoken());
        idle(200);
        assertEquals(asList("Message from ann", "Message is", "see you at 5"), spoken());
        done();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The phone delivers SMS_RECEIVED from +15550100123 ("Hi"); returns the announcer the receiver started, if any. */
    Intent receive() {
        // SMS-DELIVER from +15550100123, 7-bit text "Hi"
        String hex = "00040B915155100021F300009930925161958002C834";
        // Turns the hex string into a PDU byte array, two hex characters per byte.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++)
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // The PDU array and "3gpp" format are sent the way SMS_RECEIVED extras are laid out.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // idle(0) runs the broadcast delivery queued on the main looper, without moving the clock.
        idle(0);
        Intent shut = nextService();
        // No start at all means the broadcast was left to the notification route.
        if (shut == null)
            return null;
        assertEquals("shut", shut.getStringExtra("android.calling.shut"));
        return nextService();
    }

    @Test
    public void smsReceivedIsAnnouncedAfterItsDelayWithoutNotificationAccess() {
        // An empty listener list removes notification access, which sends SMS_RECEIVED to
        // CallAnnoucerOutSer.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        prefs.edit().putBoolean("speak_sms_content", true)
                .putString("start_text_sms", "Text from").putString("start_interval_sms", "1000").commit();
        // The accelerometer must exist before "turn_over_to_mute" is used, so the service has a
        // sensor to register on.
        SensorManager sensors = accelerometer();
        prefs.edit().putBoolean("turn_over_to_mute", true).commit();
        Intent sms = receive();
        assertEquals(CallAnnoucerOutSer.class.getName(), sms.getComponent().getClassName());
        // 900 ms and then 100 ms fall on either side of the 1000 ms start delay.
        ServiceController<CallAnnoucerOutSer> service = run(CallAnnoucerOutSer.class, sms, 900);
        assertEquals(asList(), spoken());
        idle(100);
        // A sender with no name is spoken one character per utterance, followed by "Message is",
        // the lowercased text, and a final empty utterance.
        assertEquals(asList("Text from", "+", "1", "5", "5", "5", "0", "1", "0", "0", "1", "2", "3",
                "Message is", "hi", ""), spoken());
        // The last utterance ends the service; its end lets go of the face-down sensor.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // After destroy, no listener stays registered on the sensor manager.
        assertEquals(asList(), shadowOf(sensors).getListeners());

        // A second SMS on a running service shuts the first one's engine down.
        service = Robolectric.buildService(CallAnnoucerOutSer.class, sms).create().startCommand(0, 1);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A second startCommand on the same running service must shut down the engine created for
        // the first start.
        service.startCommand(0, 2);
        assertTrue(shadowOf(first).isShutdown());
    }

    static SensorManager accelerometer() {
        // Adds an accelerometer to the sensor shadow and returns the manager, so tests can send
        // readings and check its listeners.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    @Test
    public void smsReceivedIsLeftToTheNotificationOrSilencedBySwitchOrCall() {
        // Access is still granted from prepare(), so SMS_RECEIVED starts nothing.
        assertNull(receive());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // First the master switch is off, and then a busy call announcer: each time the started
        // service stops itself, and no engine is ever created.
        prefs.edit().putBoolean("global_enable", false).commit();
        assertTrue(shadowOf(run(CallAnnoucerOutSer.class, receive(), 1000).get()).isStoppedBySelf());
        prefs.edit().putBoolean("global_enable", true).putBoolean("annoucer_call", true).commit();
        assertTrue(shadowOf(run(CallAnnoucerOutSer.class, receive(), 1000).get()).isStoppedBySelf());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Starts the SMS announcer for sender with text "hi" and runs 600 ms; when nothing was spoken,
     * the service must also have stopped itself.
     */
    List<String> announce(String sender) {
        Intent intent = new Intent(app, CallAnnoucerSMSSer.class)
                .putExtra("notificationTicker", sender).putExtra("messagetoplay", "hi");
        ServiceController<CallAnnoucerSMSSer> service = run(CallAnnoucerSMSSer.class, intent, 600);
        if (spoken().isEmpty())
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return spoken();
    }

    @Test
    public void senderIsSpokenWholeOrSpelled() {
        assertEquals(asList("Message from ann lee"), announce("Ann Lee"));
        // A number is spelled one character per utterance after "Message from"; a name is spoken
        // whole and lowercased in one utterance.
        assertEquals(asList("Message from", "+", "1", "5"), announce("+15"));

        // With "alert_contacts_numbers_sum" on, names are still spoken, numbers are dropped, and
        // the "annoucer_sms" busy flag is left false.
        prefs.edit().putBoolean("alert_contacts_numbers_sum", true).commit();
        assertEquals(asList("Message from ann lee"), announce("Ann Lee"));
        assertEquals(asList(), announce("+15"));
        assertFalse(prefs.getBoolean("annoucer_sms", true));

        // A busy call announcer silences even a named sender.
        prefs.edit().putBoolean("annoucer_call", true).commit();
        assertEquals(asList(), announce("Ann Lee"));
    }

    @Test
    public void anEngineFailureOrTurningThePhoneOverEndsTheSmsService() {
        Intent intent = new Intent(app, CallAnnoucerSMSSer.class)
                .putExtra("notificationTicker", "Ann").putExtra("messagetoplay", "hi");
        ServiceController<CallAnnoucerSMSSer> service = Robolectric.buildService(CallAnnoucerSMSSer.class, intent).create().startCommand(0, 1);
        // An init error must stop the service at once.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        SensorManager sensors = accelerometer();
        // 499 ms stops just before the delayed start, so runOneTask runs that task alone.
        service = run(CallAnnoucerSMSSer.class, intent, 499);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the start delay ends: speech and sensor begin
        assertEquals(asList("Message from ann"), spoken());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // A reading of z = -9.8 counts as face down: the service must stop and unregister its
        // sensor listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, -9.8f}).build());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(asList(), shadowOf(sensors).getListeners());
    }

    @Test
    public void nothingIsForwardedDuringSilentHours() {
        // Silent hours from 00:00 to 23:59 cover any test time, so neither the SMS post nor the
        // app post forwards anything.
        prefs.edit().putBoolean("silent_hrs_audioa", true).putString("start_hrs_ad", "00:00")
                .putString("end_hrs_ad", "23:59").commit();
        post(SMS_APP, null, "Ann", "hi");
        post("com.example.chat", null, "Bob", "hi");
        assertNull(nextService());

        // A 22:00–06:00 slot crosses midnight: 23:30 and 05:59 fall inside it and 12:00 falls
        // outside. With silent hours off, even 23:30 is not in the slot.
        prefs.edit().putString("start_hrs_ad", "22:00").putString("end_hrs_ad", "06:00").commit();
        assertTrue(Utils.CheckTimeinSlot("23:30", app, false));
        assertTrue(Utils.CheckTimeinSlot("05:59", app, false));
        assertFalse(Utils.CheckTimeinSlot("12:00", app, false));
        prefs.edit().putBoolean("silent_hrs_audioa", false).commit();
        assertFalse(Utils.CheckTimeinSlot("23:30", app, false));
    }
}
