/*
 * Maps a language code to an Android string resource id for each phrase the app shows or speaks:
 * call and SMS announcements, notification text, subject lines, a test line, and the hour, minute,
 * AM and PM words. Each phrase has its own ValueStore table. The tables sit in static fields but
 * are built only by the private constructor, so getInstance must run once before the static
 * getters can return anything but their defaults. Every getter trims its filter and looks it up.
 * It falls back to a fixed resource when the code is missing, the filter is null or the table is
 * not yet built.
 */
package mivovik.androidapps.calltalking.sp;

import android.os.Build;

import mivovik.androidapps.smart.annoucer.R;

import java.util.HashMap;
import java.util.Map;

public class Helper
{
    /**
     * Per-phrase lookup tables keyed by two-letter language code; they stay null until the first
     * getInstance call.
     */
    private static ValueStore mCallMessage, mCallMessagePie, mNotiMid, mAMTime, mPMTime;

    /**
     * Singular and plural forms live in separate tables, so choosing between them is left to
     * whoever calls getHour/getHours or getMin/getMins.
     */
    private static ValueStore mHour, mHours, mMinute, mMinutes;

    private static ValueStore mTestMessage;

    private static ValueStore mSmsContent, mSmsMessage, mSubjectMsg;

    /**
     * The single instance; its only job is to trigger the constructor, since every table and
     * getter is static.
     */
    private static Helper mSelf;

    /**
     * Each table is created before its fill method runs because the fill methods write through the
     * static field and would throw on null. ValueStore is a non-static inner class, so it needs
     * this Helper instance, which is why construction happens here rather than in a static
     * initializer.
     */
    private Helper() {
        mCallMessage = new ValueStore();
        fillCallMessage();

        mCallMessagePie = new ValueStore();
        fillCallMessage_pie();

        mSmsMessage = new ValueStore();
        fillSmsMessage();

        mTestMessage = new ValueStore();
        fillTestMessage();

        mSmsContent = new ValueStore();
        fillSmsContent();

        mSubjectMsg = new ValueStore();
        fillSubject();

        mNotiMid = new ValueStore();
        fillNotiMid();

        mAMTime = new ValueStore();
        fillAM();

        mPMTime = new ValueStore();
        fillPM();

        mHours = new ValueStore();
        fillHours();

        mMinutes = new ValueStore();
        fillMinutes();

        mHour = new ValueStore();
        fillHour();

        mMinute = new ValueStore();
        fillMinute();

    }

    /**
     * Lazily creates the instance on the first call and returns the same one afterwards; later
     * calls do not refill the tables.
     */
    public static Helper getInstance() {
        if (mSelf == null) {
            mSelf = new Helper();
        }
        return mSelf;
    }

    /*    hour    */
    private void fillAM() {
        // Only the codes en, ja, ko and zh have entries; any other code, for example "de", yields
        // -1 and getAM falls back to am_hrs.
        mAMTime.putAsInt("en", R.string.am_hrs);

        mAMTime.putAsInt("ja", R.string.am_hrs_jaJP);
        mAMTime.putAsInt("ko", R.string.am_hrs_koKR);
        mAMTime.putAsInt("zh", R.string.am_hrs_zhZH);

    }

    private void fillPM() {
        // Same four codes as fillAM; every other code resolves to pm_hrs in getPM.
        mPMTime.putAsInt("en", R.string.pm_hrs);

        mPMTime.putAsInt("ja", R.string.pm_hrs_jaJP);
        mPMTime.putAsInt("ko", R.string.pm_hrs_koKR);
        mPMTime.putAsInt("zh", R.string.pm_hrs_zhZH);

    }

    /**
     * Thirteen codes; a repeated key would replace the earlier id because ValueStore is backed by
     * a HashMap.
     */
    private void fillHour() {
        mHour.putAsInt("en", R.string.m_hour);
        mHour.putAsInt("hi", R.string.m_hour_hiIN);
        mHour.putAsInt("de", R.string.m_hour_deGM);
        mHour.putAsInt("es", R.string.m_hour_esSP);
        mHour.putAsInt("fr", R.string.m_hour_frFR);
        mHour.putAsInt("it", R.string.m_hour_itIT);
        mHour.putAsInt("ja", R.string.m_hour_jaJP);
        mHour.putAsInt("ko", R.string.m_hour_koKR);
        mHour.putAsInt("ru", R.string.m_hour_ruRU);
        mHour.putAsInt("vi", R.string.m_hour_viVI);
        mHour.putAsInt("zh", R.string.m_hour_zhZH);
        mHour.putAsInt("ro", R.string.m_hour_roRO);
        mHour.putAsInt("hu", R.string.m_hour_huHU);
    }

