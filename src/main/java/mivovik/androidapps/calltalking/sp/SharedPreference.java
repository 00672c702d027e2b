/*
 * Wraps the app's default SharedPreferences in one lazily created instance and collects the string
 * keys that the rest of the app uses to store settings. Each writer opens a fresh editor, applies
 * one change and commits it synchronously. Each reader falls back to a fixed default when the key
 * is absent. Nested classes group further keys by feature, and callers reach the store only
 * through GetInstance.
 */
package mivovik.androidapps.calltalking.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {
    public static String IS_TERMS_ACCEPTED = "privacy_Accepted_new";
    public static String PREF_KEY_APP_IST_LAUNCH = "ist_time_sixteen1";
    public static String PREF_KEY_APP_IST_MAIN = "ist_time_main";
    public static String PREF_KEY_LANG_SETUP = "lang_setup1";

    /**
     * The single shared instance, built on the first GetInstance call and held in a static field
     * from then on.
     */
    private static SharedPreference mSelf;
    /**
     * Replaced on every write, so it only ever holds the editor from the most recent save or
     * removal.
     */
    private SharedPreferences.Editor mConfigSettingsEditor;
    private SharedPreferences mConfigSettings;

    public static final String ENABLE_TIME_TALKER = "enable_time_tts";
    public static final String ENABLE_APP_TALKER = "enable_app_tts";
    public static final String ENABLE_SMS_TALKER = "enable_tts_sms_settings";
    public static final String ENABLE_DATA_TALKER = "enable_data_tts";
    public static final String ENABLE_BAT_TALKER = "enable_bat_tts";
    public static final String ENABLE_CALL_TALKER = "enable_tts_settings";

    public static final String PLAY_IN_NORMAL = "play_Normal";
    public static final String PLAY_IN_VIBRATE = "play_vibrate";
    public static final String PLAY_IN_SILENT = "play_silent";
    public static final String PLAY_IN_HEADPHONES = "only_on_headphones";

    public static final String CHANGE_VOLUME_DATA = "volume_settings";
    public static final String GLOBAL_ENABLE = "global_enable";
    public static final String INSTALL_OFF_LANGUAGE = "offline_lang";
    public static final String SELECT_LANGUAGE = "select_locale";
    public static final String SELECT_THEME = "theme_select";

    public static final String CALLER_SPEAKING = "annoucer_call";
    public static final String SMS_SPEAKING = "annoucer_sms";
    /**
     * Holds the same string as ENABLE_TIME_TALKER, so both constants read and write one stored
     * entry.
     */
    public static final String TIME_SPEAKING = "enable_time_tts";

    public static final String ALL_SILENT_HRS = "silent_hrs_audioa";
    public static final String ALL_START_HRS = "start_hrs_ad";
    public static final String ALL_END_HRS = "end_hrs_ad";

    public static final String PREF_KEY_CALL_ANALYZIER = "call_analyze";

    /**
     * Only the first call uses its context to build the instance; later calls ignore their
     * argument and return the same object.
     */
    public static SharedPreference GetInstance(Context context) {
        if (mSelf == null)
            mSelf = new SharedPreference(context);

        return mSelf;
    }

    private SharedPreference(Context context) {
        // Every read and write goes to the default preferences file for the context's package.
        mConfigSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveSettingsString(String key, String value) {
        // commit writes to storage synchronously before returning, so a get right after this call
        // sees the new value.
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.putString(key, value);
        mConfigSettingsEditor.commit();
    }

    public void saveBoolean(String key, boolean value) {
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.putBoolean(key, value);
        mConfigSettingsEditor.commit();
    }

    /**
     * value must not be null, because unboxing it for putBoolean throws a NullPointerException.
     */
    public void saveSettingsBoolean(String key, Boolean value) {
        // Unboxing value for putBoolean happens here, before anything is committed.
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.putBoolean(key, value);
        mConfigSettingsEditor.commit();
    }

    public Boolean getSettingsBoolean(String key) {
        Boolean value = false;
        if (mConfigSettings != null) {
            // An absent key yields false; a key stored with a non-boolean value makes getBoolean
            // throw ClassCastException.
            value = mConfigSettings.getBoolean(key, false);
        }
        return value;
    }

    public Boolean getSettingsBooleanDefault(String key, boolean defaultValue) {
        Boolean value = defaultValue;
        if (mConfigSettings != null) {
            // The caller's default is used both when the key is absent and when there is no
            // preferences object.
            value = mConfigSettings.getBoolean(key, defaultValue);
        }
        return value;
    }

    public String getSettingsString(String key) {
        // An absent key yields the literal "ICS", not null; null comes back only when
        // mConfigSettings is null.
        return mConfigSettings != null ? mConfigSettings.getString(key, "ICS") : null;
    }

    public String getSettingsStringDefault(String key, String defaultVal) {
        return mConfigSettings != null ? mConfigSettings.getString(key, defaultVal) : defaultVal;
    }

    public String getSettingsPosString(String key) {
        // Same pattern as getSettingsString, but an absent key yields "Center".
        return mConfigSettings != null ? mConfigSettings.getString(key, "Center") : null;
    }

    public String getFontString(String key) {
        // "10" survives only when mConfigSettings is null; with preferences present, an absent key
        // yields "12". A stored "14" returns "14".
        String value = "10";
        if (mConfigSettings != null) {
            value = mConfigSettings.getString(key, "12");
        }
        return value;
    }

    public boolean getCallLogValue(String key) {
        boolean value = false;
        if (mConfigSettings != null) {
            // Unlike getSettingsBoolean, an absent key yields true here, so before anything is
            // saved this returns true, and it returns false only once false is stored.
            value = mConfigSettings.getBoolean(key, true);
        }
        return value;
    }

    public boolean getistLaunch(String key) {
        boolean value = false;
        if (mConfigSettings != null) {
            // Same rule as getCallLogValue: true until the key is explicitly saved as false.
            value = mConfigSettings.getBoolean(key, true);
        }
        return value;
    }

    public void removeEntry(String key) {
        // After removal, every getter falls back to its default again; for example, getistLaunch
        // on the removed key returns true.
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.remove(key);
        mConfigSettingsEditor.commit();
    }

    /**
     * Keys for timed announcements. The values differ from the top-level ALL_SILENT_HRS,
     * ALL_START_HRS and ALL_END_HRS strings, so these name separate entries.
     */
    public static class TimePref {

        public static final String WHEN_ANNOUNCE = "when_annouce";
        public static final String START_TIME_TEXT = "start_time_msg";
        public static final String RESET_PREF = "time_default_settings";
        public static final String SILENT_HRS = "silent_hrs";
        public static final String START_HRS = "start_hrs";
        public static final String END_HRS = "end_hrs";
        public static final String SPEAK_CALL = "speak_in_call";
        public static final String PHONE_PROFILES = "use_profile_modes";
        public static final String INTERVAL_DELAY = "middle_interval_time";
        public static final String REPEAT_NUM = "repeat_time";
    }

    /**
     * Keys for app announcements, kept apart from the time keys by distinct strings such as
     * "middle_app_interval".
     */
    public static class AppPref {

        public static final String SPEAK_CONTENT = "speak_app_content";
        public static final String RESET_PREFS = "app_default_settings";
        public static final String INTERVAL_DELAY = "middle_app_interval";
        public static final String REPEAT_NUM = "repeat_app_num";
    }

    public static class SmsPref {

        /**
         * Holds the same string as ENABLE_SMS_TALKER, so both name one stored entry.
         */
        public static final String SMS_ANNOUNCE = "enable_tts_sms_settings";
        public static final String START_TEXTMSG = "start_text_sms";
        public static final String RESET_PREFS = "sms_default_settings";
        public static final String START_INTERVAL = "start_interval_sms";
        public static final String SPEAK_CONTENT = "speak_sms_content";
        /**
         * This key differs from CallPref.UNKNOWN_NUMBERS only by its suffix, so the SMS and call
         * settings are stored separately.
         */
        public static final String CONTACTS_ONLY = "alert_contacts_numbers_sum";
    }

    /**
     * Keys for data-connection announcements, each given a "_data" or "data_" variant so they
     * never share an entry with the time or battery keys.
     */
    public static class DataPref {

        public static final String RESET_PREF = "data_default_settings";
        public static final String SPEAK_CALL = "speak_in_call_data";
        public static final String PHONE_PROFILES = "use_profile_modes_data";
        public static final String ANNOUNCE_DATA_OFF = "data_off";
        public static final String ANNOUNCE_DATA_ON = "data_on";
        public static final String REPEAT_NUM = "repeat_data";
    }

    /**
     * Keys for battery and charger announcements. The "_bat" suffixes keep SPEAK_CALL,
     * PHONE_PROFILES and REPEAT_NUM from sharing an entry with the same-named constants in other
     * groups.
     */
    public static class BatPref {

        public static final String WHEN_ANNOUNCE = "when_annouce_bat";
        public static final String ENABLE_BATSTEP = "enable_batstep_tts";
        public static final String RESET_PREF = "bat_default_settings";
        public static final String SPEAK_CALL = "speak_in_call_bat";
        public static final String PHONE_PROFILES = "use_profile_modes_bat";
        public static final String ANNOUNCE_CHARGE_CON_AC = "chg_con_ac";
        public static final String ANNOUNCE_CHARGE_CON_USB = "chg_con_usb";
        public static final String ANNOUNCE_CHARGE_CON_CHRG = "chg_con_chrg";
        public static final String ANNOUNCE_CHARGE_CON_WR = "chg_con_wr";
        public static final String ANNOUNCE_CHARGE_DIS = "chg_dis";
        public static final String REPEAT_NUM = "repeat_bat";
        public static final String ANNOUNCE_BAT_LOW = "bat_low";
        public static final String ANNOUNCE_BAT_STEP = "bat_step";
        public static final String LEVEL_ANNOUNCE = "per_bat";
    }

    /**
     * Keys for call announcements. REPEAT_NUM here is "repeat_num", distinct from "repeat_time",
     * "repeat_app_num", "repeat_data" and "repeat_bat".
     */
    public static class CallPref {
        public static final String UNKNOWN_NUMBERS = "alert_contacts_numbers";
        public static final String CHANGE_RING_VOL = "low_tts_volume";

        public static final String RESET_PREF = "call_default_settings";
        public static final String START_TEXT = "start_text";
        public static final String INITIAL_DELAY = "start_interval";
        public static final String INTERVAL_DELAY = "middle_interval";
        public static final String REPEAT_NUM = "repeat_num";

    }
}
