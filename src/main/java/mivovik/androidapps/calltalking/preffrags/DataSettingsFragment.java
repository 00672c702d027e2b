/*
 * Settings screen for the data connectivity announcer, with one list preference. onCreate inflates
 * the preferences, onStart wires the enable switch, the reset entry and the repeat list, and
 * onResume calls reloadScreen to show the stored values. The switch enables or disables the
 * connectivity change receiver component. The reset removes the saved data keys and redraws the
 * screen.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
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
import mivovik.androidapps.smart.annoucer.TimePickerPref;

public class DataSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "DataSettingsFragment";
    protected SharedPreferences.Editor mConfigSettingsEditor;
    private ListPreference mRepeatCount;
    private Context mContext;
    private SharedPreference mSharePref;
    /**
     * Starts at "1" and is only overwritten in reloadScreen when mSharePref is available.
     */
    private String mRepeatCountData = "1";
    private PreferenceScreen mReset;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.datattspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The application context and the SharedPreference instance are fetched on the first start
        // only, and later starts reuse them.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }
        mReset = findPreference("data_default_settings");
        mRepeatCount = findPreference("repeat_data");
        // Only the repeat list reports to this fragment's onPreferenceChange.
        mRepeatCount.setOnPreferenceChangeListener(this);
        final SwitchPreferenceCompat switchCompat = findPreference("enable_data_tts");
        switchCompat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean on = (boolean) newValue;
                SwitchPreferenceCompat sw = (SwitchPreferenceCompat) preference;
                Utils.updateWidgets(mContext);
                sw.setChecked(on);
                PackageManager pm = mContext.getPackageManager();
                // Names the manifest receiver by package and class; DONT_KILL_APP changes its
                // enabled state without stopping the app process.
                ComponentName component = new ComponentName("mivovik.androidapps.smart.annoucer", "mivovik.androidapps.smart.receivers.ConnectivityChangeReceiver");
                if (on) {
                    SmartAnnouncerApplication.getInstance().trackEvent("DataAnnouncer", "TURNED_ON", "DATA_ENABLED");
                    if (pm != null) {
                        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                } else {
                    SmartAnnouncerApplication.getInstance().trackEvent("DataAnnouncer", "TURNED_OFF", "DATA_DISABLED");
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
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                mConfigSettingsEditor = settings.edit();
                // Only these three data keys are removed; the enable switch key stays, so a reset
                // keeps the announcer's on or off state.
                mConfigSettingsEditor.remove("repeat_data");
                mConfigSettingsEditor.remove("use_profile_modes_data");
                mConfigSettingsEditor.remove("speak_in_call_data");
                // commit writes synchronously, so the reloadScreen call that follows sees the
                // removed keys.
                mConfigSettingsEditor.commit();
                reloadScreen();
                // Returning false reports the click as not handled, so the default handling still
                // runs.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadScreen();
    }

    /**
     * A missing "repeat_data" value shows the entry for "1" and selects "1". The two switches take
     * their stored booleans, and both stay unchecked when mSharePref is null.
     */
    private void reloadScreen() {
        boolean useProfileModes = false;
        boolean speakInCall = false;
        if (null != mSharePref) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_data", null);
            useProfileModes = mSharePref.getSettingsBoolean("use_profile_modes_data");
            speakInCall = mSharePref.getSettingsBoolean("speak_in_call_data");
        }
        if (null != mRepeatCountData) {
            setSummary(mRepeatCount, mRepeatCountData);
        } else {
            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");//Default
        }
        SwitchPreferenceCompat useProfileModesSP = findPreference("use_profile_modes_data");
        useProfileModesSP.setChecked(useProfileModes);
        SwitchPreferenceCompat speakInCallSP = findPreference("speak_in_call_data");
        speakInCallSP.setChecked(speakInCall);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Shows the entry for the newly chosen value and accepts the change so the framework
        // stores it.
        setSummary(preference, newValue.toString());
        return true;
    }

    /**
     * Finds the value's index among the entry values and shows the entry at that index. For
     * example, "1" at index 0 shows entries[0]; an unknown value gives -1 and leaves the summary
     * as it was.
     */
    private void setSummary(Preference p, String value) {
        if (p == mRepeatCount) {
            ListPreference listPref = (ListPreference) p;
            int indice = listPref.findIndexOfValue(value);
            CharSequence[] entries = listPref.getEntries();
            if (indice >= 0) {
                mRepeatCount.setSummary(entries[indice]);
            }
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        // A TimePickerPref gets the custom dialog, with its key passed in the arguments; every
        // other type falls back to the library dialog.
        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFragmentCompat();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
