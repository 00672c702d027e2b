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
        AnnouncerHost.fresh();
    }

    private ServiceController<CallAnnoucerIncomingSer> ring() {
        return Robolectric.buildService(CallAnnoucerIncomingSer.class, new Intent(app, CallAnnoucerIncomingSer.class)
                .putExtra("android.mivovik.shut", "ring")).create().startCommand(0, 1);
    }

    @Test
    public void globalSwitchOffStopsWithoutSpeechEngine() {
        prefs.edit().putBoolean("global_enable", false).commit();

        ServiceController<CallAnnoucerIncomingSer> service = ring();

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(prefs.getBoolean("annoucer_call", false));
    }

    @Test
    public void ringerModeNotEnabledSpeaksNothing() {
        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        prefs.edit().putBoolean("play_vibrate", false).commit();

        ring();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Collections.emptyList(), shadowOf(tts).getSpokenTextList());
    }
}
