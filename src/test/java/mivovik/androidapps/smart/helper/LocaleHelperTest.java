/*
 * Robolectric tests for the two locale helpers. LocaleHelper stores an app language in the default
 * shared preferences and wraps a context in that language. LocaleStringHelper reads one string
 * resource in a locale given for each call. The second test also checks that such a lookup leaves
 * the application's own strings as they were.
 */
package mivovik.androidapps.smart.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import mivovik.androidapps.smart.annoucer.R;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    /** "en" until a language is persisted; then that one, under a key of its own (not the speech language's). */
    @Test
    public void persistedLanguageDefaultsToEnglishAndWrapsTheContext() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("en", LocaleHelper.getPersistedData(app, "en"));
        // A null default still yields "en" while nothing is stored.
        assertEquals("en", LocaleHelper.getPersistedData(app, null));
        LocaleHelper.persist(app, "ja");
        assertEquals("ja", LocaleHelper.getPersistedData(app, "en"));
        // The "en" passed here is only the default. The stored "ja" wins, so the returned
        // context's configuration and strings come out in Japanese.
        Context wrapped = LocaleHelper.onAttach(app, "en");
        assertEquals("ja", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("現在の時刻は", wrapped.getString(R.string.time_msg));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("select_locale"));
    }

    /** A string in the given locale, the default strings where none is shipped, null without a locale. */
    @Test
    public void stringByLocaleFollowsTheGivenLocaleNotTheAppOne() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Internet connecté", LocaleStringHelper.getStringByLocal(app, R.string.data_connected, Locale.FRANCE));
        // Read after the French lookup, the application context still gives the default English
        // text.
        assertEquals("Internet connected", app.getString(R.string.data_connected));
        assertEquals("Internet connected", LocaleStringHelper.getStringByLocal(app, R.string.data_connected, new Locale("pt", "BR")));
        assertNull(LocaleStringHelper.getStringByLocal(app, R.string.data_connected, null));
    }
}
