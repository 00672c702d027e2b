/*
 * Settings screen for the battery announcer. Preferences are inflated in onCreate, listeners are
 * wired in onStart, and onResume calls reloadScreen to show the stored values; because onStart
 * runs before onResume, the preference fields are always found before reloadScreen reads them. The
 * enable switch turns the battery receiver component on or off. The reset entry deletes the saved
 * battery keys and redraws the screen. Changes to the two list preferences rewrite their summaries
 * through setSummary, and TimePickerPref entries open a custom dialog instead of the library
 * default.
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

public class BatterySettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "DataSettingsFragment";
    /**
     * A new editor is built on each reset click and committed at once, so the reloadScreen call
     * right after it sees the removed keys.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;
    private ListPreference mRepeatCount;
    private Context mContext;
    private SharedPreference mSharePref;
    /**
     * Starts at "1" and keeps its last value when mSharePref is null, because reloadScreen only
     * overwrites it after its null check.
     */
    private String mRepeatCountData = "1";
    private ListPreference mListWhenToAnnounce;
    /**
     * Null until reloadScreen reads "when_annouce_bat"; a null value makes reloadScreen fall back
     * to the "10" entry.
     */
    private String mWhentoAnnouce = null;
    private PreferenceScreen mReset;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.batttspreferences);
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
        mReset = findPreference("bat_default_settings");
        mListWhenToAnnounce = findPreference("when_annouce_bat");
        mRepeatCount = findPreference("repeat_bat");
        // Both lists report to this fragment's onPreferenceChange, which keeps their summaries in
        // step with the chosen entry.
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListWhenToAnnounce.setOnPreferenceChangeListener(this);
        final SwitchPreferenceCompat switchCompat = findPreference("enable_bat_tts");
        switchCompat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean on = (boolean) newValue;
                SwitchPreferenceCompat sw = (SwitchPreferenceCompat) preference;
                Utils.updateWidgets(mContext);
                sw.setChecked(on);
                PackageManager pm = mContext.getPackageManager();
                // Names the manifest receiver by package and class. Enabling or disabling it with
                // DONT_KILL_APP changes whether the system delivers its broadcasts, without
                // stopping the app process.
                ComponentName component = new ComponentName("mivovik.androidapps.smart.annoucer", "mivovik.androidapps.smart.receivers.BatteryChargeReciever");
                if (on) {
                    SmartAnnouncerApplication.getInstance().trackEvent("BatteryAnnouncer", "TURNED_ON", "BAT_ENABLED");
                    if (pm != null) {
                        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                } else {
                    SmartAnnouncerApplication.getInstance().trackEvent("BatteryAnnouncer", "TURNED_OFF", "BAT_DISABLED");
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
                // Only these four battery keys are removed; the enable switch key is not, so a
                // reset leaves the announcer on or off as it was.
                mConfigSettingsEditor.remove("repeat_bat");
                mConfigSettingsEditor.remove("use_profile_modes_bat");
                mConfigSettingsEditor.remove("speak_in_call_bat");
                mConfigSettingsEditor.remove("when_annouce_bat");
                // commit writes synchronously, so the reads in reloadScreen see the values as
                // removed.
                mConfigSettingsEditor.commit();
                reloadScreen();
                // Returning false reports the click as not handled, leaving the screen
                // preference's default click handling in place.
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
     * Reads the stored values through SharedPreference and pushes them into the widgets. A missing
     * list value gets its default as both the summary and the selected value; for example, an
     * absent "repeat_bat" shows the entry for "1" and sets the list to "1". When mSharePref is
     * null, both switches are set to unchecked.
     */
    private void reloadScreen() {
        boolean useProfileModes = false;
        boolean speakInCall = false;
        if (null != mSharePref) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_bat", null);
            mWhentoAnnouce = mSharePref.getSettingsStringDefault("when_annouce_bat", null);
            useProfileModes = mSharePref.getSettingsBoolean("use_profile_modes_bat");
            speakInCall = mSharePref.getSettingsBoolean("speak_in_call_bat");
        }
        if (null != mWhentoAnnouce) {
            setSummary(mListWhenToAnnounce, mWhentoAnnouce);
        } else {
            setSummary(mListWhenToAnnounce, "10");
            mListWhenToAnnounce.setValue("10");//Default

        }
        if (null != mRepeatCountData) {
            setSummary(mRepeatCount, mRepeatCountData);
        } else {
            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");//Default
        }

        SwitchPreferenceCompat useProfileModesSP = findPreference("use_profile_modes_bat");
        useProfileModesSP.setChecked(useProfileModes);
        SwitchPreferenceCompat speakInCallSP = findPreference("speak_in_call_bat");
        speakInCallSP.setChecked(speakInCall);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the entry value the user picked, and its display entry becomes the summary
        // before the framework stores it.
        setSummary(preference, newValue.toString());
        // Every accepted list change also calls Utils.decAdsCounter.
        Utils.decAdsCounter();
        return true;
    }

    /**
     * Finds the value's position among the list's entry values and shows the entry at that index.
     * If "10" sits at index 2, entries[2] becomes the summary; a value not in the list gives -1
     * and leaves the summary unchanged. Any preference other than the two lists is ignored.
     */
    private void setSummary(Preference p, String value) {
        if (p == mRepeatCount) {
            ListPreference listPref = (ListPreference) p;
            int indice = listPref.findIndexOfValue(value);
            CharSequence[] entries = listPref.getEntries();
            if (indice >= 0 && entries != null) {
                mRepeatCount.setSummary(entries[indice]);
            }
        } else if (p == mListWhenToAnnounce) {
            ListPreference listPref = (ListPreference) p;
            int indice = listPref.findIndexOfValue(value);
            CharSequence[] entries = listPref.getEntries();
            if (indice >= 0 && entries != null) {
                mListWhenToAnnounce.setSummary(entries[indice]);
            }

        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        // Only TimePickerPref gets the custom dialog; the preference key travels in the argument
        // bundle so the dialog can find the preference it edits.
        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        if (dialogFragment != null) {
            // The target fragment links the dialog back to this fragment; every other preference
            // type goes to the library's own dialog handling.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

}
