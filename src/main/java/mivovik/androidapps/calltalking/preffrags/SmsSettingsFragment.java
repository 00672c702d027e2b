/*
 * Shows the SMS announcement settings screen from an XML preference resource and keeps the
 * interval list's summary and two switches in step with stored settings. onCreate loads the
 * preference tree, and onStart, which runs after it, looks items up by key, attaches listeners and
 * shows the stored interval. Picking an interval relabels the list through setSummary. The reset
 * entry removes three keys from the default shared preferences, and reloadScreen then repaints the
 * list and switches, falling back to "0". The enable switch refreshes widgets and logs an on or
 * off event.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.SmartAnnouncerApplication;

public class SmsSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {


    public static final String FRAGMENT_TAG = "SmsSettingsFragment";
    private ListPreference mListStartInterval = null;
    private PreferenceScreen mReset = null;
    private String mInitialData;
    private Context mContext;
    private SharedPreference mSharePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tree must be inflated here because onStart looks items up by key and would get null
        // otherwise; onCreatePreferences is left empty.
        addPreferencesFromResource(R.xml.smsttspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the first start fetches the application context and settings wrapper; later starts
        // reuse them.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        mReset = findPreference("sms_default_settings");
        mListStartInterval = findPreference("start_interval_sms");
        mListStartInterval.setOnPreferenceChangeListener(this);

        if(mSharePref !=null) {
            // A null result means no interval is stored, and the summary then keeps its XML text.
            mInitialData = mSharePref.getSettingsStringDefault("start_interval_sms", null);
        }
        if (mInitialData != null) {
            setSummary(mListStartInterval, mInitialData);
        }

        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                setDefault();
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });

        SwitchPreferenceCompat enableTTS = findPreference("enable_tts_sms_settings");
        enableTTS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A SwitchPreferenceCompat passes its new state as a Boolean.
                boolean enableflag = (boolean) newValue;

                SwitchPreferenceCompat smsSwitch = (SwitchPreferenceCompat) preference;
                Utils.updateWidgets(mContext);
                // Set the new state
                smsSwitch.setChecked(enableflag);


                if (enableflag == true) {

                    SmartAnnouncerApplication.getInstance().trackEvent("SMSAnnouncer", "TURNED_ON", "APP_ENABLED");
                } else {
                    SmartAnnouncerApplication.getInstance().trackEvent("SMSAnnouncer", "TURNED_OFF", "APP_DISABLED");
                }
                // Returning true lets the preference store the new state.
                return true;
            }
        });
    }

    protected void setDefault() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor sharedPreferencesEditor = defaultPrefs.edit();

        sharedPreferencesEditor = defaultPrefs.edit();
        sharedPreferencesEditor.remove("start_interval_sms");
        sharedPreferencesEditor.remove("speak_sms_content");
        sharedPreferencesEditor.remove("alert_contacts_numbers_sum");

        // commit writes the removals synchronously before the screen is reloaded.
        sharedPreferencesEditor.commit();
        reloadScreen();

    }

    private void reloadScreen() {
        String startInterval = null;
        boolean alertContactsSum = false;
        boolean speakSms = false;

        // Without the settings wrapper every value stays at its default: no interval and both
        // switches off.
        if(mSharePref !=null) {
            startInterval = mSharePref.getSettingsStringDefault("start_interval_sms", null);
            alertContactsSum = mSharePref.getSettingsBoolean("alert_contacts_numbers_sum");
            speakSms = mSharePref.getSettingsBoolean("speak_sms_content");
        }
        if (startInterval != null) {
            setSummary(mListStartInterval, startInterval);

        } else {
            // With no stored interval, for example after a reset removed start_interval_sms, value
            // "0" is both shown and written to the list.
            setSummary(mListStartInterval, "0");
            mListStartInterval.setValue("0");
        }

        SwitchPreferenceCompat readOutSmsPref = findPreference("speak_sms_content");
        readOutSmsPref.setChecked(speakSms);

        SwitchPreferenceCompat alertSumPref = findPreference("alert_contacts_numbers_sum");
        alertSumPref.setChecked(alertContactsSum);

    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the selected entry value; toString turns it into the string that
        // findIndexOfValue looks up.
        setSummary((ListPreference) preference, newValue.toString());
        return true;
    }

    private void setSummary(ListPreference preference, String newValue) {
        // findIndexOfValue returns -1 when the value is not among the list's entry values, and the
        // summary is then left unchanged; otherwise the entry at the same index becomes the
        // summary, so a value at index 0 shows entries[0].
        int i = preference.findIndexOfValue(newValue);
        CharSequence[] entries = preference.getEntries();
        // Only the interval list is handled; any other list passed in is ignored.
        if (preference == mListStartInterval) {
            if (i >= 0) {
                mListStartInterval.setSummary(entries[i]);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
