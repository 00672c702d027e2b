/*
 * Walks a fresh install end to end: launcher, SplashScreen, AnnouncerAppIntro,
 * PremissionReqActivity and the main screen. Each activity is built from the intent captured from
 * the one before it, so extras pass along as they would on a device. The test then starts the
 * launcher again to show that the stored preferences send a second start straight to the main
 * screen. The static helpers advance the paused main looper and search view trees by visible text;
 * other tests in the package can reach them.
 */
package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;

/**
 * First run as a user goes through it, from the launcher activity: terms, intro, permissions, the
 * main screen; then a second start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void freshInstall() {
        // The preference singleton outlives the test's application; a fresh install starts without it.
        AnnouncerHost.fresh();
        // Called before any activity is built, because the launcher and main screen both start
        // during the test.
        AnnouncerHost.stickyBattery(57);
    }

    @Test
    public void launcherThroughTermsIntroAndPermissionsToMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(SmartInfoLauncher.class).setup().get();
        // After one second of looper time, the launcher has written its defaults, such as
        // "volume_settings", into the default preferences.
        idle(1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("volume_settings"));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreen.class, next).setup().get();
        answerEngine();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.accept_privacy_layout).getVisibility());
        // Five seconds pass with nothing started, which shows that no timer moves past the splash
        // before the user accepts.
        idle(5);
        assertEquals("nothing starts before acceptance", null, shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.letsbeginsplash).performClick();
        idle(2);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AnnouncerAppIntro.class.getName(), next.getComponent().getClassName());
        // The splash marks the intro start with a true "launch" extra.
        assertTrue(next.getBooleanExtra("launch", false));

        Activity intro = Robolectric.buildActivity(AnnouncerAppIntro.class, next).setup().get();
        // Three Next taps then Done; the buttons are found by their localized labels, so renaming
        // a string resource changes which button is found, and a null result fails the test with
        // an exception.
        for (int page = 0; page < 3; page++) {
            button(intro.getWindow().getDecorView(), app.getString(R.string.intro_next)).performClick();
            idle(1);
        }
        button(intro.getWindow().getDecorView(), app.getString(R.string.intro_done)).performClick();
        next = shadowOf(intro).getNextStartedActivity();
        assertEquals(PremissionReqActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        Activity perm = Robolectric.buildActivity(PremissionReqActivity.class, next).setup().get();
        perm.findViewById(R.id.allow_permissions).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(perm).getLastRequestedPermission();
        // Checks the exact order of the request as well as its contents.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS),
                Arrays.asList(request.requestedPermissions));
        // The system's permission dialog: the user grants both.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Answers with the request's own code and permission array, so the test does not depend on
        // the constant the activity uses.
        perm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        next = shadowOf(perm).getNextStartedActivity();
        assertEquals(SmartAnnouncerMainScreen.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class, next).setup().get();
        answerEngine();
        // First-run prompt: the app-language picker; firstTimeSetUp seeded the announcement texts.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.app_locale)));
        assertEquals(app.getString(R.string.data_connected),
                PreferenceManager.getDefaultSharedPreferences(app).getString("data_on", null));
        // Backing out of it keeps the language and brings the speech-language prompt.
        ShadowDialog.getLatestDialog().cancel();
        idle(1);
        AlertDialog speech = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(speech.getWindow().getDecorView()).contains(app.getString(R.string.tts_languages)));
        // The positive button of the speech-language prompt leads to LanguageSetUpActivity.
        speech.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(LanguageSetUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second start goes straight to the main screen.
        launcher = Robolectric.buildActivity(SmartInfoLauncher.class).setup().get();
        idle(1);
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SmartAnnouncerMainScreen.class.getName(), next.getComponent().getClassName());
    }

    /** The speech engine (another program) reports its init. */
    static void answerEngine() {
        // Idles for one second on each side of the engine answer, so work posted before the answer
        // and work posted by it both run.
        idle(1);
        AnnouncerHost.answerEngine();
        idle(1);
    }

    static void idle(int seconds) {
        // Moves the paused main looper's clock forward and runs every task that falls due in that
        // span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first, parent before children; returns the first Button whose text equals label
     * exactly, or null if the tree has none.
     */
    static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View view) {
        // Joins every TextView's text, Buttons included, in tree order with a newline after each;
        // a title "A" above a message "B" gives "A\nB\n".
        String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += text(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
