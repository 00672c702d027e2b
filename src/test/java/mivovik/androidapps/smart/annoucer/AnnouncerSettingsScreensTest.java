package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import mivovik.androidapps.calltalking.service.MyNotificationService;
import mivovik.androidapps.calltalking.sp.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The SMS settings screen (tile 3) and the other-apps settings screen (tile 2). */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerSettingsScreensTest {

    static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        Field self = SharedPreference.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, null);
    }

    void grantAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationService.class).flattenToString());
    }

    static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** What the list's dialog does with the user's pick. */
    static void pick(ListPreference list, String value) {
        if (list.callChangeListener(value))
            list.setValue(value);
    }

    @Test
    public void withoutAccessThePromptAndTheMenuOpenListenerSettings() {
        CallAnnouncerSmsSettings activity = Robolectric.buildActivity(CallAnnouncerSmsSettings.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.settings_enable);
        assertEquals(LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        AppAnnouncerSettings apps = Robolectric.buildActivity(AppAnnouncerSettings.class).setup().get();
        shadowOf(apps).clickMenuItem(R.id.settings_enable);
        assertEquals(LISTENER_SETTINGS, shadowOf(apps).getNextStartedActivity().getAction());
    }

    @Test
    public void smsScreenStoresItsChoicesAndResets() {
        grantAccess();
        CallAnnouncerSmsSettings activity = Robolectric.buildActivity(CallAnnouncerSmsSettings.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt == null || !prompt.isShowing());
        PreferenceFragmentCompat screen = fragment(activity);
        ListPreference delay = screen.findPreference("start_interval_sms");
        SwitchPreferenceCompat content = screen.findPreference("speak_sms_content");
        SwitchPreferenceCompat enable = screen.findPreference("enable_tts_sms_settings");

        pick(delay, "2000");
        content.performClick();
        enable.performClick();
        assertEquals("2 seconds", delay.getSummary().toString());
        assertEquals("2000", prefs.getString("start_interval_sms", null));
        assertTrue(prefs.getBoolean("speak_sms_content", false));
        assertFalse(prefs.getBoolean("enable_tts_sms_settings", true));

        screen.findPreference("sms_default_settings").performClick();
        assertEquals("No delay", delay.getSummary().toString());
        assertEquals("0", prefs.getString("start_interval_sms", null));
        assertFalse(content.isChecked());
    }

    @Test
    public void appsScreenStoresItsChoicesResetsAndOpensThePicker() {
        grantAccess();
        AppAnnouncerSettings activity = Robolectric.buildActivity(AppAnnouncerSettings.class).setup().get();
        PreferenceFragmentCompat screen = fragment(activity);
        ListPreference repeat = screen.findPreference("repeat_app_num");
        ListPreference pause = screen.findPreference("middle_app_interval");

        screen.<SwitchPreferenceCompat>findPreference("enable_app_tts").performClick();
        pick(repeat, "3");
        pick(pause, "1500");
        assertTrue(prefs.getBoolean("enable_app_tts", false));
        assertEquals("3 times", repeat.getSummary().toString());
        assertEquals("1.5 seconds", pause.getSummary().toString());
        assertEquals("1500", prefs.getString("middle_app_interval", null));

        screen.findPreference("app_default_settings").performClick();
        assertEquals("Once", repeat.getSummary().toString());
        assertEquals("0.5 seconds", pause.getSummary().toString());

        screen.findPreference("enable_apps").performClick();
        assertEquals(CallAnnouncerInstalledApps.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
