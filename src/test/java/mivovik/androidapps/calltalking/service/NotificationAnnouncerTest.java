/*
 * Checks that other apps' notifications reach CallAnnoucerNotificationSer and are spoken as "<app
 * label> says <title>" followed by "Message is <text>". setUp reuses SmsAnnouncerTest.prepare(),
 * turns on "enable_app_tts", installs a fake package labelled "Chat" and marks it enabled through
 * a DataManager row. Tests either post through MyNotificationService or start the service
 * directly. They then drive the engine with the static helpers run, idle and done, which all act
 * on the last TextToSpeech the shadow recorded.
 */
package mivovik.androidapps.calltalking.service;

import static java.util.Arrays.asList;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import mivovik.androidapps.smart.provider.DataManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Other apps' notifications, announced for the apps enabled in the app picker. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAnnouncerTest {

    static final String CHAT = "com.example.chat";
    /**
     * FreshProcessTest creates this class by hand and uses prefs, setUp and stopped directly,
     * outside the JUnit lifecycle.
     */
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = SmsAnnouncerTest.prepare();
        prefs.edit().putBoolean("enable_app_tts", true).commit();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = CHAT;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = CHAT;
        // The non-localized label is the name spoken in "Chat says Bob".
        pkg.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // The package starts out enabled; disabledOrBusyAppStaysSilent writes a 0 row to switch it
        // off.
        enable(1);
    }

    /**
     * Writes one pkg_name/pkg_enable row for CHAT through blukInsert and closes the DataManager;
     * on is 1 to announce the app and 0 to silence it.
     */
    void enable(int on) {
        ContentValues row = new ContentValues();
        row.put("pkg_name", CHAT);
        row.put("pkg_enable", on);
        DataManager db = new DataManager(app);
        db.blukInsert(asList(row));
        db.close();
    }

    @Test
    public void enabledAppIsAnnouncedAndRepeated() {
        // Two rounds with 1500 ms between them; the checks below place the second round between
        // 1400 and 1500 ms after the first done().
        prefs.edit().putString("repeat_app_num", "2").putString("middle_app_interval", "1500").commit();
        post(CHAT, null, "Bob", "Lunch?");
        // nextService pops the oldest queued start, which must be the announcer start that post
        // caused.
        Intent intent = nextService();
        assertEquals(CallAnnoucerNotificationSer.class.getName(), intent.getComponent().getClassName());

        // 1000 ms of looper time covers the start delay, so the first round has been spoken by the
        // time run returns.
        ServiceController<CallAnnoucerNotificationSer> service = run(CallAnnoucerNotificationSer.class, intent, 1000);
        assertEquals(asList("Chat says Bob", "Message is Lunch?"), spoken());
        done();
        // 1400 ms after the utterance ends, only the first round's two utterances exist; 100 ms
        // more reaches 1500 and the round repeats.
        idle(1400);
        assertEquals(2, spoken().size());
        idle(100);
        assertEquals(asList("Chat says Bob", "Message is Lunch?", "Chat says Bob", "Message is Lunch?"), spoken());
        done();
        // The second done() ends the last round and the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void whatsAppSendsThePairsFirstTitleAndText() {
        post("com.whatsapp", null, "Eve", "On my way");
        // A WhatsApp post without a ticker starts nothing.
        assertNull(nextService());
        // The summary's title "WhatsApp" and text "1 new message" are not used; the sender and
        // message are taken from either side of "Eve: On my way" in the ticker.
        post("com.whatsapp", "Eve: On my way", "WhatsApp", "1 new message");
        Intent intent = nextService();
        assertEquals("Eve", intent.getStringExtra("notificationTicker"));
        assertEquals("On my way", intent.getStringExtra("messagetoplay"));
    }

    /**
     * Starts the service directly for CHAT with sender Bob and the given text, runs 1000 ms, and
     * reports whether it stopped itself.
     */
    boolean stopped(String text) {
        Intent intent = new Intent(app, CallAnnoucerNotificationSer.class).putExtra("packageName", CHAT)
                .putExtra("notificationTicker", "Bob").putExtra("messagetoplay", text);
        return shadowOf(run(CallAnnoucerNotificationSer.class, intent, 1000).get()).isStoppedBySelf();
    }

    @Test
    public void disabledOrBusyAppStaysSilent() {
        // Three gates follow in turn: the app row disabled, app announcements off, and the SMS
        // announcer busy; each must stop the service, and none may create a speech engine.
        enable(0);
        assertTrue(stopped("hi"));
        enable(1);
        prefs.edit().putBoolean("enable_app_tts", false).commit();
        assertTrue(stopped("hi"));
        prefs.edit().putBoolean("enable_app_tts", true).putBoolean("annoucer_sms", true).commit();
        assertTrue(stopped("hi"));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void theVolumeIsPutBackAfterASecondNotificationOrAShutBeforeSpeech() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume 3 is the baseline that the service must restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Intent intent = new Intent(app, CallAnnoucerNotificationSer.class).putExtra("packageName", CHAT)
                .putExtra("notificationTicker", "Bob").putExtra("messagetoplay", "Lunch?");
        ServiceController<CallAnnoucerNotificationSer> service = run(CallAnnoucerNotificationSer.class, intent, 1000);
        // A second notification reaches the running service.
        service.withIntent(intent.putExtra("messagetoplay", "Dinner?")).startCommand(0, 2);
        // Answers init for the engine that is last after the second start; only the newer text
        // "Dinner?" may be spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(1000);
        assertEquals(asList("Chat says Bob", "Message is Dinner?"), spoken());
        service.destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A ringing call shuts the service while its start delay runs.
        service = run(CallAnnoucerNotificationSer.class, intent.putExtra("messagetoplay", "Tea?"), 500);
        // The shut start arrives after only 500 ms of looper time, while the start delay is still
        // running, and the service is destroyed right away.
        service.withIntent(new Intent(app, CallAnnoucerNotificationSer.class).putExtra("android.calling.shut", "shut"))
                .startCommand(0, 3).destroy();
        idle(1000);
        // A further second of looper time runs anything still queued, and the volume must still be
        // 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aRepeatOfTheSameMessageIsDropped() {
        // The first run speaks "Lunch?" and done() ends it; the same text a second time stops at
        // once, and nothing is spoken.
        stopped("Lunch?");
        done();
        assertTrue(stopped("Lunch?"));
        assertEquals(asList(), spoken());
        // A different text passes the repeat check and is spoken again.
        stopped("Dinner?");
        assertEquals(asList("Chat says Bob", "Message is Dinner?"), spoken());
    }
}
