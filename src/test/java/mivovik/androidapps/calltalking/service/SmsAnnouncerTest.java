package mivovik.androidapps.calltalking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** SMS announcements from the SMS app's notification and from SMS_RECEIVED. */
@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncerTest {

    static final String SMS_APP = "com.android.messaging";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = prepare();
    }

    /** A phone that granted notification access, with an SMS app and an English speech engine. */
    static SharedPreferences prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("select_locale", "en_US").commit();
        resetStatic(SharedPreference.class, "mSelf", null);
        resetStatic(MyNotificationService.class, "prevTime", 0L);
        resetStatic(CallAnnoucerNotificationSer.class, "preMsg", null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationService.class).flattenToString());
        return prefs;
    }

    static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static StatusBarNotification posted(String pkg, String ticker, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setTicker(ticker).setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    static void post(StatusBarNotification sbn) {
        Robolectric.buildService(MyNotificationService.class).create().get().onNotificationPosted(sbn);
    }

    /** Starts the service as the system would, answers the engine's init and runs the clock. */
    static <T extends android.app.Service> ServiceController<T> run(Class<T> type, Intent intent, long ms) {
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null)
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(ms);
        return service;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void smsNotificationIsAnnouncedAfterItsDelay() {
        prefs.edit().putBoolean("speak_sms_content", true).putString("start_interval_sms", "2000").commit();
        post(posted(SMS_APP, null, "Ann", "See you at 5"));

        assertEquals("shut", nextService().getStringExtra("android.calling.shut"));
        Intent sms = nextService();
        assertEquals(CallAnnoucerSMSSer.class.getName(), sms.getComponent().getClassName());
        ServiceController<CallAnnoucerSMSSer> service = run(CallAnnoucerSMSSer.class, sms, 1900);
        assertEquals(Arrays.asList(), spoken());
        idle(200);
        assertEquals(Arrays.asList("Message from ann", "Message is", "see you at 5"), spoken());

        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("Done");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void smsReceivedIsAnnouncedByOutSer() {
        prefs.edit().putBoolean("enable_tts_sms_settings", true).putBoolean("speak_sms_content", true)
                .putString("start_text_sms", "Text from").putString("start_interval_sms", "1000").commit();
        // SMS-DELIVER from +15550100123, 7-bit text "Hi"
        byte[] pdu = hex("00040B915155100021F3000099309251619580" + "02C834");
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        idle(0);

        assertEquals("shut", nextService().getStringExtra("android.calling.shut"));
        Intent sms = nextService();
        assertEquals(CallAnnoucerOutSer.class.getName(), sms.getComponent().getClassName());
        run(CallAnnoucerOutSer.class, sms, 900);
        assertEquals(Arrays.asList(), spoken());
        idle(100);
        assertEquals(Arrays.asList("Text from", "+", "1", "5", "5", "5", "0", "1", "0", "0", "1", "2",
                "3", "Message is", "hi"), spoken());
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    List<String> announce(String sender) {
        Intent intent = new Intent(app, CallAnnoucerSMSSer.class)
                .putExtra("notificationTicker", sender).putExtra("messagetoplay", "hi");
        ServiceController<CallAnnoucerSMSSer> service = run(CallAnnoucerSMSSer.class, intent, 600);
        List<String> words = spoken();
        if (words.isEmpty())
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return words;
    }

    @Test
    public void senderIsSpokenWholeOrSpelled() {
        assertEquals(Arrays.asList("Message from ann lee"), announce("Ann Lee"));
        assertEquals(Arrays.asList("Message from", "+", "1", "5"), announce("+15"));

        prefs.edit().putBoolean("alert_contacts_numbers_sum", true).commit();
        assertEquals(Arrays.asList("Message from ann lee"), announce("Ann Lee"));
        assertEquals(Arrays.asList(), announce("+15"));
        assertFalse(prefs.getBoolean("annoucer_sms", true));

        prefs.edit().putBoolean("annoucer_call", true).commit();
        assertEquals(Arrays.asList(), announce("Ann Lee"));
    }

    @Test
    public void nothingIsForwardedDuringSilentHours() {
        prefs.edit().putBoolean("silent_hrs_audioa", true).putString("start_hrs_ad", "00:00")
                .putString("end_hrs_ad", "23:59").commit();
        post(posted(SMS_APP, null, "Ann", "hi"));
        post(posted("com.example.chat", null, "Bob", "hi"));
        assertNull(nextService());

        prefs.edit().putString("start_hrs_ad", "22:00").putString("end_hrs_ad", "06:00").commit();
        assertTrue(Utils.CheckTimeinSlot("23:30", app, false));
        assertTrue(Utils.CheckTimeinSlot("05:59", app, false));
        assertFalse(Utils.CheckTimeinSlot("12:00", app, false));
        prefs.edit().putBoolean("silent_hrs_audioa", false).commit();
        assertFalse(Utils.CheckTimeinSlot("23:30", app, false));
    }
}