    /**
     * Twelve codes with no "ro" entry, so getMin("ro") returns the fallback m_min while
     * getHour("ro") finds its own "ro" id.
     */
    private void fillMinute() {
        mMinute.putAsInt("en", R.string.m_min);
        mMinute.putAsInt("hi", R.string.m_min_hiIN);
        mMinute.putAsInt("de", R.string.m_min_deGM);
        mMinute.putAsInt("es", R.string.m_min_esSP);
        mMinute.putAsInt("fr", R.string.m_min_frFR);
        mMinute.putAsInt("it", R.string.m_min_itIT);
        mMinute.putAsInt("ja", R.string.m_min_jaJP);
        mMinute.putAsInt("ko", R.string.m_min_koKR);
        mMinute.putAsInt("ru", R.string.m_min_ruRU);
        mMinute.putAsInt("vi", R.string.m_min_viVI);
        mMinute.putAsInt("zh", R.string.m_min_zhZH);
        mMinute.putAsInt("hu", R.string.m_min_huHU);
    }

    /**
     * Also twelve codes without "ro"; getMins("ro") returns m_mins.
     */
    private void fillMinutes() {
        mMinutes.putAsInt("en", R.string.m_mins);
        mMinutes.putAsInt("hi", R.string.m_mins_hiIN);
        mMinutes.putAsInt("de", R.string.m_mins_deGM);
        mMinutes.putAsInt("es", R.string.m_mins_esSP);
        mMinutes.putAsInt("fr", R.string.m_mins_frFR);
        mMinutes.putAsInt("it", R.string.m_mins_itIT);
        mMinutes.putAsInt("ja", R.string.m_mins_jaJP);
        mMinutes.putAsInt("ko", R.string.m_mins_koKR);
        mMinutes.putAsInt("ru", R.string.m_mins_ruRU);
        mMinutes.putAsInt("vi", R.string.m_mins_viVI);
        mMinutes.putAsInt("zh", R.string.m_mins_zhZH);
        mMinutes.putAsInt("hu", R.string.m_mins_huHU);
    }

    /**
     * Same thirteen codes as fillHour, including "ro".
     */
    private void fillHours() {
        mHours.putAsInt("en", R.string.m_hours);
        mHours.putAsInt("hi", R.string.m_hours_hiIN);
        mHours.putAsInt("de", R.string.m_hours_deGM);
        mHours.putAsInt("es", R.string.m_hours_esSP);
        mHours.putAsInt("fr", R.string.m_hours_frFR);
        mHours.putAsInt("it", R.string.m_hours_itIT);
        mHours.putAsInt("ja", R.string.m_hours_jaJP);
        mHours.putAsInt("ko", R.string.m_hours_koKR);
        mHours.putAsInt("ru", R.string.m_hours_ruRU);
        mHours.putAsInt("vi", R.string.m_hours_viVI);
        mHours.putAsInt("zh", R.string.m_hours_zhZH);
        mHours.putAsInt("ro", R.string.m_hours_roRO);
        mHours.putAsInt("hu", R.string.m_hours_huHU);
    }

    /**
     * Read by getMidMsg; unmatched codes fall back to app_middle_msg_en, which is also the "en"
     * entry, so they read as English.
     */
    private void fillNotiMid() {
        mNotiMid.putAsInt("en", R.string.app_middle_msg_en);
        mNotiMid.putAsInt("hi", R.string.app_middle_msg_hiIN);
        mNotiMid.putAsInt("de", R.string.app_middle_msg_deGM);
        mNotiMid.putAsInt("es", R.string.app_middle_msg_esSP);
        mNotiMid.putAsInt("fr", R.string.app_middle_msg_frFR);
        mNotiMid.putAsInt("it", R.string.app_middle_msg_itIT);
        mNotiMid.putAsInt("ja", R.string.app_middle_msg_jaJP);
        mNotiMid.putAsInt("ko", R.string.app_middle_msg_koKR);
        mNotiMid.putAsInt("ru", R.string.app_middle_msg_ruRU);
        mNotiMid.putAsInt("vi", R.string.app_middle_msg_viVI);
        mNotiMid.putAsInt("zh", R.string.app_middle_msg_zhZH);
        mNotiMid.putAsInt("ro", R.string.app_middle_msg_roRO);
        mNotiMid.putAsInt("hu", R.string.app_middle_msg_huHU);
    }

