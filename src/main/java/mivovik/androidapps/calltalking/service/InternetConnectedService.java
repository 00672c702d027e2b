/*
 * Speaks a stored announcement about whether a network is connected, using text-to-speech.
 * onStartCommand either tears everything down on a "shut" extra, or checks the preferences, picks
 * the text in checkToAnnounce and creates the engine. onInit then sets the language and stream
 * parameters and posts to mHandler, which runs sayHello after a short delay. sayHello applies the
 * ringer-mode and headset rules, sets rate, pitch and music-stream volume, and starts
 * mHandlerSpeak, which plays the text through playMsg until mRepeatCount reaches mRepeatNo.
 * stopSelfSer unregisters the face-down listener before stopping, and onDestroy restores the saved
 * volume and shuts the engine down.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class InternetConnectedService extends Service implements
		TextToSpeech.OnInitListener {

	/**
	 * Text spoken by playMsg; checkToAnnounce resets it to empty on each start and then fills it
	 * from data_on or data_off.
	 */
	private String	toanounce;

	/**
	 * Read from turn_over_to_mute in sayHello; together with mAccelerometerPresent it decides
	 * whether the face-down listener is registered and later unregistered.
	 */
	private boolean	mTurntoMute;

	/**
	 * Set once sayHello has changed the music-stream volume, so onDestroy knows mOriginalVolume
	 * holds a value to put back.
	 */
	private boolean	mResetVol;

	private int		mOriginalVolume;

	private Sensor	mAccelerometerSensor;

	private boolean	mAccelerometerPresent;

	private SensorManager		mSensorManager;

	private String				mVolumeData;

	/**
	 * Application context set in onStartCommand and read by checkToAnnounce and onInit; being
	 * static, it is shared by all instances.
	 */
	public static Context		mContext;

	private SharedPreference	mSharePref;

	private AudioManager		mAudioManager;

	/**
	 * Static, so an engine left by an earlier start is still reachable and can be shut down before
	 * a new one is made.
	 */
	private static TextToSpeech	mTexttoSpeak;

	private String				mSpeechPitchData;

	/**
	 * Pitch and rate are the stored settings divided by 10, so the default "10" gives the normal
	 * value 1.0.
	 */
	private float				mSpeechPitch;

	private String				mSpeechRateData;

	private float				mSpeechRate;

	private SharedPreferences	sp;

	private boolean				playheadphone;

	/**
	 * This key and the next two are read through SharedPreference in sayHello, each with the
	 * default "10".
	 */
	public final String			CHANGE_VOLUME_DATA	= "volume_settings";

	public final String			PITCH_RATE			= "speech_pitch_key";

	public final String			SPEECH_RATE			= "speech_rate_key";

	public final String			TURN_TO_MUTE		= "turn_over_to_mute";

	protected int				mRepeatDelayData;

	protected static final int	SPEAK				= 100;

	protected static final int	SPEAK_MSG			= 0;

	long						sms_recievedtime;

	/**
	 * Number of times the text is spoken, from repeat_data; it falls back to 1 if any of the
	 * numeric settings fails to parse.
	 */
	int							mRepeatNo;

	HashMap<String, String>		params				= new HashMap<String, String>();

	/**
	 * Runs sayHello on the thread that created the handler, once onInit posts SPEAK after
	 * mIntialDelay.
	 */
	Handler						mHandler			= new Handler(
																new Handler.Callback() {
																	@Override
																	public boolean handleMessage(
																			Message msg) {

																		if (msg.what == SPEAK) {
																			sayHello();
																		}
																		return true;
																	}
																});

	/**
	 * Utterances queued so far. playMsg increments it before speaking, so with mRepeatNo 2 it goes
	 * 1, then 2, and then playback stops.
	 */
	int							mRepeatCount;

	/**
	 * Delay in milliseconds between a successful onInit and sayHello.
	 */
	private int								mIntialDelay	= 50;
	/**
	 * Registered in sayHello only when an accelerometer exists and mTurntoMute is set.
	 */
	private android.hardware.SensorEventListener	accelerometerListener
			= new android.hardware.SensorEventListener() {

				// values[2] is the z-axis acceleration in m/s²; a device lying face down reads
				// about -9.8, so truncating to int and comparing with -8 catches a roughly flat,
				// face-down phone.
				@Override
				public void onSensorChanged(SensorEvent event) {

					// Device turned face down: silence the speech and stop
					if (
							(int) event.values[2] <= -8 && mTexttoSpeak != null
							
							) {

						// With QUEUE_FLUSH this empty utterance drops anything
						// still queued before stop and shutdown.
						mTexttoSpeak.speak(
								"",
								TextToSpeech.QUEUE_FLUSH, null);
						mTexttoSpeak.stop();
						mTexttoSpeak.shutdown();
						// stopSelfSer also unregisters this listener, so it does not fire again
						// after the engine is shut down.
						stopSelfSer();
					}

				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent means the system restarted the service; nothing is announced then.
		if (intent == null) {
			return START_NOT_STICKY;
		}

		mContext = getApplicationContext();

		try {

			String shutCommand = intent.getStringExtra("android.calling.shut");

			// A "shut" extra stops any current speech, drops the sensor listener and ends the
			// service without announcing anything.
			if (shutCommand != null && shutCommand.equals("shut")) {

				if (mTexttoSpeak != null) {

					mTexttoSpeak.speak(
							"",
							TextToSpeech.QUEUE_FLUSH, params);

					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();
				}

				if (mAccelerometerPresent && mSensorManager != null) {
					mSensorManager.unregisterListener(accelerometerListener);
				}
				stopSelfSer();

				return START_NOT_STICKY;
			}

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			mSharePref = SharedPreference.GetInstance(getApplicationContext());

			if (mSharePref != null) {

				boolean isCallAnnounce = mSharePref
						.getSettingsBoolean("annoucer_call");
				boolean isMessageAnnounce = mSharePref
						.getSettingsBoolean("annoucer_sms");

				boolean speaking_in_call = sp.getBoolean(
						"speak_in_call_data", false);

				boolean global_enable = sp.getBoolean("global_enable",
						true);

				if (!global_enable) {

					stopSelfSer();
					return START_NOT_STICKY;
				}

				// While call or SMS announcing is on, the data announcement goes ahead only if
				// speak_in_call_data is enabled. For example, annoucer_call true with
				// speak_in_call_data false stops the service here.
				if ((isCallAnnounce || isMessageAnnounce)
						&& !(speaking_in_call)) {
					stopSelfSer();
					return START_NOT_STICKY;
				}
			}

			if (sp == null) {
				stopSelfSer();
				return START_NOT_STICKY;
			}

			// enable_data_tts defaults to true, so a missing key still lets the announcement play.
			boolean enablenotify = sp.getBoolean("enable_data_tts", true);

			if (!enablenotify) {
				stopSelfSer();
				return START_NOT_STICKY;
			}

			// Runs before the engine exists, so toanounce is ready by the time playMsg first
			// speaks.
			checkToAnnounce();

			// Playback then continues asynchronously: onInit, mHandler, sayHello, mHandlerSpeak,
			// playMsg. An engine left by an earlier start is released first.
			if (mTexttoSpeak != null) {
				mTexttoSpeak.shutdown();
			}
			mTexttoSpeak = new TextToSpeech(mContext, this);

		} catch (Exception e) {
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service works only through start commands.
		return null;
	}

	@SuppressWarnings("deprecation")
	private void checkToAnnounce() {

		try {
			toanounce = "";
			ConnectivityManager conMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

				if (mSharePref != null) {
					toanounce = mSharePref.getSettingsStringDefault(
							"data_on", "");
				}

			} else {
				toanounce = mSharePref.getSettingsStringDefault(
						"data_off", "");

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Restores the volume only when sayHello recorded and changed it.
			if (mResetVol && mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mOriginalVolume, 0);
			}
		} catch (Exception e) {
			mResetVol = false;
		}

		if (mTexttoSpeak != null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}

		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onInit(int status) {

		// If the engine fails to start, the service stops without speaking.
		if (status != TextToSpeech.SUCCESS) {
			stopSelfSer();
			return;
		}

		if (mTexttoSpeak == null) {
			return;
		}

		try {
			Locale thisLocale = null;

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			if (sp != null) {
				// The stored locale name, or Utils.DEFAULT_LANG, is handed to Utils.checkLocal
				// with the engine to get the Locale to use.
				String localename = sp.getString("select_locale",
						Utils.DEFAULT_LANG);
				thisLocale = Utils.checkLocal(
						getApplicationContext(),
						localename, mTexttoSpeak);
			}

			try {
				// isLanguageAvailable returns a non-negative code when the language is supported.
				// A negative code, an exception, or a supported but null locale all fall back to
				// US English.
				if (mTexttoSpeak.isLanguageAvailable(thisLocale) >= 0) {

					if (thisLocale == null) {
						mTexttoSpeak.setLanguage(Locale.US);
					} else {
						mTexttoSpeak.setLanguage(thisLocale);
					}

				} else {
					mTexttoSpeak.setLanguage(Locale.US);
				}
			} catch (Exception e) {

				mTexttoSpeak.setLanguage(Locale.US);
			}

			// Routes utterances to the music stream, the same stream whose volume sayHello sets.
			params.put(
					TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));

			// playMsg overwrites this utterance id before each utterance it queues.
			params.put(
					TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"-1258883744");

			mHandler.sendEmptyMessageDelayed(SPEAK,
					mIntialDelay);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	private void sayHello() {
		try {

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			List<Sensor> accelerometers = mSensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);

			// Only the first accelerometer in the list is used.
			if (accelerometers.size() > 0) {
				mAccelerometerPresent = true;
				mAccelerometerSensor = accelerometers.get(0);
			}

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			boolean isSilent = false, isVibrate = false, isNormal = false;

			// The three flags start false, and only the one matching the current ringer mode is
			// set.
			switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				isSilent = true;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				isVibrate = true;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				isNormal = true;
				break;
			}

			sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			if (sp != null) {

				// With use_profile_modes_data on, the current ringer mode must be allowed. For
				// example, vibrate mode with play_vibrate false leaves checkMode false, and the
				// service stops. Each mode flag defaults to true.
				if (sp.getBoolean("use_profile_modes_data", false)) {

					boolean playInSilent = sp.getBoolean("play_silent",
							true);

					boolean playInVibrate = sp.getBoolean(
							"play_vibrate", true);

					boolean playInNormal = sp.getBoolean(
							"play_Normal",
							true);

					boolean checkMode = false;

					if (isSilent) {
						checkMode = playInSilent;
					}

					if (!checkMode) {
						if (isVibrate) {
							checkMode = playInVibrate;
						}
					}

					if (!checkMode) {
						if (isNormal) {
							checkMode = playInNormal;
						}
					}

					if (!checkMode) {
						stopSelfSer();
						return;
					}
				}
				mTurntoMute = sp.getBoolean("turn_over_to_mute", true);

				playheadphone = sp.getBoolean("only_on_headphones",
						false);
			}

			boolean headsetPlugged = mAudioManager.isWiredHeadsetOn();

			// With only_on_headphones set and no wired headset plugged in, nothing is spoken.
			if (playheadphone && !headsetPlugged) {
				stopSelfSer();
				return;
			}

			if (mAccelerometerPresent && mTurntoMute) {
				mSensorManager
						.registerListener(
								accelerometerListener,
								mAccelerometerSensor,
								SensorManager.SENSOR_DELAY_NORMAL);
			}

			mSharePref = SharedPreference.GetInstance(getApplicationContext());

			if (mSharePref == null) {
				stopSelfSer();
				return;
			}

			mSpeechRateData = mSharePref
					.getSettingsStringDefault(SPEECH_RATE, "10");

			mVolumeData = mSharePref.getSettingsStringDefault(
					CHANGE_VOLUME_DATA,
					"10");

			mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE,
					"10");

			String repeatNo = mSharePref.getSettingsStringDefault(
					"repeat_data",
					"1");

			// If the volume setting fails to parse, volIndex keeps 10. That failure also resets
			// pitch, rate and repeat count to 1, even when they were parsed before it.
			int volIndex = 10;
			try {

				// For example, a stored "15" gives pitch 1.5, and "10" gives 1.0.
				mSpeechPitch = ((Float
						.parseFloat(mSpeechPitchData.trim())) / 10);
				mSpeechRate = ((Float
						.parseFloat(mSpeechRateData.trim())) / 10);
				mRepeatNo = Integer.parseInt(repeatNo.trim());

				volIndex = Integer.parseInt(mVolumeData);

			} catch (NumberFormatException e) {

				mSpeechPitch = 1;
				mSpeechRate = 1;
				mRepeatNo = 1;

			}

			try {
				// The volume found before the first change is saved so onDestroy can restore it.
				if (!mResetVol) {
					mOriginalVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				mAudioManager
						.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								volIndex,
								0);

				mResetVol = true;
			} catch (Exception e) {
				mResetVol = false;
			}

			mTexttoSpeak.setPitch(mSpeechPitch);
			mTexttoSpeak.setSpeechRate(mSpeechRate);

			mRepeatCount = 0;
			// The message is handled only after sayHello returns on this thread, so the progress
			// listener set below is in place before the first utterance is queued.
			mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);

			mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {

				}

				@Override
				public void onError(String utteranceId) {

				}

				@Override
				public void onDone(String utteranceId) {

					// Runs after each utterance. It stops once mRepeatCount has reached mRepeatNo,
					// otherwise it queues the next play after 500 ms. With mRepeatNo 2, the first
					// onDone sees 1 and schedules, and the second sees 2 and stops.
					if (mRepeatCount >= mRepeatNo) {
						mHandlerSpeak.removeMessages(SPEAK_MSG);
						stopSelfSer();
					} else {
						mHandlerSpeak.sendEmptyMessageDelayed(
								SPEAK_MSG,
								500);
					}

				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters the sensor listener under the same condition used to register it, then stops;
	 * volume restore and engine shutdown happen in onDestroy.
	 */
	final void stopSelfSer() {

		try {
			if (mAccelerometerPresent && mTurntoMute && mSensorManager != null) {
				mSensorManager.unregisterListener(accelerometerListener);
			}

		} catch (Exception e) {
		}
		stopSelf();
	}

	Handler	mHandlerSpeak	= new Handler(new android.os.Handler.Callback() {

															@SuppressLint("NewApi")
															@Override
															public boolean handleMessage(
																	Message msg) {

																switch (msg.what) {

																case SPEAK_MSG:
																	// The count is checked again here, so a late
																	// SPEAK_MSG after the last repeat ends the service
																	// instead of speaking.
																	if (mRepeatCount < mRepeatNo) {
																		playMsg();
																	} else {
																		stopPlayMsg();
																	}

																	break;

																}
																return true;
															}
														});

	protected void stopPlayMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(SPEAK_MSG);
			stopSelfSer();
		}

	}

	private void playMsg() {

		// Incremented before speaking, so onDone sees the number of utterances already queued.
		mRepeatCount++;

		if (params != null) {
			// Gives each utterance its own id, such as SmartAnnouncer1 and then SmartAnnouncer2,
			// so progress callbacks arrive for every repeat.
			params.put(
					TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"SmartAnnouncer" + mRepeatCount);
		}
		// QUEUE_ADD appends the text after anything already queued rather than cutting it off.
		mTexttoSpeak.speak(
				toanounce, TextToSpeech.QUEUE_ADD,
				params);
	}

}
