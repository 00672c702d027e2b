package mivovik.androidapps.calltalking.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import mivovik.androidapps.calltalking.sp.SharedPreference;

/** Plays the host for the announcer tests: the clock, the speech engine and the system starting services. */
public final class AnnouncerHost {
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Clears the app statics that outlive one test's application; returns the default preferences. */
    public static SharedPreferences fresh() throws Exception {
        setStatic(SharedPreference.class, "mSelf", null);
        setStatic(BatteryStepChargeService.class, "mTexttoSpeak", null);
        setStatic(BatteryStepChargeService.class, "controlValue", 0);
        TimeZone.setDefault(ZONE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        return PreferenceManager.getDefaultSharedPreferences(app());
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
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
        }
    }

    private static TextToSpeech lastAnswered;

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

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
