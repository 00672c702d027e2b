/*
 * Settings screen for the call announcer. onCreate inflates the preferences, and onStart fetches
 * the shared settings, adapts the screen to the Android version, wires the listeners and fills the
 * summaries through reloadScreen. The enable switch turns the incoming call receiver component on
 * or off, and the reset entry clears the saved call keys through setDefault and then reloads. The
 * start and middle interval lists are refreshed only when the stored "CallSettingsLaunch" flag is
 * set or a reset is running, and a reset sets that flag from then on.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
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

public class CallSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "CallSettingsFragment";
    private ListPreference mListStartInterval;
    private ListPreference mListMidInterval;
    private ListPreference mRepeatCount;
    private PreferenceScreen mReset;
    private Context mContext;
    private SharedPreference mSharePref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.callttspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The application context and the SharedPreference instance are fetched on the first start
        // only.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }
        final SwitchPreferenceCompat switchCompat = findPreference("enable_tts_settings");
        int ver = Build.VERSION.SDK_INT;
        // From Android 9 on, the start text entry loses its summary and takes the alert message
        // title, and the contacts numbers switch is hidden.
        if (ver >= Build.VERSION_CODES.P) {
            findPreference("start_text").setSummary("");
            findPreference("start_text").setTitle(mContext.getResources().getString(R.string.alert_msg_for_call));
            findPreference("alert_contacts_numbers").setVisible(false);
        }
        // From Android 7 on, the low volume switch is hidden; since this check stands alone,
        // Android 9 and later hide both switches.
        if (ver >= Build.VERSION_CODES.N) {
            findPreference("low_tts_volume").setVisible(false);
        }

        mListStartInterval = findPreference("start_interval");
        mListMidInterval = findPreference("middle_interval");
        mRepeatCount = findPreference("repeat_num");
        mReset = findPreference("call_default_settings");
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListStartInterval.setOnPreferenceChangeListener(this);
        mListMidInterval.setOnPreferenceChangeListener(this);
        // The summaries are filled here on each start, before the enable switch listener is
        // attached; the fragment does not reload them on resume.
        reloadScreen(false);
        switchCompat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean on = (boolean) newValue;
                SwitchPreferenceCompat sw = (SwitchPreferenceCompat) preference;
                Utils.updateWidgets(mContext);
                sw.setChecked(on);
                PackageManager pm = mContext.getPackageManager();
                // Same receiver component that FirstSettingsFragment toggles, and both screens use
                // the "enable_tts_settings" key.
                ComponentName component = new ComponentName("mivovik.androidapps.smart.annoucer", "mivovik.androidapps.smart.receivers.IncomingCallReceiver");
                if (on) {
                    SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_ON", "CALL_ENABLED");
                    if (pm != null) {
                        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                } else {
                    SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_OFF", "CALL_DISABLED");
                    if (pm != null) {
                        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // Returning true lets the framework store the new switch value.
                return true;
            }
        });
        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setDefault();
                // Returning false reports the click as not handled, leaving the default handling
                // in place.
                return false;
            }
        });
    }

    /**
     * Removes five call keys, but not the enable switch, and commits synchronously. It then
     * reloads with reset set to true, so the interval summaries are refreshed even if the launch
     * flag was never set.
     */
    protected void setDefault() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor configSettingsEditor = settings.edit();
        configSettingsEditor.remove("start_interval");
        configSettingsEditor.remove("low_tts_volume");
        configSettingsEditor.remove("alert_contacts_numbers");
        configSettingsEditor.remove("middle_interval");
        configSettingsEditor.remove("repeat_num");
        configSettingsEditor.commit();
        reloadScreen(true);
    }

    /**
     * Does nothing when mSharePref is null. The repeat count and both switches are always
     * refreshed; the two interval lists are refreshed only under the flag or reset condition
     * below.
     */
    private void reloadScreen(boolean reset) {
        if (null != mSharePref) {
            String repeatCount = mSharePref.getSettingsStringDefault("repeat_num", null);
            String middleInterval = mSharePref.getSettingsStringDefault("middle_interval", null);
            String startInterval = mSharePref.getSettingsStringDefault("start_interval", null);
            boolean alertContactsNumbers = mSharePref.getSettingsBoolean("alert_contacts_numbers");
            boolean lowTtsVolume = mSharePref.getSettingsBoolean("low_tts_volume");

            if (null != repeatCount) {
                setSummary(mRepeatCount, repeatCount);
            } else {
                // A missing repeat count falls back to "1", set as both the summary and the
                // selected value.
                setSummary(mRepeatCount, "1");
                mRepeatCount.setValue("1");//Default
            }
            SwitchPreferenceCompat lowTTSPref = findPreference("low_tts_volume");
            lowTTSPref.setChecked(lowTtsVolume);
            SwitchPreferenceCompat alertContactsPref = findPreference("alert_contacts_numbers");
            alertContactsPref.setChecked(alertContactsNumbers);
            // Once either condition holds, the flag is saved as true, so every later reload,
            // including on later launches, refreshes the intervals.
            if (mSharePref.getSettingsBoolean("CallSettingsLaunch") || reset) {
                mSharePref.saveBoolean("CallSettingsLaunch", true);
                if (null != startInterval) {
                    setSummary(mListStartInterval, startInterval);
                } else {
                    // A missing start interval defaults to "0" and a missing middle interval
                    // defaults to "1000", each set as both summary and value.
                    setSummary(mListStartInterval, "0");
                    mListStartInterval.setValue("0");//Default
                }

                if (null != middleInterval) {
                    setSummary(mListMidInterval, middleInterval);
                } else {
                    setSummary(mListMidInterval, "1000");
                    mListMidInterval.setValue("1000");//Default
                }
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast holds because this listener is registered only on the three list preferences.
        setSummary((ListPreference) preference, newValue.toString());
        return true;
    }

    /**
     * Maps a stored value to its display entry by index; for example, "1000" at position 3 of the
     * entry values shows entries[3]. An unknown value gives -1 and leaves the summary as it was.
     */
    private void setSummary(ListPreference listPref, String val) {
        int indice = listPref.findIndexOfValue(val);
        CharSequence[] entries = listPref.getEntries();
        if (listPref == mRepeatCount) {
            if (indice >= 0) {
                mRepeatCount.setSummary(entries[indice]);
            }
        } else if (listPref == mListStartInterval) {
            if (indice >= 0) {
                mListStartInterval.setSummary(entries[indice]);
            }
        } else if (listPref == mListMidInterval) {
            if (indice >= 0) {
                mListMidInterval.setSummary(entries[indice]);
            }
        }
    }

}
