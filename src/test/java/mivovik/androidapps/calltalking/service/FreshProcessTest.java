package mivovik.androidapps.calltalking.service;

import static java.util.Arrays.asList;
import static mivovik.androidapps.calltalking.service.SmsAnnouncerTest.spoken;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A process the system starts for the notification listener, before any screen has built the speech
 * language list, with no speech language picked. The graphics mode gives this class a Robolectric
 * sandbox of its own, so the app's classes load anew, as in a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreshProcessTest {

    @Test
    public void smsAndAppAnnouncementsKeepTheirWordOrder() {
        NotificationAnnouncerTest apps = new NotificationAnnouncerTest();
        apps.setUp();
        apps.prefs.edit().remove("select_locale").commit();
        assertEquals(asList("Message from tom baker"), new SmsAnnouncerTest().announce("Tom Baker"));
        apps.stopped("Lunch?");
        assertEquals(asList("Chat says Bob", "Message is Lunch?"), spoken());
    }
}
