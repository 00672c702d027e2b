/*
 * Checks that starting PrecautionService clears the "annoucer_call" and "annoucer_sms" busy flags
 * and that the service then stops itself. The SharedPreference singleton is cleared before and
 * after each test, so it never keeps the preferences of another test's application.
 */
package mivovik.androidapps.calltalking.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class PrecautionServiceTest {

    @Before
    @After
    public void freshPreferences() {
        AnnouncerHost.resetPreferenceSingleton();
    }

    @Test
    public void startClearsBusyFlagsAndStops() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("annoucer_call", true).putBoolean("annoucer_sms", true).commit();
        ServiceController<PrecautionService> service = Robolectric.buildService(PrecautionService.class,
                new Intent(RuntimeEnvironment.getApplication(), PrecautionService.class));
        service.create().startCommand(0, 1);
        // Both flags are read with default true, so the assertions pass only when the service
        // actually wrote false.
        assertFalse(prefs.getBoolean("annoucer_call", true));
        assertFalse(prefs.getBoolean("annoucer_sms", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
