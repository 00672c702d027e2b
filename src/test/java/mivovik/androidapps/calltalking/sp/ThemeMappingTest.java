/*
 * Checks that Utils.selectTheme turns the stored "theme_select" name into five static results: the
 * main, fit-system and dialog styles, and the action-bar and status-bar colours. Each pass saves a
 * name through SharedPreference, calls selectTheme and reads back the Utils statics. A final step
 * shows that an unknown name leaves the previous values untouched.
 */
package mivovik.androidapps.calltalking.sp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.smart.annoucer.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeMappingTest {

    private Application app;

    /**
     * Runs both before and after each test, so every test starts and ends with the preference
     * singleton reset and app taken from the current Robolectric application.
     */
    @Before
    @After
    public void freshPreferences() {
        AnnouncerHost.resetPreferenceSingleton();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void selectThemeMapsEachStoredCodeToItsStylesAndColours() {
        // Rows follow the order of codes. The columns are the main style, fit-system style and
        // dialog style, then the action-bar and status-bar colour resources, which are resolved
        // through app.getColor before comparing.
        int[][] expected = {
                {R.style.AppTheme_Default, R.style.AppTheme_Default_FitSystem, R.style.AppTheme_Dialog_blue,
                        R.color.bluePrimaryColor, R.color.blueDarkPrimaryColor},
                {R.style.AppTheme_Red, R.style.AppTheme_Red_FitSystem, R.style.AppTheme_Dialog_red,
                        R.color.redPrimaryColor, R.color.redDarkPrimaryColor},
                {R.style.AppTheme_Green, R.style.AppTheme_Green_FitSystem, R.style.AppTheme_Dialog_green,
                        R.color.greenPrimaryColor, R.color.greenDarkPrimaryColor},
                {R.style.AppTheme_Pink, R.style.AppTheme_Pink_FitSystem, R.style.AppTheme_Dialog_pink,
                        R.color.pinkPrimaryColor, R.color.pinkDarkPrimaryColor},
                {R.style.AppTheme_Yellow, R.style.AppTheme_Yellow_FitSystem, R.style.AppTheme_Dialog_yellow,
                        R.color.yellowPrimaryColor, R.color.yellowDarkPrimaryColor}};
        String[] codes = {"Blue", "Red", "Green", "Pink", "Yellow"};
        for (int i = 0; i < codes.length; i++) {
            SharedPreference.GetInstance(app).saveSettingsString("theme_select", codes[i]);
            Utils.selectTheme(app);
            // The code is passed as the assertion message, so a failure names the theme that
            // broke.
            assertEquals(codes[i], expected[i][0], Utils.sThemeSelected);
            assertEquals(codes[i], expected[i][1], Utils.sThemeSelectedFits);
            assertEquals(codes[i], expected[i][2], Utils.sThemeSelectedDialog);
            assertEquals(codes[i], app.getColor(expected[i][3]), Utils.sActionBarColor);
            assertEquals(codes[i], app.getColor(expected[i][4]), Utils.sStatusBarColor);
        }

        // A name that is no theme leaves the last one in place.
        SharedPreference.GetInstance(app).saveSettingsString("theme_select", "Purple");
        // Yellow was stored last, so "Purple" must keep the Yellow style and colour: an unknown
        // name falls through with no default applied.
        Utils.selectTheme(app);
        assertEquals(R.style.AppTheme_Yellow, Utils.sThemeSelected);
        assertEquals(app.getColor(R.color.yellowPrimaryColor), Utils.sActionBarColor);
    }
}
