/*
 * Drives the SMS and other-apps settings activities through the PreferenceFragmentCompat found in
 * fragment_container. open can grant notification-listener access by listing MyNotificationService
 * in the secure setting before the activity is built. pick copies what a list dialog does, and
 * started reports which screen or settings action was launched next. The tests cover the prompt
 * and menu shown without access, and, with access, that choices land in default shared
 * preferences, that summaries follow them, and that the reset rows restore defaults.
 */
package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.*;
import androidx.preference.*;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.service.MyNotificationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The SMS settings screen (tile 3) and the other-apps settings screen (tile 2). */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerSettingsScreensTest {

    /**
     * The action the app is expected to launch so the user can grant listener access; started()
     * returns it when the intent has no component.
     */
    static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences the fragments write to, read to confirm that each choice was
     * stored.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        AnnouncerHost.resetPreferenceSingleton();
    }

    /**
     * The secure setting is written before buildActivity, so it is already in place while the
     * activity is set up.
     */
    PreferenceFragmentCompat open(Class<? extends AppCompatActivity> type, boolean access) {
        if (access)
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    new ComponentName(app, MyNotificationService.class).flattenToString());
        AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** What the list's dialog does with the user's pick. */
    static void pick(ListPreference list, String value) {
        // Mirrors ListPreference's own dialog: the value is kept only when the change listener
        // accepts it, so the screen's listener runs and can update the summary.
        if (list.callChangeListener(value))
            list.setValue(value);
    }

    static String started(PreferenceFragmentCompat screen) {
        Intent intent = shadowOf(screen.getActivity()).getNextStartedActivity();
        // Explicit intents report their target class. The listener-settings intent has no
        // component, so its action is returned instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void withoutAccessThePromptAndTheMenuOpenListenerSettings() {
        PreferenceFragmentCompat screen = open(CallAnnouncerSmsSettings.class, false);
        // Without access the screen shows a dialog that cannot be cancelled. Its positive button
        // launches listener settings once the main looper has run.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LISTENER_SETTINGS, started(screen));

        // The settings_enable menu item leads to the same settings on both screens.
        shadowOf(screen.getActivity()).clickMenuItem(R.id.settings_enable);
        assertEquals(LISTENER_SETTINGS, started(screen));
        screen = open(AppAnnouncerSettings.class, false);
        shadowOf(screen.getActivity()).clickMenuItem(R.id.settings_enable);
        assertEquals(LISTENER_SETTINGS, started(screen));
    }

    @Test
    public void smsScreenStoresItsChoicesAndResets() {
        PreferenceFragmentCompat screen = open(CallAnnouncerSmsSettings.class, true);
        ListPreference delay = screen.findPreference("start_interval_sms");
        SwitchPreferenceCompat content = screen.findPreference("speak_sms_content");

        // "2000" is in milliseconds, and the summary shows it as "2 seconds".
        pick(delay, "2000");
        content.performClick();
        assertEquals("2 seconds", delay.getSummary().toString());
        assertEquals("2000", prefs.getString("start_interval_sms", null));
        assertTrue(prefs.getBoolean("speak_sms_content", false));

        // Reset puts the delay back to "0", shown as "No delay", and turns content reading off.
        screen.findPreference("sms_default_settings").performClick();
        assertEquals("No delay", delay.getSummary().toString());
        assertEquals("0", prefs.getString("start_interval_sms", null));
        assertFalse(content.isChecked());
    }

    @Test
    public void appsScreenStoresItsChoicesResetsAndOpensThePicker() {
        PreferenceFragmentCompat screen = open(AppAnnouncerSettings.class, true);
        ListPreference repeat = screen.findPreference("repeat_app_num");
        ListPreference pause = screen.findPreference("middle_app_interval");

        screen.findPreference("enable_app_tts").performClick();
        pick(repeat, "3");
        pick(pause, "1500");
        assertTrue(prefs.getBoolean("enable_app_tts", false));
        assertEquals("3 times", repeat.getSummary().toString());
        assertEquals("1.5 seconds", pause.getSummary().toString());
        assertEquals("1500", prefs.getString("middle_app_interval", null));

        // Reset gives one repeat and a 500 ms pause, shown as "Once" and "0.5 seconds".
        screen.findPreference("app_default_settings").performClick();
        assertEquals("Once", repeat.getSummary().toString());
        assertEquals("0.5 seconds", pause.getSummary().toString());

        // The enable_apps row opens the installed-app picker.
        screen.findPreference("enable_apps").performClick();
        assertEquals(CallAnnouncerInstalledApps.class.getName(), started(screen));
    }
}
