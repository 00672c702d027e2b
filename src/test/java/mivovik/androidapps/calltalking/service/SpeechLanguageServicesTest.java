/*
 * Checks LocaleChangeService, which writes into "select_locale" the device language when the
 * engine offers it and US English otherwise. It also checks the notification a call announcer
 * posts when the chosen speech language is missing from the engine. fresh() makes only US English
 * available at first, and the tests add more languages through ShadowTextToSpeech. Each service
 * waits for its engine's init, which answerEngine plays.
 */
package mivovik.androidapps.calltalking.service;

import static android.os.Looper.getMainLooper;
import static mivovik.androidapps.calltalking.service.AnnouncerHost.answerEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import mivovik.androidapps.calltalking.sp.Utils;

/** LocaleChangeService, and the language notification the announcers post after their engine's init. */
@RunWith(RobolectricTestRunner.class)
public class SpeechLanguageServicesTest {

    private Context app;

    @Before
    public void engineOffersUsEnglish() {
        AnnouncerHost.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the service, answers its engine's init, requires a self-stop, and returns the stored
     * locale, or null if none was written.
     */
    private String runLocaleChange() {
        ServiceController<LocaleChangeService> controller = Robolectric.buildService(LocaleChangeService.class).create().startCommand(0, 1);
        answerEngine();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        return PreferenceManager.getDefaultSharedPreferences(app).getString("select_locale", null);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeChangeStoresTheDeviceLanguageWhenTheEngineHasItElseUsEnglish() {
        // With the device in fr-FR and French not offered, en_US is stored; once FRANCE is
        // offered, a second run stores fr_FR.
        assertEquals("en_US", runLocaleChange());
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        assertEquals("fr_FR", runLocaleChange());
    }

    @Test
    public void aMissingSpeechLanguageIsNotifiedWhenSwitchedOnAndOutlivesTheCall() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before "lang_notioff" is switched on, no notification is posted.
        Utils.createNotification(app, "x", true);
        assertEquals(0, shadowOf(manager).size());

        // fr_FR is chosen but only US English is offered, and the language notification is
        // switched on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("select_locale", "fr_FR").putBoolean("lang_notioff", true).commit();
        Intent ring = new Intent().putExtra("android.mivovik.shut", "ring").putExtra("phoneNumberRING", "5550100");
        ServiceController<CallAnnoucerIncomingSer> call = Robolectric.buildService(CallAnnoucerIncomingSer.class, ring).create().startCommand(0, 1);
        answerEngine();
        // Three seconds of looper time, then a shut start and destroy; the notification must still
        // be there after the service ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        call.withIntent(new Intent().putExtra("android.mivovik.shut", "shut")).startCommand(0, 2).destroy();

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The text names the missing language in its own display form, and the notification's
        // channel must be registered.
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("français (France)"));
        assertNotNull(manager.getNotificationChannel(shown.get(0).getChannelId()));
    }
}
