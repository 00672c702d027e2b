package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the app's UI language, a code from R.array.localeLangValues such as "en". This is not the
 * TTS locale, which lives under "select_locale".
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "app_ui_language";

    /**
     * Returns base wrapped in a configuration that carries the persisted language, or
     * defaultLanguage when none was chosen yet.
     */
    public static Context onAttach(Context base, String defaultLanguage) {
        String language = getPersistedData(base, defaultLanguage);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(toLocale(language));
        return base.createConfigurationContext(config);
    }

    /**
     * Never null: falls back to defaultLanguage, then to "en".
     */
    public static String getPersistedData(Context context, String defaultLanguage) {
        if (defaultLanguage == null)
            defaultLanguage = "en";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
        return language != null ? language : defaultLanguage;
    }

    /**
     * Written with commit, because the caller ends the process right after to apply it.
     */
    public static void persist(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.commit();
    }

    /**
     * "en" gives the language alone, "pt_BR" or "pt-BR" language and country.
     */
    private static Locale toLocale(String language) {
        String[] parts = language.split("[_-]");
        if (parts.length > 1)
            return new Locale(parts[0], parts[1]);
        return new Locale(parts[0]);
    }
}