    /**
     * Read by getSubjectMsg; the fallback subject_en equals the "en" entry.
     */
    private void fillSubject() {
        mSubjectMsg.putAsInt("en", R.string.subject_en);
        mSubjectMsg.putAsInt("hi", R.string.subject_hiIN);
        mSubjectMsg.putAsInt("de", R.string.subject_deGM);
        mSubjectMsg.putAsInt("es", R.string.subject_esSP);
        mSubjectMsg.putAsInt("fr", R.string.subject_frFR);
        mSubjectMsg.putAsInt("it", R.string.subject_itIT);
        mSubjectMsg.putAsInt("ja", R.string.subject_jaJP);
        mSubjectMsg.putAsInt("ko", R.string.subject_koKR);
        mSubjectMsg.putAsInt("ru", R.string.subject_ruRU);
        mSubjectMsg.putAsInt("vi", R.string.subject_viVI);
        mSubjectMsg.putAsInt("zh", R.string.subject_zhZH);
        mSubjectMsg.putAsInt("ro", R.string.subject_roRO);
        mSubjectMsg.putAsInt("hu", R.string.subject_huHU);
    }

    /**
     * Read by getContentMessage, with msg_is_en as the fallback.
     */
    private void fillSmsContent() {
        mSmsContent.putAsInt("en", R.string.msg_is_en);
        mSmsContent.putAsInt("hi", R.string.msg_is_hiIN);
        mSmsContent.putAsInt("de", R.string.msg_is_deGM);
        mSmsContent.putAsInt("es", R.string.msg_is_esSP);
        mSmsContent.putAsInt("fr", R.string.msg_is_frFR);
        mSmsContent.putAsInt("it", R.string.msg_is_itIT);
        mSmsContent.putAsInt("ja", R.string.msg_is_jaJP);
        mSmsContent.putAsInt("ko", R.string.msg_is_koKR);
        mSmsContent.putAsInt("ru", R.string.msg_is_ruRU);
        mSmsContent.putAsInt("vi", R.string.msg_is_viVI);
        mSmsContent.putAsInt("zh", R.string.msg_is_zhZH);
        mSmsContent.putAsInt("ro", R.string.msg_is_roRO);
        mSmsContent.putAsInt("hu", R.string.msg_is_huHU);
    }

    /**
     * Used by getCallMessage only below Build.VERSION_CODES.P; its fallback there is
     * call_start_msg, not the "en" entry stored here.
     */
    private void fillCallMessage() {
        mCallMessage.putAsInt("en", R.string.call_start_msg_en);
        mCallMessage.putAsInt("hi", R.string.call_start_msg_hiIN);
        mCallMessage.putAsInt("de", R.string.call_start_msg_deGM);
        mCallMessage.putAsInt("es", R.string.call_start_msg_esSP);
        mCallMessage.putAsInt("fr", R.string.call_start_msg_frFR);
        mCallMessage.putAsInt("it", R.string.call_start_msg_itIT);
        mCallMessage.putAsInt("ja", R.string.call_start_msg_jaJP);
        mCallMessage.putAsInt("ko", R.string.call_start_msg_koKR);
        mCallMessage.putAsInt("ru", R.string.call_start_msg_ruRU);
        mCallMessage.putAsInt("vi", R.string.call_start_msg_viVI);
        mCallMessage.putAsInt("zh", R.string.call_start_msg_zhZH);
        mCallMessage.putAsInt("ro", R.string.call_start_msg_roRO);
        mCallMessage.putAsInt("hu", R.string.call_start_msg_huHU);
    }

    /**
     * Used at level P and above; its keys match fillCallMessage one for one, so a code found in
     * one table is found in the other.
     */
    private void fillCallMessage_pie() {
        mCallMessagePie.putAsInt("en", R.string.call_start_msg_en_pie);
        mCallMessagePie.putAsInt("hi", R.string.call_start_msg_hiIN_pie);
        mCallMessagePie.putAsInt("de", R.string.call_start_msg_deGM_pie);
        mCallMessagePie.putAsInt("es", R.string.call_start_msg_esSP_pie);
        mCallMessagePie.putAsInt("fr", R.string.call_start_msg_frFR_pie);
        mCallMessagePie.putAsInt("it", R.string.call_start_msg_itIT_pie);
        mCallMessagePie.putAsInt("ja", R.string.call_start_msg_jaJP_pie);
        mCallMessagePie.putAsInt("ko", R.string.call_start_msg_koKR_pie);
        mCallMessagePie.putAsInt("ru", R.string.call_start_msg_ruRU_pie);
        mCallMessagePie.putAsInt("vi", R.string.call_start_msg_viVI_pie);
        mCallMessagePie.putAsInt("zh", R.string.call_start_msg_zhZH_pie);
        mCallMessagePie.putAsInt("ro", R.string.call_start_msg_roRO_pie);
        mCallMessagePie.putAsInt("hu", R.string.call_start_msg_huHU_pie);
    }

