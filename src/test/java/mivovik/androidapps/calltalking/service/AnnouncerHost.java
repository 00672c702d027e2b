package mivovik.androidapps.calltalking.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import mivovik.androidapps.calltalking.sp.SharedPreference;

/** Plays the host for the tests: the clock, the speech engine, the battery state and the system starting services. */
public final class AnnouncerHost {
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Clears the app statics that outlive one test's application; returns the default preferences. */
    public static SharedPreferences fresh() {
        resetPreferenceSingleton();
        ReflectionHelpers.setStaticField(BatteryStepChargeService.class, "mTexttoSpeak", null);
        ReflectionHelpers.setStaticField(BatteryStepChargeService.class, "controlValue", 0);
        TimeZone.setDefault(ZONE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The preference singleton keeps the preferences of the first context it saw; each test has its own. */
    public static void resetPreferenceSingleton() {
        ReflectionHelpers.setStaticField(SharedPreference.class, "mSelf", null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Local time becomes hh:mm:30 (the default time zone is moved; fresh() restores it). */
    public static void clock(int hh, int mm) {
        long day = 86400000L;
        long offset = (hh * 3600000L + mm * 60000L + 30000L - System.currentTimeMillis() % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "i6"));
    }

    /**
     * Runs the main looper, answering a new speech engine's init as the engine program would (the engine
     * shadow itself reports each utterance done).
     */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != lastAnswered) {
                lastAnswered = tts;
                answerEngine();
            }
        }
    }

    private static TextToSpeech lastAnswered;

    /** The speech engine (another program) reports the init of the app's last TextToSpeech. */
    public static void answerEngine() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** The phone's sticky battery broadcast, read by the main screen's banner. */
    public static void stickyBattery(int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? List.of() : shadowOf(tts).getSpokenTextList();
    }

    /** Starts the service the app last asked for, as the system would, and lets it speak. */
    public static Service startNext(Class<? extends Service> expected) {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + expected.getSimpleName() + ", got " + intent);
        }
        Service service = Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
        settle();
        return service;
    }
}
