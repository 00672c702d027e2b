package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Reads a string resource in a given locale, whatever the app's current language is.
 */
public class LocaleStringHelper {

    /**
     * Returns null when the locale is null or the resource is missing; callers then fall back to
     * getString(resId).
     */
    public static String getStringByLocal(Context context, int resId, Locale locale) {
        if (context == null || locale == null)
            return null;
        try {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            return context.createConfigurationContext(config).getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
