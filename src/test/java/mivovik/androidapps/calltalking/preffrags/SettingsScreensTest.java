/*
 * Robolectric tests of the audio settings and profile settings screens. A fresh audio settings
 * activity and its fragment are opened before each test. tap clicks a preference, drains the main
 * looper and returns the newest dialog. press clicks a dialog button and drains again. The tests
 * read stored preference values and started intents to see what each entry did. They also call
 * Utils checks to confirm the announcers read the same keys.
 */
package mivovik.androidapps.calltalking.preffrags;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.CallAnnoucerProfilePreference;
import mivovik.androidapps.smart.annoucer.CallAnnoucerTtsSettings;
import mivovik.androidapps.smart.annoucer.CallAnnoucerTtsSettingsTest;
import mivovik.androidapps.smart.annoucer.LanguageSetUpActivity;
import mivovik.androidapps.smart.annoucer.R;

/** The audio settings screen (main tile 6, AudioSettingsFragment), opened before each test, and the profile settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private CallAnnoucerTtsSettings activity;
    private PreferenceFragmentCompat fragment;
    private SharedPreferences prefs;

    @Before
    public void openScreen() {
        // Resets AnnouncerHost's preference singleton before the activity is built, so each test
        // starts from the same preference state.
        AnnouncerHost.resetPreferenceSingleton();
        activity = Robolectric.buildActivity(CallAnnoucerTtsSettings.class).setup().get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(AudioSettingsFragment.FRAGMENT_TAG);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private AlertDialog tap(String key) {
        fragment.findPreference(key).performClick();
        shadowOf(getMainLooper()).idle();
        // For entries that start an activity and open no dialog, this may return an earlier dialog
        // or null, so those callers ignore the result.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's listener and the dialog dismissal run before
        // the stored value is checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void eachEntryOpensItsScreenOrStoresItsValue() {
        ShadowActivity shadow = shadowOf(activity);
        tap("select_tts_lang");
        // getNextStartedActivity removes the intent it returns, so each check sees the activity
        // started by the tap just before it.
        assertEquals(LanguageSetUpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tap("test_settings");
        assertEquals(CallAnnoucerTtsSettingsTest.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Rate 1.5x from the list: stored in tenths, shown as the entry.
        tap("speech_rate_key").getListView().performItemClick(null, 4, 4);
        // Position 4 in the list is the 1.5x entry. It is expected to be stored as "15" and shown
        // by its entry text.
        shadowOf(getMainLooper()).idle();
        assertEquals("15", prefs.getString("speech_rate_key", null));
        assertEquals("1.5x", fragment.findPreference("speech_rate_key").getSummary().toString());

        // Troubleshooting clears the in-progress flags and checks the voice data; a failed check installs it.
        prefs.edit().putBoolean("annoucer_call", true).putBoolean("annoucer_sms", true).commit();
        tap("troubleshoot_app");
        // Both keys are checked with contains, so the troubleshooting entry must remove them, not
        // just set them false.
        assertFalse(prefs.contains("annoucer_call") || prefs.contains("annoucer_sms"));
        ShadowActivity.IntentForResult check = shadow.getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "tts.engine";
        // Registers an activity for the install intent so it resolves; otherwise the screen could
        // not start it after the failed check.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), engine);
        // Delivers the data check's result to the activity as though the voice data check failed.
        shadow.receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void volumeDialogRunsToTheMusicMaximumAndStoresOnlyOnOk() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is stored as a string, and the dialog is expected to parse it into the slider
        // position.
        prefs.edit().putString("volume_settings", "9").commit();
        AlertDialog dialog = tap("volume_settings_pref");
        SeekBar slider = dialog.findViewById(R.id.slider_callerpos);
        // The slider range is tied to the music stream's maximum, not to a fixed scale.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        assertEquals(9, slider.getProgress());
        slider.setProgress(12);
        // The label shows the raw slider value, 12, not a percentage.
        assertEquals("12", ((TextView) dialog.findViewById(R.id.percenttext)).getText().toString());
        // Cancel discards the moved slider, so the stored value stays "9".
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("9", prefs.getString("volume_settings", null));

        dialog = tap("volume_settings_pref");
        ((SeekBar) dialog.findViewById(R.id.slider_callerpos)).setProgress(4);
        // Only OK writes the slider value back. The summary then shows the same "4".
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("4", prefs.getString("volume_settings", null));
        assertEquals("4", fragment.findPreference("volume_settings_pref").getSummary().toString());
    }

    /** The global silent hours set here are the ones calls, SMS and notifications check. */
    @Test
    public void silentHoursAreTheOnesTheAnnouncersCheck() {
        tap("silent_hrs_audioa");
        // 22:00 to 06:30 crosses midnight. So 23:15 must fall inside the slot and 12:00 outside,
        // which checks the wrap-around case in CheckTimeinSlot.
        pickTime("start_hrs_ad", 22, 0);
        pickTime("end_hrs_ad", 6, 30);
        assertEquals("22:00", prefs.getString("start_hrs_ad", null));
        assertTrue(Utils.CheckTimeinSlot("23:15", activity, false));
        assertFalse(Utils.CheckTimeinSlot("12:00", activity, false));
    }

    private void pickTime(String key, int hour, int minute) {
        tap(key);
        // The time dialog is found by the support-library dialog tag the preference fragment uses.
        DialogFragment picker = (DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // The picker is a private field of the dialog fragment, so it is read by reflection to set
        // the time as a user would.
        TimePicker time = ReflectionHelpers.getField(picker, "mTimePicker");
        time.setHour(hour);
        time.setMinute(minute);
        press((AlertDialog) picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Profile settings (tile 8, CallLogProfileLoader): each switch starts at the announcers' default; a tap stores what they read. */
    @Test
    public void profileSwitchesStoreTheValuesTheAnnouncersRead() {
        // Replaces the audio screen's fragment for this test, so later taps go to the profile
        // screen.
        CallAnnoucerProfilePreference profile = Robolectric.buildActivity(CallAnnoucerProfilePreference.class).setup().get();
        fragment = (PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentByTag(CallLogProfileLoader.FRAGMENT_TAG);
        String[] keys = {"play_Normal", "play_vibrate", "play_silent", "only_on_headphones", "turn_over_to_mute", "lang_notioff"};
        // The defaults in CallAnnoucerIncomingSer, CallAnnoucerSMSSer, CallAnnoucerNotificationSer and Utils.
        boolean[] announcerDefaults = {true, true, true, false, true, false};
        for (int i = 0; i < keys.length; i++) {
            // The key is passed as the assertion message, so a failure names the switch whose
            // default is wrong.
            assertEquals(keys[i], announcerDefaults[i], ((TwoStatePreference) fragment.findPreference(keys[i])).isChecked());
            tap(keys[i]);
            // Reading with the announcers' default as the fallback means a missing key returns the
            // default and fails the negated check.
            assertEquals(keys[i], !announcerDefaults[i], prefs.getBoolean(keys[i], announcerDefaults[i]));
        }
        assertTrue(Utils.getRessetingPermission(profile));
    }
}