    /**
     * Read by getSmsMessage, falling back to sms_start_msg_en.
     */
    private void fillSmsMessage() {
        mSmsMessage.putAsInt("en", R.string.sms_start_msg_en);
        mSmsMessage.putAsInt("hi", R.string.sms_start_msg_hiIN);
        mSmsMessage.putAsInt("de", R.string.sms_start_msg_deGM);
        mSmsMessage.putAsInt("es", R.string.sms_start_msg_esSP);
        mSmsMessage.putAsInt("fr", R.string.sms_start_msg_frFR);
        mSmsMessage.putAsInt("it", R.string.sms_start_msg_itIT);
        mSmsMessage.putAsInt("ja", R.string.sms_start_msg_jaJP);
        mSmsMessage.putAsInt("ko", R.string.sms_start_msg_koKR);
        mSmsMessage.putAsInt("ru", R.string.sms_start_msg_ruRU);
        mSmsMessage.putAsInt("vi", R.string.sms_start_msg_viVI);
        mSmsMessage.putAsInt("zh", R.string.sms_start_msg_zhZH);
        mSmsMessage.putAsInt("ro", R.string.sms_start_msg_roRO);
        mSmsMessage.putAsInt("hu", R.string.sms_start_msg_huHU);
    }

    /**
     * Keys are still the two-letter codes even where the resource suffix differs, such as "ja"
     * mapping to test_line_jp; lookups go by key, not by resource name.
     */
    private void fillTestMessage() {
        mTestMessage.putAsInt("en", R.string.test_line_en);
        mTestMessage.putAsInt("hi", R.string.test_line_hi);
        mTestMessage.putAsInt("de", R.string.test_line_de);
        mTestMessage.putAsInt("es", R.string.test_line_es);
        mTestMessage.putAsInt("fr", R.string.test_line_fr);
        mTestMessage.putAsInt("it", R.string.test_line_it);
        mTestMessage.putAsInt("ja", R.string.test_line_jp);
        mTestMessage.putAsInt("ko", R.string.test_line_ko);
        mTestMessage.putAsInt("ru", R.string.test_line_ru);
        mTestMessage.putAsInt("zh", R.string.test_line_ch);
        mTestMessage.putAsInt("vi", R.string.test_line_vi);
        mTestMessage.putAsInt("hu", R.string.test_line_hu);
        mTestMessage.putAsInt("ro", R.string.test_line_ro);
    }

    /**
     * Picks the table by platform level, then looks up the trimmed code. Example: getCallMessage("
     * de ", Build.VERSION_CODES.P) trims to "de", reads the P table and returns
     * call_start_msg_deGM_pie; getCallMessage("pt", 26) reads the older table, gets -1 and returns
     * call_start_msg.
     */
    public static int getCallMessage(String filter, int sdk_version) {
        int pieDefault = R.string.call_start_msg_en_pie;
        int temp;
        try {
            // The comparison is >=, so exactly level P already uses the newer texts.
            ValueStore table = sdk_version >= Build.VERSION_CODES.P ? mCallMessagePie : mCallMessage;
            // trim removes surrounding whitespace only; lookups stay case-sensitive, so "EN"
            // misses and takes the fallback.
            temp = table.getAsInt(filter.trim());

            // -1 is the ValueStore sentinel for a missing or non-integer entry.
            if (temp == -1)
                temp = sdk_version >= Build.VERSION_CODES.P ? pieDefault : R.string.call_start_msg;
        }
        catch (Exception e) {
            // Reached when filter is null or the tables were never built, because getInstance has
            // not run; both throw NullPointerException before the lookup.
            temp = sdk_version >= Build.VERSION_CODES.P ? pieDefault : R.string.call_start_msg;
        }
        return temp;
    }

    /**
     * Same pattern as the other getters: trimmed lookup, with -1 or any exception mapped to
     * m_hours, which is also what "en" stores.
     */
    public static int getHours(String filter) {
        int temp = -1;
        try {
            temp = mHours.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.m_hours : temp;
        }
        catch (Exception e) {
            // A null filter or an unbuilt table lands here instead of propagating.
            temp = R.string.m_hours;
        }
        return temp;
    }

