/*
 * Covers the smaller screens: share, about, more apps and the older language test screen. Each
 * test builds its activity with Robolectric, acts on its views, and checks the intents started,
 * the stored settings or the colours. Preferences are reset around every test. The language test
 * also registers engine languages and a fake installer activity, and calls
 * AnnouncerHost.answerEngine to complete the speech engine's init before using the screen.
 */
package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

@RunWith(RobolectricTestRunner.class)
public class ExtraScreensTest {

    private Application app;

    /**
     * Runs both before and after each test, so no test sees a preference singleton built for
     * another test's application.
     */
    @Before
    @After
    public void freshPreferences() {
        AnnouncerHost.resetPreferenceSingleton();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareSendsStoreLinkToTheTappedApp() throws Exception {
        // A single fake app that accepts ACTION_SEND of text, so the share grid is expected to
        // hold exactly one target.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        CallAnnouncerShareClass share = Robolectric.buildActivity(CallAnnouncerShareClass.class).setup().get();
        GridView grid = share.findViewById(R.id.share_popup);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping that target must send the share text followed by the store page for this app's
        // package, addressed to the chat package, and then finish the share screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        assertEquals(app.getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=mivovik.androidapps.smart.annoucer",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aboutShowsVersionOnThemeColour() {
        // selectTheme fills Utils.sActionBarColor first; the about header must use that colour as
        // its background.
        Utils.selectTheme(app);
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The version text is fixed in this assertion, so a version change needs this expected
        // string changed too.
        assertEquals("Ver 5.0.0", ((TextView) about.findViewById(R.id.versioninfo)).getText().toString());
        assertEquals(Utils.sActionBarColor,
                ((ColorDrawable) about.findViewById(R.id.lin_lay).getBackground()).getColor());
    }

    @Test
    public void moreAppsOpensAndRowsOpenStoreLinks() {
        AndroidTopApps topApps = Robolectric.buildActivity(AndroidTopApps.class).setup().get();
        // Idles so the fragment added under the tag "TopAppsFragment" is in place before it is
        // looked up.
        idle();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) topApps.getSupportFragmentManager()
                .findFragmentByTag("TopAppsFragment");
        // The first row must open a VIEW intent on the store page of another package.
        list.getListView().getChildAt(0).performClick();
        Intent store = shadowOf(topApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mivovik.androidapps.save.contacts.views",
                store.getDataString());
    }

    @Test
    public void oldLanguageTestScreenPlaysInstallsAndFinishes() {
        // Two languages are made available so the popup list has a French entry to pick.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // listItemsEntry is static and could keep entries from earlier tests, so it is cleared
        // before the screen fills it again.
        Utils.listItemsEntry.clear();
        // A resolvable installer for ACTION_INSTALL_TTS_DATA, so the install button has an
        // activity to start.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.example.tts";
        installer.activityInfo.name = "com.example.tts.Install";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
        ActivityController<TestLocaleLanguage> controller = Robolectric.buildActivity(TestLocaleLanguage.class).setup();
        TestLocaleLanguage screen = controller.get();
        AnnouncerHost.answerEngine();

        // The language popup lists the engine's languages; a tap picks one.
        screen.findViewById(R.id.default_msg).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView languages = popup.getContentView().findViewById(R.id.langlist);
        // The three static lists stay aligned: the entry index also indexes listItemsValue, whose
        // value is the key into listItemLocale. The locale found here is the one the engine must
        // use later.
        int french = Utils.listItemsEntry.indexOf("fran\u00e7ais (France)");
        Locale frenchLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(french));
        // The click picks the French row by position; the popup must close and the field must show
        // that entry.
        languages.performItemClick(null, french, french);
        assertFalse(popup.isShowing());
        assertEquals(Utils.listItemsEntry.get(french),
                ((TextView) screen.findViewById(R.id.default_msg)).getText().toString());

        // Play: the install panel slides in and the engine's data check decides the speech.
        screen.findViewById(R.id.testlocale).performClick();
        View panel = screen.findViewById(R.id.install_lay);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.getAnimation());
        // Play first starts ACTION_CHECK_TTS_DATA for a result. Answering with
        // CHECK_VOICE_DATA_PASS makes the screen speak with the chosen locale.
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(shadowOf(tts).getLastSpokenText());
        assertEquals(frenchLocale, shadowOf(tts).getCurrentLanguage());

        // Theme buttons mark their own choice and store it.
        screen.findViewById(R.id.theme_sel3).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_thm_3).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.view_thm_1).getVisibility());
        assertEquals("Green", SharedPreference.GetInstance(app).getSettingsString("theme_select"));

        // Install opens the engine's installer; back on the screen the dialog's Done moves on.
        screen.findViewById(R.id.install_tts).performClick();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                shadowOf(screen).getNextStartedActivity().getAction());
        // Pausing and resuming stands for coming back from the installer; the dialog shown then
        // has Done as its positive button.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Done must start PremissionReqActivity, record the language setup as done and finish the
        // screen.
        assertEquals(PremissionReqActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreference.GetInstance(app).getSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP));
        assertTrue(screen.isFinishing());
    }
}
