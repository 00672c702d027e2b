/*
 * Drives CallAnnoucerIncomingSer through Robolectric with the "ring" start that a ringing call
 * delivers, and checks the paths where it must stay quiet. Each test starts from
 * AnnouncerHost.fresh(), then changes preferences or the ringer mode before calling ring(). One
 * test expects the service to stop itself before any speech engine exists. The other answers the
 * engine's init by hand and runs the main looper, then checks that nothing was spoken and that
 * destroying the service leaves the music volume where the test set it.
 */
package mivovik.androidapps.calltalking.service;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Collections;

/** The gates of the call announcer, started as IncomingCallReceiver starts it for a ringing call. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnoucerIncomingSerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Clears the preference singleton, BatteryStepChargeService's static engine and counter,
        // and the moved time zone, and makes US English available, so nothing left by an earlier
        // test in the same sandbox changes these gates.
        AnnouncerHost.fresh();
    }

    /**
     * Puts the "ring" value under the "android.mivovik.shut" key and runs create and then one
     * startCommand with start id 1; the controller is returned so a test can reach the service or
     * destroy it.
     */
    private ServiceController<CallAnnoucerIncomingSer> ring() {
        return Robolectric.buildService(CallAnnoucerIncomingSer.class, new Intent(app, CallAnnoucerIncomingSer.class)
                .putExtra("android.mivovik.shut", "ring")).create().startCommand(0, 1);
    }

    @Test
    public void globalOrCallSwitchOffStopsWithoutSpeechEngine() {
        prefs.edit().putBoolean("global_enable", false).commit();

        ServiceController<CallAnnoucerIncomingSer> service = ring();

        // The service must stop at start, create no TextToSpeech, and leave "annoucer_call" false;
        // it is read with default false, so the check also passes when the flag was never written.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(prefs.getBoolean("annoucer_call", false));

        // This is a second gate: the master switch is on but "enable_tts_settings" is off, and the
        // service must again stop before making an engine.
        prefs.edit().putBoolean("global_enable", true).putBoolean("enable_tts_settings", false).commit();
        assertTrue(shadowOf(ring().get()).isStoppedBySelf());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void ringerModeNotEnabledSpeaksNothingAndLeavesTheVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // Vibrate ringer mode with "play_vibrate" false is the case to stay silent; volume 5 gives
        // a known value to compare after destroy.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        prefs.edit().putBoolean("play_vibrate", false).commit();

        ServiceController<CallAnnoucerIncomingSer> service = ring();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never calls the init listener itself, so the test plays the engine reporting
        // success.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Five seconds of looper time let any delayed speech start run before the spoken list is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Collections.emptyList(), shadowOf(tts).getSpokenTextList());
        service.destroy();
        // A value of 5 after destroy shows that the service either never changed the music volume
        // or put it back.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
