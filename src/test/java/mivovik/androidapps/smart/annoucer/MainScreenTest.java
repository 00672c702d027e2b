/*
 * Tests the main screen with Robolectric. setUp resets preferences, calls
 * AnnouncerHost.stickyBattery(57), grants phone and contacts permissions and clears the first-run
 * flags so no prompts appear, then builds SmartAnnouncerMainScreen. One test checks tile labels
 * and status dots, the auto-advancing banner, and the global switch's effect on storage, the
 * widget broadcast and the tiles, ending with the engine's shutdown on destroy. The other maps
 * each tile and drawer row to the activity or dialog it opens. idle and text are shared helpers
 * from StartPathTest.
 */
package mivovik.androidapps.smart.annoucer;

import static mivovik.androidapps.smart.annoucer.StartPathTest.idle;
import static mivovik.androidapps.smart.annoucer.StartPathTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowTextToSpeech;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;

/**
 * The main screen's own rules: tiles with their on/off dots, the global switch, the status banner,
 * and the screens each tile and drawer row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SmartAnnouncerMainScreen> controller;
    private SmartAnnouncerMainScreen main;

    @Before
    public void startMainScreen() {
        AnnouncerHost.resetPreferenceSingleton();
        AnnouncerHost.stickyBattery(57);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Past the first-run prompts; battery and time announcers on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_lang", false)
                .putBoolean("change_lang_1st", false).putBoolean("enable_bat_tts", true)
                .putBoolean("enable_time_tts", true).commit();
        // Built only after the preferences are committed, so the screen finds them when it starts.
        controller = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup();
        main = controller.get();
        idle(1);
    }

    @Test
    public void tilesGlobalSwitchAndBanner() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        RecyclerView grid = main.findViewById(R.id.settings_recy);
        // There are eleven tiles, but only the first six dots are checked. mResourceStrings gives
        // each tile's label in adapter order.
        assertEquals(11, grid.getAdapter().getItemCount());
        // Battery, time and call (permissions granted) are on; apps and SMS need notification
        // access; data is off from Android N on.
        int[] dots = {Color.GREEN, Color.GREEN, Color.LTGRAY, Color.LTGRAY, Color.GREEN, Color.LTGRAY};
        for (int i = 0; i < dots.length; i++) {
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(app.getString(SmartAnnouncerMainScreen.mResourceStrings[i]),
                    ((TextView) tile.findViewById(R.id.op_name)).getText().toString());
            assertEquals("dot " + i, dots[i], dotColor(tile));
        }
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());

        // Three banner pages with their dots, moving every 4 s while the screen is shown.
        ViewPager banner = main.findViewById(R.id.pager_introduction);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.viewPagerCountDots)).getChildCount());
        // From page 0, each 4 s step moves one page and turns back at either end, giving 1, 2,
        // then 1, 0, 1.
        int[] pages = {1, 2, 1, 0, 1};
        for (int page : pages) {
            idle(4);
            assertEquals(page, banner.getCurrentItem());
        }

        SwitchCompat globalSwitch = main.findViewById(R.id.enable_switch_opt);
        assertEquals(app.getString(R.string.call_annoucer_enabled), globalSwitch.getText().toString());
        // Switching off must store global_enable as false, relabel the switch, make a widget
        // update the latest broadcast, and grey the battery tile's dot and label.
        globalSwitch.performClick();
        idle(1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("global_enable", true));
        assertEquals(app.getString(R.string.call_annoucer_disabled), globalSwitch.getText().toString());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        View battery = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Color.LTGRAY, dotColor(battery));
        assertEquals(Color.LTGRAY, ((TextView) battery.findViewById(R.id.op_name)).getCurrentTextColor());
        // A greyed tile opens nothing while the switch is off.
        battery.performClick();
        idle(1);
        assertNull("greyed tiles do not open", shadowOf(main).getNextStartedActivity());
        globalSwitch.performClick();
        idle(1);
        assertTrue(prefs.getBoolean("global_enable", false));
        // Once the switch is back on, the call tile at index 4 is green again.
        assertEquals(Color.GREEN, dotColor(grid.findViewHolderForAdapterPosition(4).itemView));

        int shown = banner.getCurrentItem();
        // While paused, the banner must stay on its page through 8 s, which is two steps' worth.
        controller.pause();
        idle(8);
        assertEquals(shown, banner.getCurrentItem());

        // Destroying the screen must shut down the engine captured at the start of the test.
        controller.stop().destroy();
        assertTrue("engine released", shadowOf(engine).isShutdown());
    }

    @Test
    public void tilesAndDrawerRowsOpenTheirScreens() {
        // Indexes match onItemClicked positions. null marks tiles 5 and 7, which open dialogs
        // rather than activities and are checked below, together with tile 10.
        Class<?>[] tiles = {CallAnnouncerBatSettings.class, CallAnnouncerTimeSettings.class,
                AppAnnouncerSettings.class, CallAnnouncerSmsSettings.class, CallAnnouncerCallSettings.class, null,
                CallAnnoucerTtsSettings.class, null, CallAnnoucerProfilePreference.class, SelectThemeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                main.onItemClicked(i);
                assertEquals("tile " + i, tiles[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        main.onItemClicked(5);
        assertTrue(dialogText().contains(app.getString(R.string.feature_not_supported)));
        main.onItemClicked(7);
        assertTrue(dialogText().contains(app.getString(R.string.app_locale)));
        main.onItemClicked(10);
        assertTrue(dialogText().contains(app.getString(R.string.rate_apps)));

        // The rows are the second child of the drawer fragment's root view, and there are six of
        // them.
        ListView rows = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_drawer).getView()).getChildAt(1);
        assertEquals(6, rows.getCount());
        Class<?>[] screens = {StartApplicationSettings.class, AnnouncerAppIntro.class, CallAnnouncerShareClass.class,
                null, null, AboutUs.class};
        for (int i = 0; i < screens.length; i++) {
            // The latest dialog is kept before each click, so a new dialog can be told apart from
            // one already shown.
            Dialog before = ShadowDialog.getLatestDialog();
            rows.performItemClick(null, i, i);
            idle(1);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (screens[i] != null) {
                assertEquals("row " + i, screens[i].getName(), started.getComponent().getClassName());
            } else {
                // Rate and privacy policy open a dialog on the main screen.
                assertNull(started);
                assertTrue("row " + i, ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    /** The colour the adapter last gave this tile's own dot. */
    private static int dotColor(View tile) {
        // The tile's op_sel background is a GradientDrawable whose shadow records the last colour
        // set on it, which is the one the adapter chose.
        GradientDrawable dot = (GradientDrawable) tile.findViewById(R.id.op_sel).getBackground();
        return ((ShadowGradientDrawable) Shadow.extract(dot)).getLastSetColor();
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
