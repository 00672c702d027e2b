/*
 * First settings screen, holding the call announcer switch. onCreate inflates the preferences, and
 * onStart attaches a listener to the switch. On each toggle the listener calls
 * Utils.updateWidgets, records an on or off event, and enables or disables the incoming call
 * receiver component through the package manager.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.SmartAnnouncerApplication;

public class FirstSettingsFragment extends PreferenceFragmentCompat {

    public static final String FRAGMENT_TAG = "FirstSettingsFragment";
    private Context mContext;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.first_settings);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mContext == null) {
            // The application context is kept from the first start, and it is what the switch
            // listener uses later.
            mContext = getActivity().getApplicationContext();
        }
        final SwitchPreferenceCompat switchCompat = findPreference("enable_tts_settings");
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
                ComponentName component = new ComponentName("mivovik.androidapps.smart.annoucer", "mivovik.androidapps.smart.receivers.IncomingCallReceiver");
                if (on) {
                    SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_ON", "CALL_ENABLED");
                    // When the package manager is null, the receiver state is left unchanged, but
                    // the event is still recorded.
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
    }
}
