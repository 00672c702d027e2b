package mivovik.androidapps.calltalking.service;

import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.idle;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.nextService;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.post;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.posted;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.run;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import mivovik.androidapps.smart.provider.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;

/** Other apps' notifications, announced for the apps enabled in the app picker. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAnnouncerTest {

    static final String CHAT = "com.example.chat";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = SmsAnnouncerTest.prepare();
        prefs.edit().putBoolean("enable_app_tts", true).commit();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = CHAT;
        info.nonLocalizedLabel = "Chat";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = CHAT;
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        enable(1);
    }

    void enable(int on) {
        ContentValues row = new ContentValues();
        row.put("pkg_name", CHAT);
        row.put("pkg_label", "Chat");
        row.put("pkg_icon", 0);
        row.put("pkg_enable", on);
        DataManager db = new DataManager(app);
        db.blukInsert(Collections.singletonList(row));
        db.close();
    }

    static void done() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("Done");
    }

    @Test
    public void enabledAppIsAnnouncedAndRepeated() {
        prefs.edit().putString("repeat_app_num", "2").putString("middle_app_interval", "1500").commit();
        post(posted(CHAT, null, "Bob", "Lunch?"));
        Intent intent = nextService();
        assertEquals(CallAnnoucerNotificationSer.class.getName(), intent.getComponent().getClassName());

        ServiceController<CallAnnoucerNotificationSer> service = run(CallAnnoucerNotificationSer.class, intent, 1000);
        assertEquals(Arrays.asList("Chat says Bob", "Message is Lunch?"), spoken());
        done();
        idle(1400);
        assertEquals(2, spoken().size());
        idle(100);
        assertEquals(Arrays.asList("Chat says Bob", "Message is Lunch?", "Chat says Bob", "Message is Lunch?"), spoken());
        done();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void whatsAppSendsThePairsFirstTitleAndText() {
        post(posted("com.whatsapp", null, "Eve", "On my way"));
        assertNull(nextService());
        post(posted("com.whatsapp", "Eve: On my way", "WhatsApp", "1 new message"));
        Intent intent = nextService();
        assertEquals("Eve", intent.getStringExtra("notificationTicker"));
        assertEquals("On my way", intent.getStringExtra("messagetoplay"));
    }

    ServiceController<CallAnnoucerNotificationSer> start(String text) {
        Intent intent = new Intent(app, CallAnnoucerNotificationSer.class).putExtra("packageName", CHAT)
                .putExtra("notificationTicker", "Bob").putExtra("messagetoplay", text);
        return run(CallAnnoucerNotificationSer.class, intent, 1000);
    }

    @Test
    public void disabledOrBusyAppStaysSilent() {
        enable(0);
        assertTrue(shadowOf(start("hi").get()).isStoppedBySelf());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        enable(1);
        prefs.edit().putBoolean("enable_app_tts", false).commit();
        assertTrue(shadowOf(start("hi").get()).isStoppedBySelf());
        prefs.edit().putBoolean("enable_app_tts", true).putBoolean("annoucer_sms", true).commit();
        assertTrue(shadowOf(start("hi").get()).isStoppedBySelf());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void aRepeatOfTheSameMessageIsDropped() {
        start("Lunch?");
        done();
        ServiceController<CallAnnoucerNotificationSer> again = start("Lunch?");
        assertEquals(Arrays.asList(), spoken());
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
        start("Dinner?");
        assertEquals(Arrays.asList("Chat says Bob", "Message is Dinner?"), spoken());
    }
}
