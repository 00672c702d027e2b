/*
 * Tests the speech-language setup, the voice-test screen and the app language.
 * LanguageSetUpActivity lists the engine's languages, can start the engine's install-data
 * activity, and on a pick stores the locale and its phrases before opening the voice test.
 * CallAnnoucerTtsSettingsTest speaks the field text with the saved locale, volume, pitch and rate,
 * and restores the music volume on close. When the engine lacks the saved locale, it offers US
 * English instead. The last test picks a language from main-screen item 7 and checks that later
 * screens use its strings. Every test starts from fresh preferences.
 */
package mivovik.androidapps.smart.annoucer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

/** Speech-language setup (LanguageSetUpActivity), the voice test (CallAnnoucerTtsSettingsTest) and the app language (tile 7). */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndLanguageScreensTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void engineOffersUsEnglish() {
        prefs = AnnouncerHost.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    private static void answerEngine() {
        AnnouncerHost.answerEngine();
        // Idles after the answer so the work posted by engine init runs before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void languageSetupInstallsMoreAndAPickStoresItsTextsThenTheVoiceTestsDoneClosesIt() {
        Utils.createList(app, new TextToSpeech(app, null)); // as the main screen does once its engine is ready
        ActivityController<LanguageSetUpActivity> controller = Robolectric.buildActivity(LanguageSetUpActivity.class).setup();
        LanguageSetUpActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lang_list);
        // Before any extra language is made available, the list has a single entry.
        assertEquals(1, list.getCount());

        // Registers an activity for the install-data action so the button's intent can resolve;
        // the package name is arbitrary.
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "tts.engine";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), engine);
        activity.findViewById(R.id.inst_more_lang).performClick();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // Pausing and resuming after French becomes available, then answering the engine, rebuilds
        // the list to two entries.
        controller.pause().resume();
        answerEngine();
        assertEquals(2, list.getCount());

        // The list order is not fixed, so the French row is found by its "fr" value prefix.
        int french = Utils.listItemsValue.get(0).startsWith("fr") ? 0 : 1;
        list.performItemClick(null, french, french);
        assertEquals(Utils.listItemsValue.get(french), prefs.getString("select_locale", null));
        assertEquals("Appel entrant", prefs.getString("start_text", null)); // Helper's phrase
        assertEquals("Il est", prefs.getString("start_time_msg", null)); // LocaleStringHelper's
        assertEquals("Internet déconnecté", prefs.getString("data_off", null));

        // The pick also started the voice test; its intent is read here and the setup screen is
        // paused while the voice test runs.
        Intent test = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        CallAnnoucerTtsSettingsTest voiceTest = Robolectric.buildActivity(CallAnnoucerTtsSettingsTest.class, test).setup().get();
        voiceTest.findViewById(R.id.done_button_test).performClick();
        controller.resume();
        // Tapping Done on the voice test and returning to the setup screen closes the setup screen
        // too.
        assertTrue(activity.isFinishing());
    }

    /** Opens the voice test at music volume 3 and answers its engine. */
    private static CallAnnoucerTtsSettingsTest openVoiceTest(ActivityController<CallAnnoucerTtsSettingsTest> controller) {
        controller.setup();
        // Sets music volume 3 before the engine answers; the tests compare against 3 to check that
        // the original volume comes back.
        music(controller.get()).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        answerEngine();
        return controller.get();
    }

    private static AudioManager music(Context activity) {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private static EditText field(CallAnnoucerTtsSettingsTest activity) {
        return ((TextInputLayout) activity.findViewById(R.id.test_string_ti)).getEditText();
    }

    private static void play(CallAnnoucerTtsSettingsTest activity) {
        activity.findViewById(R.id.check_settings).performClick();
        // Gives the posted speech 100 ms of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void voiceTestSpeaksTheFieldWithTheSavedSettingsAndClosingPutsTheVolumeBack() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // Saved values "5", "15" and "8" become music volume 5, pitch 150 and rate 80: pitch and
        // rate reach the engine parameters multiplied by ten.
        prefs.edit().putString("select_locale", "fr_FR").putString("volume_settings", "5")
                .putString("speech_pitch_key", "15").putString("speech_rate_key", "8").commit();
        ActivityController<CallAnnoucerTtsSettingsTest> controller = Robolectric.buildActivity(CallAnnoucerTtsSettingsTest.class);
        CallAnnoucerTtsSettingsTest activity = openVoiceTest(controller);
        assertEquals("Bonjour, voici comment vos annonces vont sonner.", field(activity).getText().toString());

        field(activity).setText("Salut");
        play(activity);
        // Played twice; the checks read the last utterance and the current volume.
        play(activity);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Salut", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
        assertEquals(5, music(activity).getStreamVolume(AudioManager.STREAM_MUSIC));
        // Reads TextToSpeech's private parameter bundle by reflection, because the shadow does not
        // expose pitch or rate.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        activity.findViewById(R.id.done_button_test).performClick();
        controller.pause().stop().destroy();
        // Done followed by the full teardown brings music volume back to the 3 set on opening.
        assertEquals(3, music(activity).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void voiceTestOffersUsEnglishForALanguageTheEngineLacks() {
        // French is saved but not made available to the engine in this test, so playing raises the
        // fallback dialog naming the locale.
        prefs.edit().putString("select_locale", "fr_FR").commit();
        CallAnnoucerTtsSettingsTest activity = openVoiceTest(Robolectric.buildActivity(CallAnnoucerTtsSettingsTest.class));
        play(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("français (France)"));
        // Accepting the dialog replaces the saved locale with "en_US".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("en_US", prefs.getString("select_locale", null));

        // The engine's voice-data check passes: the line is spoken in US English at the saved (default) volume.
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        assertEquals("Hello, this is how your announcements will sound.", shadowOf(tts).getLastSpokenText());
        // The volume here is the saved default, because this test stores no "volume_settings".
        assertEquals(10, music(activity).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void appLanguageFromTileSevenIsPersistedAndScreensShowItsStrings() {
        // Both flags are stored false before the main screen is built; in this test the only
        // dialog checked is the one that item 7 opens.
        prefs.edit().putBoolean("check_lang", false).putBoolean("change_lang_1st", false).commit();
        // Without a launcher entry the restart recreates the main screen instead of ending the process (and the tests).
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, SmartInfoLauncher.class));
        assertNull(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AnnouncerHost.stickyBattery(50);

        SmartAnnouncerMainScreen main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();
        // Item 7 opens a single-choice list with the current language, English, checked; position
        // 1 followed by the positive button persists "de".
        main.onItemClicked(7);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("English", dialog.getListView().getItemAtPosition(dialog.getListView().getCheckedItemPosition()));
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("de", LocaleHelper.getPersistedData(app, "en"));
        // Applying the language starts a fresh main screen.
        assertEquals(SmartAnnouncerMainScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A screen built after the change resolves German strings for both its resources and its
        // toolbar title.
        CallAnnoucerTtsSettings screen = Robolectric.buildActivity(CallAnnoucerTtsSettings.class).setup().get();
        assertEquals("Es ist", screen.getString(R.string.time_msg));
        assertEquals("Sprachausgabe", screen.getmToolbar().getTitle());
    }
}
