/*
 * Runs the speech settings screen loaded from the soundsettings_tts XML: pitch and rate lists, a
 * volume picker, and links to language setup, a test screen and troubleshooting. onStart builds
 * the context and SharedPreference helper if absent, finds the preferences by key and attaches
 * click and change listeners. onResume then fills the pitch, rate and volume summaries from stored
 * strings, so it relies on onStart having run. The volume entry opens a slider dialog that saves
 * only on OK. TimePickerPref entries get their own dialog fragment.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.smart.annoucer.CallAnnoucerTtsSettings;
import mivovik.androidapps.smart.annoucer.CallAnnoucerTtsSettingsTest;
import mivovik.androidapps.smart.annoucer.LanguageSetUpActivity;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.TimePickerPref;

public class AudioSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	public static final String FRAGMENT_TAG = "AudioSettingsFragment";
	/**
	 * Application context, filled in onStart because no constructor supplies it.
	 */
	private Context mContext;
	private SharedPreference mSharePref;
	private ListPreference mSpeechPitch = null;
	private PreferenceScreen mTestPlay;
	private PreferenceScreen mTroubleshoot = null;
	private PreferenceScreen mVolumePref = null;

	/**
	 * Last slider position as text, shared by the seek bar listener and the OK handler of the
	 * volume dialog.
	 */
	private String mProgressPercent;
	private ListPreference mSpeechRate = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.soundsettings_tts);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first onStart creates the helper; later starts reuse it.
		if (mContext == null) {
			mContext = getActivity().getApplicationContext();
			mSharePref = SharedPreference.GetInstance(mContext);
		}
		mTestPlay = findPreference("test_settings");
		mVolumePref = findPreference("volume_settings_pref");
		mTroubleshoot = findPreference("troubleshoot_app");
		mSpeechPitch = findPreference("speech_pitch_key");
		mSpeechRate = findPreference("speech_rate_key");

		Preference pref = findPreference("select_tts_lang");

		pref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getActivity(), LanguageSetUpActivity.class);
				startActivity(i);
				return false;
			}
		});
		mTroubleshoot.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Requires the host activity to be CallAnnoucerTtsSettings, which provides
				// doTroubleShoot.
				CallAnnoucerTtsSettings act = (CallAnnoucerTtsSettings)getActivity();
				act.doTroubleShoot();
				return false;
			}
		});
		mTestPlay.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getActivity(), CallAnnoucerTtsSettingsTest.class);
				startActivity(i);
				return false;
			}
		});

		mVolumePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				CreateCustomPosition();
				return false;
			}
		});


		// Both lists share onPreferenceChange; setSummary tells them apart.
		mSpeechPitch.setOnPreferenceChangeListener(this);
		mSpeechRate.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These empty strings remain only if the helper is null; they match no list value, so
		// setSummary then leaves the summaries as they are.
		String volPercent = "";
		String speechRateVal = "";
		String speechPitchVal = "";
		if (mSharePref != null) {
			// Each stored value falls back to "10" when absent.
			volPercent = mSharePref.getSettingsStringDefault("volume_settings", "10");
			speechRateVal  = mSharePref.getSettingsStringDefault("speech_rate_key", "10");
			speechPitchVal  = mSharePref.getSettingsStringDefault("speech_pitch_key", "10");
		}
		setSummary(mSpeechPitch, speechPitchVal);
		setSummary(mSpeechRate, speechRateVal);
		mVolumePref.setSummary(volPercent);
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newVal) {
		ListPreference listPref = (ListPreference) pref;
		setSummary(listPref, newVal.toString());
		return true;
	}

	/**
	 * Finds the display entry at the index of vals among the list's values. An unmatched value
	 * (index -1), or any list other than pitch and rate, changes nothing.
	 */
	private void setSummary(ListPreference listPref, String vals) {
		final int index = listPref.findIndexOfValue(vals);
		final CharSequence[] entries = listPref.getEntries();

		if (listPref == mSpeechPitch) {
			if (index >= 0) {
				mSpeechPitch.setSummary(entries[index]);
			}
		} else if (listPref == mSpeechRate) {
			if (index >= 0) {
				mSpeechRate.setSummary(entries[index]);
			}
		}
	}
	/**
	 * The slider starts from volume_settings read through getFontString: 0 when nothing is saved,
	 * 14 when the saved text is not an integer, such as "abc". Its top is the music stream's
	 * maximum volume. Cancel closes the dialog without saving.
	 */
	protected void CreateCustomPosition()
	{
		AlertDialog.Builder builder;

		LayoutInflater li = LayoutInflater.from(getActivity());
		final View dialogView  = li.inflate(R.layout.progress_dialogonly2, null);
		final SeekBar positionSlider = dialogView.findViewById(R.id.slider_callerpos);
		final TextView tv = dialogView.findViewById(R.id.percenttext);

		String savedSetting =  mSharePref.getFontString("volume_settings");
		int percent = 0;
		if (savedSetting != null) {
			try {
				percent = Integer.parseInt(savedSetting);
			} catch (Exception e) {
				e.printStackTrace();
				percent = 14;
			}
		}
		AudioManager manager = null;
		int maxVol = 15;
		try {
			manager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
			// If the audio service lookup or the query throws, the slider range falls back to
			// 0..15.
			maxVol = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		catch (Exception e) {
			maxVol = 15;
		}
		positionSlider.setMax(maxVol);
		positionSlider.setProgress(percent);
		tv.setText(""+ percent);
		// Seeded so that pressing OK without moving the slider saves the starting value.
		mProgressPercent = "" + percent;

		positionSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every change, by the user or by code, updates both the label and the value that
				// OK saves.
				mProgressPercent = "" + progress;
				tv.setText("" + mProgressPercent);
			}
		});

		builder = new AlertDialog.Builder(this.getActivity());
		builder.setView(dialogView);
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setTitle(R.string.select_vol);
		builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Saved as a decimal string: a slider left at 7 stores "7" and shows "7" as the
				// summary.
				mSharePref.saveSettingsString("volume_settings", "" + mProgressPercent);
				mVolumePref.setSummary("" + mProgressPercent);
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing.
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Only TimePickerPref is handled here. Its dialog gets the preference key in a one-entry
	 * Bundle and is shown with this fragment as target, request code 0.
	 */
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// Try if the preference is one of our custom Preferences
		DialogFragment dialogFragment = null;
		if (preference instanceof TimePickerPref) {
			// Create a new TimePickerPrefDialogFragmentCompat with the key of the related
			// Preference
			dialogFragment = new TimePickerPrefDialogFragmentCompat();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", preference.getKey());
			dialogFragment.setArguments(bundle);
		}

		// If it was one of our custom Preferences, show its dialog
		if (dialogFragment != null) {
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment" +
					".DIALOG");
		}
		// Could not be handled here. Pass up to super.
		else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	/**
	 * Builds a MAIN intent for the system text-to-speech settings. It tries the standalone
	 * activity first, then the nested Settings$ form, and returns null if neither is declared.
	 */
	private Intent getTtsIntent() {
		Intent ttsIntent = new Intent("android.intent.action.MAIN");
		if (checkActivityExist("com.android.settings.TextToSpeechSettings")) {
			ttsIntent.setClassName("com.android.settings","com.android.settings.TextToSpeechSettings");
		}
		else if (checkActivityExist("com.android.settings.Settings$TextToSpeechSettingsActivity")) {
			ttsIntent.setClassName("com.android.settings","com.android.settings.Settings$TextToSpeechSettingsActivity");
		}
		else {
			return null;
		}
		return ttsIntent;
	}
	private boolean checkActivityExist(String activityClassName) {

		try {
			// The package is everything before the last dot:
			// "com.android.settings.TextToSpeechSettings" gives "com.android.settings". The nested
			// Settings$ name also gives "com.android.settings".
			String packageName = activityClassName.substring(0, activityClassName.lastIndexOf("."));
			// GET_ACTIVITIES is needed for packInfo.activities to be filled. A missing package
			// throws NameNotFoundException, which ends in false.
			PackageInfo packInfo = getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packInfo.activities;
			if (activities != null) {
				for (int i = 0; i < activities.length; ++i) {
					ActivityInfo activityInfo = activities[i];
					String name = activityInfo.name;
					// Exact match on the fully qualified name, so the $ form matches only a nested
					// class declared under that name.
					if (name.equals(activityClassName)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
