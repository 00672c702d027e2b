/*
 * Robolectric tests that open the call settings activity and the general settings activity, find
 * each preference fragment by its tag, and drive its preferences. They check list summaries, the
 * reset-to-defaults entry and the up button. They also check that the enable_tts_settings switch
 * changes IncomingCallReceiver's enabled state in the package manager. setUp resets
 * AnnouncerHost's preference singleton before each test.
 */
package mivovik.androidapps.calltalking.preffrags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.smart.annoucer.CallAnnouncerCallSettings;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.StartApplicationSettings;
import mivovik.androidapps.smart.receivers.IncomingCallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The call settings screen (tile 4) and the general settings screen (drawer row 0). */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The component whose enabled setting receiverState reads after each switch click.
     */
    private final ComponentName receiver = new ComponentName(app, IncomingCallReceiver.class);

    @Before
    public void setUp() {
        AnnouncerHost.resetPreferenceSingleton();
    }

    private PreferenceFragmentCompat open(Class<? extends FragmentActivity> screen, Intent intent, String tag) {
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // setup runs the activity through resume, and idling the main looper lets pending fragment
        // work finish. Without it, findFragmentByTag could still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int receiverState() {
        // Reads the setting stored for the receiver component, so it reflects what the switch
        // handler wrote.
        return app.getPackageManager().getComponentEnabledSetting(receiver);
    }

    @Test
    public void callSettingsScreen() {
        // Committed before the screen opens, so the summary is built from "3" and not from the
        // default.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("repeat_num", "3").commit();
        PreferenceFragmentCompat screen = open(CallAnnouncerCallSettings.class, null, CallSettingsFragment.FRAGMENT_TAG);
        ListPreference repeat = screen.findPreference("repeat_num");
        ListPreference start = screen.findPreference("start_interval");
        assertEquals("3 times", repeat.getSummary().toString());
        assertEquals(app.getString(R.string.alert_msg_for_call), screen.findPreference("start_text").getTitle().toString());

        // Runs the fragment's change listener as a user pick would and stores the value only if
        // the listener accepts it. This is the same order ListPreference uses itself. "2000" is
        // expected to read as "2 seconds".
        if (start.callChangeListener("2000")) {
            start.setValue("2000");
        }
        assertEquals("2 seconds", start.getSummary().toString());

        // The switch starts from its stored default of on, so one click turns it off. The test
        // expects that click to disable the receiver and to make a widget update the first
        // broadcast sent.
        screen.findPreference("enable_tts_settings").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The reset entry puts repeat_num back to "1" and start_interval back to no delay, and
        // both summaries follow without reopening the screen.
        screen.findPreference("call_default_settings").performClick();
        assertEquals("1", repeat.getValue());
        assertEquals("Once", repeat.getSummary().toString());
        assertEquals("No delay", start.getSummary().toString());

        FragmentActivity activity = screen.getActivity();
        // The home item is expected to finish the activity rather than navigate within it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void generalSettingsSwitchTurnsTheCallReceiverOffAndOn() {
        // The launchAct extra opens the general settings screen, whose fragment is found under
        // FirstSettingsFragment's tag.
        PreferenceFragmentCompat screen = open(StartApplicationSettings.class,
                new Intent(app, StartApplicationSettings.class).putExtra("launchAct", true), FirstSettingsFragment.FRAGMENT_TAG);

        screen.findPreference("enable_tts_settings").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        // The second click turns the switch back on. The stored value is read with false as the
        // fallback, so a missing key would fail the check.
        screen.findPreference("enable_tts_settings").performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_tts_settings", false));
    }
}