    /**
     * Singular counterpart of getHours, with m_hour as the fallback.
     */
    public static int getHour(String filter) {
        int temp = -1;
        try {
            temp = mHour.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.m_hour : temp;
        }
        catch (Exception e) {
            temp = R.string.m_hour;
        }
        return temp;
    }

    /**
     * Plural minute word; there is no "ro" entry, so that code falls back to m_mins.
     */
    public static int getMins(String filter) {
        int temp = -1;
        try {
            temp = mMinutes.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.m_mins : temp;
        }
        catch (Exception e) {
            temp = R.string.m_mins;
        }
        return temp;
    }

    /**
     * Singular minute word, with m_min as the fallback for unknown codes.
     */
    public static int getMin(String filter) {
        int temp = -1;
        try {
            temp = mMinute.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.m_min : temp;
        }
        catch (Exception e) {
            temp = R.string.m_min;
        }
        return temp;
    }

    /**
     * Only four codes can match; all others return am_hrs.
     */
    public static int getAM(String filter) {
        int temp = -1;
        try {
            temp = mAMTime.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.am_hrs : temp;
        }
        catch (Exception e) {
            temp = R.string.am_hrs;
        }
        return temp;
    }

    /**
     * PM counterpart of getAM, limited to the same four codes.
     */
    public static int getPM(String filter) {
        int temp = -1;
        try {
            temp = mPMTime.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.pm_hrs : temp;
        }
        catch (Exception e) {
            temp = R.string.pm_hrs;
        }
        return temp;
    }

    /**
     * The fallback test_line_en is the same id stored under "en".
     */
    public static int getTestMessage(String filter) {
        int temp = -1;
        try {
            temp = mTestMessage.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.test_line_en : temp;
        }
        catch (Exception e) {
            temp = R.string.test_line_en;
        }
        return temp;
    }

    /**
     * Falls back to msg_is_en for unknown or null codes.
     */
    public static int getContentMessage(String filter) {
        int temp = -1;
        try {
            temp = mSmsContent.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.msg_is_en : temp;
        }
        catch (Exception e) {
            temp = R.string.msg_is_en;
        }
        return temp;
    }

    /**
     * Falls back to sms_start_msg_en for unknown or null codes.
     */
    public static int getSmsMessage(String filter) {
        int temp = -1;
        try {
            temp = mSmsMessage.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.sms_start_msg_en : temp;
        }
        catch (Exception e) {
            temp = R.string.sms_start_msg_en;
        }
        return temp;
    }

    /**
     * Falls back to subject_en for unknown or null codes.
     */
    public static int getSubjectMsg(String filter) {
        int temp = -1;
        try {
            temp = mSubjectMsg.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.subject_en : temp;
        }
        catch (Exception e) {
            temp = R.string.subject_en;
        }
        return temp;
    }

    /**
     * Falls back to app_middle_msg_en for unknown or null codes.
     */
    public static int getMidMsg(String filter) {
        int temp = -1;
        try {
            temp = mNotiMid.getAsInt(filter.trim());
            temp = temp == -1 ? R.string.app_middle_msg_en : temp;
        }
        catch (Exception e) {
            temp = R.string.app_middle_msg_en;
        }
        return temp;
    }

    /**
     * A String-keyed map whose values may be Integer or String; its typed getters return a
     * sentinel instead of throwing when the stored type does not match.
     */
    public class ValueStore
    {
        /**
         * putAsInt and putAsString share one key space, so a later put of either kind replaces the
         * other.
         */
        private final Map<String, Object> inner;

        public ValueStore() {
            inner = new HashMap<>();
        }

        /**
         * True only when the key holds an Integer; a missing key gives false because get returns
         * null.
         */
        public boolean containsIntValue(String key) {
            return inner.get(key) instanceof Integer;
        }

        public boolean containsStringValue(String key) {
            return inner.get(key) instanceof String;
        }

        /**
         * Returns -1 when the key is missing or holds a String; the Helper getters treat -1 as
         * "not found".
         */
        public int getAsInt(String key) {
            Object object = inner.get(key);
            int value = -1;
            if (object instanceof Integer) {
                value = (Integer) object;
            }
            return value;
        }

        /**
         * Returns null for a missing key or one holding an Integer.
         */
        public String getAsString(String key) {
            Object object = inner.get(key);
            String value = null;
            if (object instanceof String) {
                value = (String) object;
            }
            return value;
        }

        public void putAsInt(String key, int value) {
            inner.put(key, value);
        }

        public void putAsString(String key, String value) {
            inner.put(key, value);
        }
    }
}
