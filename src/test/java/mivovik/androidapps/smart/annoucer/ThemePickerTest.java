/*
 * Tests SelectThemeActivity, a grid of five themes. Tapping a theme previews its colour on the
 * theme_tool toolbar. The apply menu item followed by a positive answer stores the theme name
 * under "theme_select" and sets Utils.sThemeSelected. Pressing back with a pending change asks
 * whether to apply it. The main screen and settings screens are then checked to show the stored
 * theme's colours. Preferences are reset around every test through the shared annotated method.
 */
package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

@RunWith(RobolectricTestRunner.class)
public class ThemePickerTest {

    private Application app;

    /**
     * Runs both before and after each test, so a theme stored here does not carry into later
     * tests.
     */
    @Before
    @After
    public void freshPreferences() {
        AnnouncerHost.resetPreferenceSingleton();
        app = RuntimeEnvironment.getApplication();
    }

    private static int colour(View view) {
        // Assumes a plain ColorDrawable background; any other drawable makes this cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void tapTheme(SelectThemeActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.theme_recy);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles after the click so the click's posted work, such as recolouring the preview, has
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliedThemeIsStoredAndSettingsScreensOpenInIt() {
        AnnouncerHost.stickyBattery(50);
        // Kept as a controller so the main screen can be paused and resumed after the theme
        // changes.
        ActivityController<SmartAnnouncerMainScreen> main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup();
        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.theme_recy);
        // With fresh preferences, position 0 is the one marked as selected.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.selected_theme).getVisibility());

        // Position 1 is the red theme; the preview toolbar turns red before anything is stored.
        tapTheme(picker, 1);
        assertEquals(app.getColor(R.color.redPrimaryColor), colour(picker.findViewById(R.id.theme_tool)));

        shadowOf(picker).clickMenuItem(R.id.apply_theme_menu);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Red", SharedPreference.GetInstance(app).getSettingsString("theme_select"));
        assertEquals(R.style.AppTheme_Red, Utils.sThemeSelected);
        assertTrue(picker.isFinishing());
        // The header shows red only after a pause and resume, so the main screen picks up the
        // stored theme on resume.
        main.pause().resume();
        assertEquals(app.getColor(R.color.redPrimaryColor), colour(main.get().findViewById(R.id.drawer_header)));

        // A settings screen built after the change uses red for its toolbar and dark red for its
        // status bar.
        StartApplicationSettings settings = Robolectric.buildActivity(StartApplicationSettings.class).setup().get();
        Toolbar toolbar = settings.findViewById(R.id.toolbar_view);
        assertEquals(app.getColor(R.color.redPrimaryColor), colour(toolbar));
        assertEquals(app.getColor(R.color.redDarkPrimaryColor), settings.getWindow().getStatusBarColor());
    }

    @Test
    public void backWithPendingChangeAsksAndCancelKeepsSavedTheme() {
        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        // Without a pending change, back finishes at once without a dialog.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());

        picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        tapTheme(picker, 4);
        picker.onBackPressed();
        // A pending tap makes back show a dialog instead of finishing.
        assertFalse(picker.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getColor(R.color.bluePrimaryColor), colour(picker.findViewById(R.id.theme_tool)));
        // The "Blue" default makes this pass whether nothing was stored or "Blue" was; either way
        // the tapped theme was not saved.
        assertEquals("Blue", SharedPreference.GetInstance(app).getSettingsStringDefault("theme_select", "Blue"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void themeTappedTwiceStaysPendingAndCancelledApplyDropsIt() {
        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        tapTheme(picker, 1);
        shadowOf(picker).clickMenuItem(R.id.apply_theme_menu);
        // Cancelling the apply dialog drops the pending change, which the following back press
        // proves by finishing at once.
        answer(DialogInterface.BUTTON_NEGATIVE);
        picker.onBackPressed();
        assertTrue("nothing pending after Cancel", picker.isFinishing());

        picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        tapTheme(picker, 4);
        // A second tap on the same theme does not cancel the selection: it stays pending, and
        // applying it from the back dialog stores "Yellow".
        tapTheme(picker, 4);
        picker.onBackPressed();
        assertFalse("Back asks to apply", picker.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yellow", SharedPreference.GetInstance(app).getSettingsString("theme_select"));
    }
}
