/*
 * Drives the time announcement settings screen: a repeat count list, an announce-timing list,
 * three switches, a reset entry, an enable switch and time-picker dialogs. onCreate inflates the
 * XML tree, and onStart finds the items by key and wires listeners. onResume, which follows
 * onStart, calls reloadScreen to copy stored values into the widgets, falling back to "10" and "1"
 * for missing list values. List changes pass through setSummary to show the chosen entry's label.
 * The enable switch turns a broadcast receiver component on or off through PackageManager and logs
 * the change, while reset removes seven keys and reloads the screen.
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

public class TimeSettingsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "TimeSettingsFragment";
    /**
     * The editor is kept in a field and created anew by each reset click.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;
    private ListPreference mListWhenToAnnounce;
    private ListPreference mRepeatCount;
    private PreferenceScreen mReset;
    /**
     * Starts as "1" but is overwritten by reloadScreen, possibly with null.
     */
    private String mRepeatCountData = "1";
    private String mWhentoAnnouce = null;
    private SharedPreference mSharePref;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here so the findPreference calls in onStart find the items.
        addPreferencesFromResource(R.xml.timettspreferences);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Set once on the first start and reused afterwards.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        mReset = findPreference("time_default_settings");
        mListWhenToAnnounce = findPreference("when_annouce");
        mRepeatCount = findPreference("repeat_time");
        // Both lists share this fragment's onPreferenceChange, and setSummary tells them apart.
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListWhenToAnnounce.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat enableTTS = findPreference("enable_time_tts");
        enableTTS
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        boolean enableflag = (boolean) newValue;

                        SwitchPreferenceCompat timeSwitch = (SwitchPreferenceCompat) preference;
                        Utils.updateWidgets(mContext);
                        // Set the new state
                        timeSwitch.setChecked(enableflag);
                        PackageManager packageManager = mContext
                                .getPackageManager();
                        // Names the receiver by explicit package and class, so only that one
                        // component is switched.
                        ComponentName componentName = new ComponentName(
                                "mivovik.androidapps.smart.annoucer",
                                "mivovik.androidapps.smart.receivers.TimeClockReciever");
                        // Enabling the component lets the receiver get its broadcasts; disabling
                        // stops them until it is enabled again. DONT_KILL_APP keeps the running
                        // app process alive after each state change.
                        if (enableflag == true) {

                            SmartAnnouncerApplication
                                    .getInstance()
                                    .trackEvent("TimeAnnouncer", "TURNED_ON",
                                            "TIME_ENABLED");
                            // Enable time Annoucer
                            if (packageManager != null) {
                                packageManager.setComponentEnabledSetting(
                                        componentName,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        } else {
                            SmartAnnouncerApplication
                                    .getInstance()
                                    .trackEvent("TimeAnnouncer", "TURNED_OFF",
                                            "TIME_DISABLED");
                            // Disable Time Annoucer
                            if (packageManager != null) {
                                packageManager.setComponentEnabledSetting(
                                        componentName,
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }

                        // Returning true also stores the switch's new value.
                        return true;
                    }
                });

        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {


                SharedPreferences defaultPrefs = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                // The keys are removed rather than overwritten, so readers fall back to their own
                // defaults.
                mConfigSettingsEditor = defaultPrefs
                        .edit();
                mConfigSettingsEditor.remove("end_hrs");
                mConfigSettingsEditor.remove("start_hrs");
                mConfigSettingsEditor.remove("repeat_time");
                mConfigSettingsEditor.remove("silent_hrs");
                mConfigSettingsEditor.remove("speak_in_call");
                mConfigSettingsEditor.remove("when_annouce");
                mConfigSettingsEditor.remove("use_profile_modes");
                // commit writes synchronously before reloadScreen reads the settings back.
                mConfigSettingsEditor.commit();
                reloadScreen();
                return false;
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows values changed while the screen was hidden; onStart has
        // already filled the preference fields by now.
        reloadScreen();
    }


    private void reloadScreen() {

        boolean silentHours = false;
        boolean useProfileModes = false;
        boolean inCall = false;

        // If the wrapper is missing, the switches show off and the lists use the field values left
        // from earlier: on the first run "1" for repeat and null, hence "10", for timing.
        if (mSharePref != null) {
            mRepeatCountData = mSharePref.getSettingsStringDefault(
                    "repeat_time", null);
            mWhentoAnnouce = mSharePref.getSettingsStringDefault(
                    "when_annouce", null);
            silentHours = mSharePref.getSettingsBoolean("silent_hrs");
            useProfileModes = mSharePref.getSettingsBoolean("use_profile_modes");
            inCall = mSharePref.getSettingsBoolean("speak_in_call");
        }


        if (mWhentoAnnouce != null) {

            setSummary(mListWhenToAnnounce, mWhentoAnnouce);
        } else {

            // A missing timing value, for example after a reset, is both shown and stored as "10";
            // the repeat count falls back to "1" the same way below.
            setSummary(mListWhenToAnnounce, "10");
            mListWhenToAnnounce.setValue("10");
        }
        if (mRepeatCountData != null) {

            setSummary(mRepeatCount, mRepeatCountData);
        } else {

            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");
        }

        SwitchPreferenceCompat switchPref = findPreference("silent_hrs");
        switchPref.setChecked(silentHours);
        switchPref = findPreference("use_profile_modes");
        switchPref.setChecked(useProfileModes);
        switchPref = findPreference("speak_in_call");
        switchPref.setChecked(inCall);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        setSummary(preference, newValue.toString());
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Matches by identity against the two list fields, so any other preference is ignored. An
     * unknown value gives index -1 and leaves the summary as it was.
     */
    private void setSummary(Preference preference, String newValue) {
        if (preference == mRepeatCount) {
            ListPreference list = (ListPreference) preference;
            int i = list.findIndexOfValue(newValue);
            CharSequence[] entries = list.getEntries();
            if (i >= 0) {
                mRepeatCount.setSummary(entries[i]);
            }
        } else if (preference == mListWhenToAnnounce) {
            ListPreference list = (ListPreference) preference;
            int i = list.findIndexOfValue(newValue);

            CharSequence[] entries = list.getEntries();
            if (i >= 0) {
                mListWhenToAnnounce.setSummary(entries[i]);
            }
        }
    }


    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        // Only TimePickerPref gets the custom dialog, passed the preference key under "key"; every
        // other preference falls through to the base class.
        if (preference instanceof TimePickerPref) {
           dialogFragment =  new TimePickerPrefDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        if (dialogFragment != null) {
            // The target fragment lets the dialog reach this fragment; the fixed string is the tag
            // the dialog is shown under.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
