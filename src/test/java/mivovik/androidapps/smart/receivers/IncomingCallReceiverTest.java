/*
 * Drives the phone-state receiver with PHONE_STATE broadcasts and checks which announcer services
 * it starts and which command extra each one gets. It then runs the call announcer service by hand
 * to check what the speech engine said, the music volume and the stored flags. phoneState sends
 * one broadcast, drains the services it started and remembers the call service's intent;
 * startCallService feeds that intent to a new service or to one already running. Each test builds
 * on a sequence of states, because the receiver keeps the last state it saw and compares each
 * broadcast against it.
 */
package mivovik.androidapps.smart.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.service.CallAnnoucerIncomingSer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A PHONE_STATE broadcast plays the call; the receiver starts the call announcer as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private Intent callIntent;

    @Before
    public void setUp() {
        // Both are static: one process plays many tests here, so each starts from a fresh install.
        AnnouncerHost.fresh();
        // A leftover OFFHOOK here would turn the next RINGING into the waiting case, as the
        // waiting test shows.
        ReflectionHelpers.setStaticField(IncomingCallReceiver.class, "mLastState", "");
    }

    /** Sends the broadcast and returns "Service:extra" for each service the receiver started. */
    private List<String> phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        // Lets the receiver run before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Each call to getNextStartedService removes the intent it returns, so the loop drains
        // them all and later calls see only new starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String extra = i.getStringExtra("android.mivovik.shut");
            // The regex strips everything up to the last dot, so a short name such as
            // .service.CallAnnoucerIncomingSer becomes CallAnnoucerIncomingSer. The extra comes
            // from android.mivovik.shut, or else from android.calling.shut.
            started.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":"
                    + (extra != null ? extra : i.getStringExtra("android.calling.shut")));
            // The intent that carries android.mivovik.shut is kept for startCallService; if more
            // than one carried it, the last one would be kept.
            if (extra != null) {
                callIntent = i;
            }
        }
        return started;
    }

    /** Runs the call service as the system would for the receiver's last intent; the first start answers the engine's init. */
    private ServiceController<CallAnnoucerIncomingSer> startCallService(ServiceController<CallAnnoucerIncomingSer> running) {
        if (running != null) {
            // A running service gets the new intent as a second start, with start id 2.
            return running.withIntent(callIntent).startCommand(0, 2);
        }
        ServiceController<CallAnnoucerIncomingSer> service =
                Robolectric.buildService(CallAnnoucerIncomingSer.class, callIntent).create().startCommand(0, 1);
        AnnouncerHost.answerEngine();
        return service;
    }

    @Test
    public void ringingCallIsAnnouncedRepeatNumTimes() {
        // repeat_num is stored as a string, as the other list preferences in these tests are.
        prefs.edit().putString("repeat_num", "3").commit();

        assertEquals(Arrays.asList("CallAnnoucerNotificationSer:shut", "CallAnnoucerSMSSer:shut",
                "CallAnnoucerIncomingSer:ring"), phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        startCallService(null);
        assertTrue(prefs.getBoolean("annoucer_call", false));
        // Ten seconds of idling lets every delayed repeat play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // SDK 35: the phrase of the speech language alone (below P the caller would follow).
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Arrays.asList("Incoming call", "Incoming call", "Incoming call"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void endOfCallStopsTheAnnouncerPutsVolumeBackAndClearsFlags() {
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // Music volume starts at 3, so its return after the call can be told apart from
        // volume_settings 12.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Five repeats 5000 ms apart outlast the 2 seconds idled below, so the announcer is still
        // speaking when the call ends.
        prefs.edit().putString("volume_settings", "12").putString("repeat_num", "5")
                .putString("middle_interval", "5000").putBoolean("annoucer_sms", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        ServiceController<CallAnnoucerIncomingSer> service = startCallService(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Ringing to idle: the call was missed or rejected while it was still being announced.
        assertEquals(Arrays.asList("CallAnnoucerIncomingSer:shut"), phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // Delivers the shut intent to the running service, which stops itself.
        startCallService(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The engine shutdown, volume and flag checks below come after destroy.
        service.destroy();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(prefs.getBoolean("annoucer_call", true));
        assertFalse(prefs.getBoolean("annoucer_sms", true));

        // An answered call ends the same way, off-hook to idle.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(Arrays.asList("CallAnnoucerIncomingSer:shut"), phoneState(TelephonyManager.EXTRA_STATE_IDLE));
    }

    @Test
    public void secondCallDuringACallIsAnnouncedOnlyWithSpeakDuringWaiting() {
        // Off-hook comes first, so the next ring counts as a second call.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(Arrays.asList("CallAnnoucerNotificationSer:shut", "CallAnnoucerSMSSer:shut",
                "CallAnnoucerIncomingSer:waiting"), phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // Without speak_during_waiting, the waiting intent creates no speech engine at all.
        Robolectric.buildService(CallAnnoucerIncomingSer.class, callIntent).create().startCommand(0, 1);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        prefs.edit().putBoolean("speak_during_waiting", true).commit();
        // A fresh service, started once speak_during_waiting is on, speaks the phrase once.
        startCallService(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Incoming call"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    @Test
    public void aWaitingCallAfterARingSpeaksTheDefaultPhraseOnce() {
        // An empty start_text leaves the default phrase in use, and speak_during_waiting lets the
        // later waiting call speak.
        prefs.edit().putString("start_text", "").putBoolean("speak_during_waiting", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        ServiceController<CallAnnoucerIncomingSer> service = startCallService(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The waiting intent goes to the still-running service as its second start, and the engine
        // is answered again before idling.
        startCallService(service);
        AnnouncerHost.answerEngine();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Incoming call"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    @Test
    public void inSilentHoursOnlyTheOtherAnnouncersAreShut() {
        // Silent hours from 00:00 to 23:59 cover all but the last minute of the day. The ring
        // therefore only shuts the other two announcers and starts no call announcer.
        prefs.edit().putBoolean("silent_hrs_audioa", true)
                .putString("start_hrs_ad", "00:00").putString("end_hrs_ad", "23:59").commit();

        assertEquals(Arrays.asList("CallAnnoucerNotificationSer:shut", "CallAnnoucerSMSSer:shut"),
                phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    }
}
