/*
 * Shows the app-announcer settings screen from the appsettings XML and keeps two list summaries in
 * step with stored values. onStart gets the context and SharedPreference helper when the
 * no-argument constructor was used, finds the preferences by key and wires their listeners. It
 * must run before onResume, whose reloadScreen reads those fields. The switch refreshes widgets
 * and logs an on or off event. The reset entry removes four stored keys and forces a reload that
 * restores the defaults.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.AppAnnouncerSettings;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.SmartAnnouncerApplication;

public class AppSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	public static final String FRAGMENT_TAG = "SmsSettingsFragment";
	private ListPreference mRepeatPref = null;
	private ListPreference mListMidInterval = null;
	private PreferenceScreen mEnableAppPref;
	private PreferenceScreen mReset = null;

	private Context mContext;
	private SharedPreference mSharePref;

	/**
	 * With this constructor the helper exists at once; the no-argument one leaves both fields null
	 * until onStart.
	 */
	public AppSettingsFragment(Context context) {
		mContext = context;
		mSharePref = SharedPreference.GetInstance(mContext);
	}

	public AppSettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is inflated here, so onCreatePreferences has nothing to add.
		addPreferencesFromResource(R.xml.appsettings);
	}
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(ContextCompat.getColor(getContext(), androidx.appcompat.R.color.background_material_light));
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mContext == null) {
			mContext  = getActivity().getApplicationContext();
			mSharePref = SharedPreference.GetInstance(mContext);
		}
		mEnableAppPref = findPreference("enable_apps");
		mListMidInterval = findPreference("middle_app_interval");
		mRepeatPref = findPreference("repeat_app_num");
		mReset = findPreference("app_default_settings");

		SwitchPreferenceCompat switchPrefEnableApp = findPreference("enable_app_tts");
		switchPrefEnableApp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean enabled = (Boolean) newValue;
				SwitchPreferenceCompat sw = (SwitchPreferenceCompat) preference;
				Utils.updateWidgets(mContext);
				// Returning true below also lets the framework store the new switch value.
				sw.setChecked(enabled);
				if (enabled) {
					SmartAnnouncerApplication.getInstance().trackEvent("AppAnnouncer", "TURNED_ON", "APP_ENABLED");
				}
				else {
					SmartAnnouncerApplication.getInstance().trackEvent("AppAnnouncer", "TURNED_OFF", "APP_DISABLED");
				}
				return true;
			}
		});

		mEnableAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppAnnouncerSettings act = (AppAnnouncerSettings)getActivity();
				act.launchAppActivity();
				// Returning false lets the framework go on with its default click handling.
				return false;
			}
		});

		mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.remove("middle_app_interval");
				editor.remove("repeat_app_num");
				editor.remove("app_default_settings");
				editor.remove("speak_app_content");
				// commit writes synchronously, so the reload below already sees these keys as
				// absent.
				editor.commit();
				// forceReload true skips the AppSettingsLaunch check, so the interval is reset to
				// "500" as well.
				reloadScreen(true);
				return false;
			}
		});
		mRepeatPref.setOnPreferenceChangeListener(this);

		mListMidInterval.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadScreen(false);
	}

	/**
	 * An absent stored value gets a default that is both shown and written into the list: no
	 * repeat_app_num gives the entry for "1" and value "1". The interval block runs only when the
	 * AppSettingsLaunch flag is true or forceReload is set, and it then sets the flag.
	 */
	private void reloadScreen(boolean forceReload) {
		String midAppInterval = null;
		String repeatAppVal = null;
		boolean speakAppContent = true;
		if (mSharePref != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (sharedPreferences != null) {
				speakAppContent = sharedPreferences.getBoolean("speak_app_content", true);
            }
			else  speakAppContent = mSharePref.getSettingsBoolean("speak_app_content");
			repeatAppVal  = mSharePref.getSettingsStringDefault("repeat_app_num", null);
			midAppInterval  = mSharePref.getSettingsStringDefault("middle_app_interval", null);
		}
		if (repeatAppVal != null)
			setSummary(mRepeatPref, repeatAppVal);
		else {
			setSummary(mRepeatPref, "1");
			mRepeatPref.setValue("1");
		}

		SwitchPreferenceCompat switchPrefAppContent = findPreference("speak_app_content");
		switchPrefAppContent.setChecked(speakAppContent);

		if (!mSharePref.getSettingsBoolean("AppSettingsLaunch") && !forceReload) {
			return;
		}
		mSharePref.saveBoolean("AppSettingsLaunch", true);
		if (midAppInterval != null)
			setSummary(mListMidInterval, midAppInterval);
		else {
			setSummary(mListMidInterval, "500");
			mListMidInterval.setValue("500");
		}
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newVal) {
		ListPreference listPref = (ListPreference) pref;
		setSummary(listPref, newVal.toString());
		return true;
	}

	/**
	 * Maps a value to its display entry through its index among the list's values. An unknown
	 * value (index -1), or any list other than the two fields, leaves the summary as it is.
	 */
	private void setSummary(ListPreference listPref, String value) {
		final int index = listPref.findIndexOfValue(value);
		final CharSequence[] entries = listPref.getEntries();

		if (listPref == mRepeatPref) {
			if (index >= 0) {
				mRepeatPref.setSummary(entries[index]);
			}
		} else if (listPref == mListMidInterval) {
			if (index >= 0) {
				mListMidInterval.setSummary(entries[index]);
			}
		}
	}
}
