/*
 * Reads an incoming text message aloud through the text-to-speech engine while running as a
 * foreground service. onStartCommand runs the gate checks: a "shut" request, the global switch, a
 * running call announcement and the SMS speech setting. It then raises the "annoucer_sms" flag,
 * creates the engine and stores the sender and body from the intent. onInit picks the language and
 * posts SPEAK after the configured delay, and the handler then runs sayHello, which checks ringer
 * mode, headphones and preferences, sets volume, pitch and rate, and queues the speech. exitSer
 * ends the service when the utterance tagged "Done" finishes, when the phone is turned face down,
 * or when a check fails, and onDestroy then restores the music volume.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.core.app.NotificationCompat;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.helper.ContactChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallAnnoucerSMSSer extends Service implements TextToSpeech.OnInitListener {
	/** Let's create global mContext for all the operations*/
	public Context mContext = null;
	/**
	 * Static, so every start shuts down and replaces the engine held by any earlier instance.
	 */
	private static TextToSpeech mTexttoSpeak;
	/**
	 * phoneNumber and mMessageBody come from the start intent. mName is phoneNumber when
	 * ContactChecker accepts it and null otherwise. mCountry holds the language label used in the
	 * unsupported-language notification.
	 */
	private String mMessageBody,mName, mCountry;
	public String phoneNumber;
	private AudioManager mAudioManager;
	/**
	 * Music stream volume read just before sayHello overrides it; onDestroy writes it back only
	 * when mResetVol shows the override succeeded.
	 */
	private int mOriginalVolume;
	/**
	 * playheadphone and mTurntoMute are copied from preferences in sayHello; mAccelerometerPresent
	 * decides whether exitSer and the shut path unregister the sensor listener.
	 */
	private boolean playheadphone, mResetVol,mAccelerometerPresent,mTurntoMute;
	private SharedPreferences sp;
	/**
	 * Message codes for mHandler: SPEAK runs sayHello and NOTI posts the unsupported-language
	 * notification.
	 */
	protected static final int SPEAK = 100, NOTI=300;
	/**
	 * Milliseconds between engine init and speech, parsed from "start_interval_sms"; a non-integer
	 * value such as "abc" falls back to 500.
	 */
	private int mIntialDelay;
	private String mSelectedLang;
	private Sensor mAccelerometerSensor;
    private SensorManager mSensorManager;
	public final String CHANGE_VOLUME_DATA = "volume_settings",
			PITCH_RATE = "speech_pitch_key", SPEECH_RATE = "speech_rate_key",
			REPEAT_NUM = "repeat_num", TURN_TO_MUTE = "turn_over_to_mute";
	/**
	 * Shared by the speak calls that want progress callbacks. sayHello rewrites the utterance id
	 * in it before use, so the id in force at each speak call decides whether onDone ends the
	 * service.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	private float mSpeechPitch, mSpeechRate;
	private String mSpeechPitchData, mSpeechRateData, mVolumeData;
    /**
     * Runs on the thread that created the service, so the speech and the notification are delayed
     * without blocking onInit.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                case SPEAK:
                    sayHello();
                    break;

                case NOTI:
                    Utils.createNotification(mContext, mCountry, true);
                    break;
            }

            return true;
        }
    });

	SharedPreference mSharePref;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	/**
	 * Low importance keeps the notification silent. Creating a channel with an existing id only
	 * updates its name, so this can run on every start.
	 */
	private String createNotificationChannel(NotificationManager notificationManager, String channelName){
	String NOTIFICATION_CHANNEL_ID = "smart_sms_channelid_all";
	NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
			 NotificationManager.IMPORTANCE_LOW);
	channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	notificationManager.createNotificationChannel(channel);
	return NOTIFICATION_CHANNEL_ID;
}


/**
 * Called at the top of onStartCommand, before any check, so even a start that exits at once puts
 * up the notification and then drops it through stopForeground. Below Android O the channel id
 * stays empty.
 */
private void startForegroundService(String app_name, String message) {

	NotificationManager notificationManager =
			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	String channelId = "";
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		channelId = createNotificationChannel(notificationManager, message);
	}
	Notification notification =
			new NotificationCompat.Builder(this, channelId)
					.setOngoing(true)
					.setSmallIcon(R.drawable.speech_rate)
					.setContentTitle(app_name)

					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setCategory(NotificationCompat.CATEGORY_SERVICE)

					.build();
	// From Android 14 the foreground service type is passed explicitly, here as special use.
	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		startForeground(ID_SERVICE, notification);
	else
		startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
}


	private static final int ID_SERVICE = 12 ;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// The application context is kept for preference and resource access in the later
			// callbacks.
			mContext = this.getApplicationContext();
			startForegroundService(mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.sms_anouce));

			// With no intent there is no sender or body to read, so the service stops without
			// announcing.
			if(intent == null) {
				stopForeground(true);
				stopSelf();
				return Service.START_NOT_STICKY;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			Helper.getInstance();
			mSharePref = SharedPreference.GetInstance(this.getApplicationContext());
			mSelectedLang = mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);
			// A "shut" extra stops any speech in progress, clears the running flag and ends the
			// service instead of announcing.
			String shut = intent.getStringExtra("android.calling.shut");
			if (shut != null && shut.equals("shut")) {
				if (mTexttoSpeak != null) {
					// Flushing with an empty string drops anything still queued before the engine
					// is stopped and released.
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();
				}// if (mTexttoSpeak != null) ends
				if (mSharePref != null) {
					mSharePref.saveSettingsBoolean("annoucer_sms", false);
				}
				if (mAccelerometerPresent) {
					if (mSensorManager != null) {
						mSensorManager.unregisterListener(accelerometerListener);
					}// if (mSensorManager != null)
				}
				exitSer();
				return Service.START_NOT_STICKY;
			}
			// global_enable defaults to true, so a key that was never saved lets the announcement
			// go ahead.
			if(sp != null && !sp.getBoolean("global_enable", true)) {
				exitSer();
			    return Service.START_NOT_STICKY;
			}
			// Raised before the remaining checks so it stays set while the service runs; exitSer
			// clears it on every exit path below.
			if (mSharePref != null) {
				// Set annoucer_sms true
				mSharePref.saveSettingsBoolean("annoucer_sms", true);
			}
			// no point in going further if call
			// annouce was on
			if (mSharePref != null && mSharePref.getSettingsBoolean("annoucer_call")){
				exitSer();
			    return Service.START_NOT_STICKY;
			}

			if (sp != null) {
				// The default "500" gives a half-second pause when the setting has never been
				// saved.
				String delay = sp.getString("start_interval_sms", "500");
				if (delay != null) {
					try {
						mIntialDelay = Integer.parseInt(delay);
					} catch (Exception e) {
						mIntialDelay = 500;
					} // catch (Exception e) ends
				} // if (delay != null)
				boolean turnedOn = sp.getBoolean("enable_tts_sms_settings", true);
				if (turnedOn == false) {
					exitSer();
					return Service.START_NOT_STICKY;
				} // if(turnedon == false)
				// phoneNumber and mMessageBody are read only in sayHello, which runs after onInit
				// plus the initial delay. The engine of an earlier start is shut down first.
				if (mTexttoSpeak != null)
					mTexttoSpeak.shutdown();
				// Engine startup is asynchronous; onInit on this service continues the flow.
				mTexttoSpeak = new TextToSpeech(mContext, this);
				phoneNumber = intent.getStringExtra("notificationTicker");
				mMessageBody = intent.getStringExtra("messagetoplay");
			} else {
				// IF shared preferences is null
				exitSer();
			} // ELSE if (sp != null)
			/**
			 * We will handle service restart in our own custom way
			 */
		} catch (Exception ignored) {
		}

		// Every outcome, including a swallowed exception above, returns START_NOT_STICKY, so a
		// killed service is not recreated.
		return Service.START_NOT_STICKY;
	}


	/****************************************
	 * onDestroy method for service
	 ***************************************/
	@Override
	public void onDestroy() {
		// A SPEAK still queued would run sayHello after the service has gone.
		mHandler.removeMessages(SPEAK);
		try{
			// Reset to original Volumne
			if (mResetVol) {
				if (mAudioManager != null)
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mOriginalVolume, 0);
			} // if (mResetVol && mAudioManager != null)
		}catch (Exception ignored){}
		if (mTexttoSpeak != null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}
		// Cleared here too because the system can destroy the service without passing through
		// exitSer.
		if (mSharePref != null)
			mSharePref.saveSettingsBoolean("annoucer_sms", false);
		this.stopForeground(true);
		super.onDestroy();

	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {
			// The language comes from the "select_locale" preference; Utils.checkLocal turns it
			// into a Locale, which may be null.
			String lang = Utils.DEFAULT_LANG;
			try {
				if (mTexttoSpeak != null) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(mContext);

					int result = TextToSpeech.SUCCESS;
					Locale locale = null;

					if(sp != null){
						lang = sp.getString("select_locale", Utils.DEFAULT_LANG);
						locale = Utils.checkLocal(getApplicationContext(), lang, mTexttoSpeak);
					}

					try{
						// isLanguageAvailable returns LANG_AVAILABLE (0) or higher for a match and
						// negative codes otherwise. An exception is treated as ERROR (-1), which
						// falls below LANG_AVAILABLE.
						result = mTexttoSpeak.isLanguageAvailable(locale);
					} catch (Exception e){
						result = TextToSpeech.ERROR;
					}

					if (result >= TextToSpeech.LANG_AVAILABLE) {
						try {
							// A null locale falls back to US English, as does an exception from
							// setLanguage.
							if (locale == null)
								mTexttoSpeak.setLanguage(Locale.US);
							else
								mTexttoSpeak.setLanguage(locale);
						} catch (Exception e) {
							mTexttoSpeak.setLanguage(Locale.US);
						}
					} else {
						// When the language is not available, speech still goes ahead in the
						// engine's current language. The notification, posted two seconds later,
						// names the language in its own tongue followed by the country in
						// brackets.
						if (locale != null) {
							mCountry = locale.getDisplayLanguage(locale)+" ("+locale.getDisplayCountry()+")";
							mHandler.sendEmptyMessageDelayed(NOTI, 2000);
						}
					}




					// Speech goes to the music stream, the same stream whose volume sayHello
					// overrides and onDestroy restores.
					params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, ""+AudioManager.STREAM_MUSIC);
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "-1258883744");

					// SPEAK is posted on every successful init, whether the language was available
					// or not.
					mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
				} // if (mTexttoSpeak != null)
			} catch (Exception ignored) {
			}
		} // if (status == TextToSpeech.SUCCESS)
		else // no engine: nothing will be spoken, so no "Done" would end the service
			exitSer();
	}

	// Say Hello
	private void sayHello() {
		try {
			// Preferences are read again here, so changes made after the start command still
			// apply.
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// The first accelerometer found is used for the face-down mute.
			List<Sensor> gravSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if(gravSensors.size() > 0) {
				mAccelerometerPresent = true;
				mAccelerometerSensor = gravSensors.get(0);
			}

			// The opening phrase is the resource chosen for the selected language, replaced by the
			// user's "start_text_sms" text when that is non-empty.
			String start = getString(Helper.getSmsMessage(Utils.strFromLocale(mSelectedLang)));
			if (mSharePref != null) {

				String startMsg = mSharePref.getSettingsStringDefault("start_text_sms", start);

				if(startMsg != null && startMsg.length() > 0){
					start = startMsg;
				}
			}
			String stringContent = getString(Helper.getContentMessage(Utils.strFromLocale(mSelectedLang)));
			if(stringContent == null)
				stringContent = getString(R.string.msg_is_en);

			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			mResetVol = false;

			// The ringer mode sets at most one of the three mode flags. The play flags default to
			// true, so a preference that was never saved allows speaking in that mode.
			boolean isSilentMode = false, isVibrateModeOn = false, isNormalModeOn = false, enableTTS = false, playSilent = false, playVibrate = false, playNormal = false,
					 contactsOnly = false;
			switch (mAudioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					isSilentMode = true;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					isVibrateModeOn = true;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					isNormalModeOn = true;
					break;

			} // switch(mAudioManager.getRingerMode())

			if (sp != null) {
				enableTTS = sp.getBoolean("enable_tts_sms_settings", true);
				playSilent = sp.getBoolean("play_silent", true);
				playVibrate = sp.getBoolean("play_vibrate", true);
				playNormal = sp.getBoolean("play_Normal", true);
				contactsOnly = sp.getBoolean("alert_contacts_numbers_sum", false);
				mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
				playheadphone = sp.getBoolean("only_on_headphones", false);


			}
			// With "only_on_headphones" on, nothing is spoken unless a wired headset is plugged
			// in.
			boolean headsetOn = mAudioManager.isWiredHeadsetOn();
			if (playheadphone && !headsetOn) {
				exitSer();
				return;
			}
			// Registered before the remaining checks; if one of them fails, exitSer unregisters
			// it.
			if(mAccelerometerPresent && mTurntoMute) {
				mSensorManager.registerListener(accelerometerListener,
						mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}// if(mAccelerometerPresent)

			if (!enableTTS) {
				exitSer();
				return;
			} // IF ENABLE TTS IS FALSE
			// Speech is allowed only when the preference for the current ringer mode is on. For
			// example, vibrate mode with play_vibrate false exits even if play_silent and
			// play_Normal are true.
			boolean valid = false;
			if (isSilentMode && playSilent){
				valid = true;
			}
			// If not valid and vibrate mode on and playVibrate preference true
			if (!valid && (isVibrateModeOn && playVibrate)) {
				valid = true;
			}
			// If not valid and normal mode is on and playNormal preference true

			if (!valid && (isNormalModeOn && playNormal)) {
				valid = true;
			} //if(!valid && isNormalModeOn && playNormal )
			// If still not valid exit
			if (!valid) {
				exitSer();
				return;
			} // if(!valid)
			mSharePref = SharedPreference.GetInstance(this
					.getApplicationContext());
			if (mSharePref == null) {
				exitSer();
				return;
			} // if(mSharePref == null)
			// pref = 10 then pitch = 10/10 = 1.0 (normal pitch) etc
			mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
			mVolumeData = mSharePref.getSettingsStringDefault(
					CHANGE_VOLUME_DATA, "10");
			mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
			int volume;
			try {
				// Pitch and rate are stored in tenths, so "15" gives 1.5. Volume is parsed without
				// trimming. If any one of the three values is bad, all three fall back to pitch
				// 1.0, rate 1.0 and volume 10.
				mSpeechPitch = Float.parseFloat(mSpeechPitchData.trim()) / 10;
				mSpeechRate = Float.parseFloat(mSpeechRateData.trim()) / 10;
				volume = Integer.parseInt(mVolumeData);
			} catch (NumberFormatException e1) {
				mSpeechPitch = 1.0f;
				mSpeechRate = 1.0f;
				volume = 10;
			} // catch(NumberFormatException e1)
			try {
				// The old volume is read before the new one is set, and mResetVol is raised only
				// after both calls succeed, so onDestroy restores only a volume that was actually
				// read.
				mOriginalVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						0);
				mResetVol = true;
			} catch (Exception e) {
				mResetVol = false;
			} // catch(Exception e)
			// A null number ends the service before anything is spoken, even after the volume has
			// been changed; onDestroy then restores it.
			boolean isValidNumber = ContactChecker.isValidPhoneNumber(phoneNumber);

			if (isValidNumber) {
				mName = phoneNumber;
			}
			else {
				mName = null;
			}
			if (phoneNumber == null) {
				exitSer();
				return;
			}
			mTexttoSpeak.setPitch(mSpeechPitch);
			mTexttoSpeak.setSpeechRate(mSpeechRate);
			// Only an utterance tagged "Done" ends the service; other ids and errors are ignored.
			mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {

				}

				@Override
				public void onDone(String utteranceId) {
					// we are done just release everything here
					if(utteranceId!= null && utteranceId.equals("Done")){
						if (mSharePref != null) {
							mSharePref.saveSettingsBoolean("annoucer_sms", false);
						}

						exitSer();
					} // if(utteranceId.equals("Done"))
				}

				@Override
				public void onError(String utteranceId) {

				}
			});

			// The id in params decides which utterance ends the service. Without message content,
			// the sender announcement carries "Done". With content, the announcement carries
			// another id and "Done" moves to the message body, which is queued last.
			boolean alsocontent = sp.getBoolean("speak_sms_content", false);

			if (params != null) {
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"asdfjh");
			}


			if (params != null && (!alsocontent)) {
					params.put(
							TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");

			}


			// With contacts-only on, a number that ContactChecker rejects ends the service instead
			// of being read out digit by digit.
			if(contactsOnly){
				// Outside languages containing "hi_IN", the lowercased name follows the opening
				// phrase. For hi_IN it comes before the phrase.
				if(mName != null && mSelectedLang != null && !mSelectedLang.contains("hi_IN")) {
					String lower = mName.toLowerCase(Locale.ENGLISH);
					if(lower != null)
						start = start + " " + lower;
					else
						start = start  + " " + mName;

					mTexttoSpeak.speak(start, TextToSpeech.QUEUE_ADD, params);
				} // if(mName != null)
				else
					if(mName != null) {
						start = mName + " " + start;
						mTexttoSpeak.speak(start, TextToSpeech.QUEUE_ADD, params);
					}
					else { // not a contact: nothing is spoken, so no "Done" would end the service
						exitSer();
						return;
					}
			} // if(contactsOnly)
			else
			if (mName != null && mSelectedLang != null && !mSelectedLang.contains("hi_IN")) {
				String lower = mName.toLowerCase(Locale.ENGLISH);
				if(lower != null)
					start = start + " " + lower;
				else
					start = start  + " " + mName;
				mTexttoSpeak.speak(start, TextToSpeech.QUEUE_ADD, params);
			}
			else if (mName != null){
				start = mName + " " + start;
				mTexttoSpeak.speak(start, TextToSpeech.QUEUE_ADD, params);
			}else { //INCASE THERE IS NO MATCH FOR NUMBER SPEAK THE NUMBER
				// out
				if(mSelectedLang != null && !mSelectedLang.contains("hi_IN")) {
					mTexttoSpeak.speak(start, TextToSpeech.QUEUE_ADD, null);
					int size = phoneNumber.length();
					for (int i = 0; i < size; i++) {
						char a = phoneNumber.charAt(i);
						String place = "" + a;
						// only the last digit carries the params so "Done" is reported once
						mTexttoSpeak.speak(place, TextToSpeech.QUEUE_ADD, i == size - 1 ? params : null);
					} // for(int i = 0; i < size; i++)
				} // if(mSelectedLang != null &&!mSelectedLang.contains("hi_IN"))
				else {
					// For hi_IN the digits come first with '+' and '-' skipped, so "+1-2" queues
					// "1" and "2". The opening phrase is queued last and carries params.
					int size = phoneNumber.length();
					for (int i = 0; i < size; i++) {
						char a = phoneNumber.charAt(i);
						if(a != '+' && a != '-') {
							String place = "" + a;
							mTexttoSpeak.speak(place, TextToSpeech.QUEUE_ADD, null);
						}
					} // for(int i = 0; i < size; i++)
					mTexttoSpeak.speak(start, TextToSpeech.QUEUE_ADD, params);
				} // IF(SELECTED LANGUSGE
			} // ELSE for mCharSeqName == null
			// The message content is queued after an 800 ms pause: first its spoken label, then
			// the lowercased body. playSilence is used below Lollipop because playSilentUtterance
			// is not available there.
			if (alsocontent) {
				// Play silence for 800 msecs
				if(Utils.SDK_VERSION < Build.VERSION_CODES.LOLLIPOP) {
					mTexttoSpeak.playSilence(800, TextToSpeech.QUEUE_ADD,
							null);
				}
				else {
					mTexttoSpeak.playSilentUtterance(800, TextToSpeech.QUEUE_ADD, null);
				}
				mTexttoSpeak.speak(stringContent, TextToSpeech.QUEUE_ADD, null);
				String lower = mMessageBody.toLowerCase(Locale.ENGLISH);
				if(lower == null)
					lower = mMessageBody;
				if(params != null) {

					params.put(
							TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
				}
				mTexttoSpeak.speak(lower, TextToSpeech.QUEUE_ADD, params);
			} // if(alsocontent)

		} // TRY ENDS
		catch (Exception ignored) {
		}
	} // sayHello method bodies

	private SensorEventListener accelerometerListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int acc) {
		}

		public void onSensorChanged(SensorEvent event) {

			// z is near -9.8 when the screen faces down. The cast truncates toward zero, so -8.9
			// becomes -8 and triggers, while -7.9 becomes -7 and does not.
			int z = (int) event.values[2];
			if(z <= -8)
			{
				if(mTexttoSpeak != null)
				{
					// The speech is stopped here; exitSer below then ends the service.
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH,null);
					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();
					if(mSharePref != null) {
						mSharePref.saveSettingsBoolean("annoucer_sms",false);
						//Save the preference
					} // if(mSharePref != null)
				} // if(mTexttoSpeak != null)
				exitSer();
			} //if z <= -8
		} // public void onSensorChanged(SensorEvent event)
	}; // SensorEventListener accelerometerListener

	/**
	 * Shared exit used by the start checks, sayHello, the utterance listener and the sensor
	 * listener: it clears the running flag, detaches the sensor listener, drops the notification
	 * and stops the service.
	 */
	final void exitSer() {
		if (mSharePref != null) {
			mSharePref.saveSettingsBoolean("annoucer_sms", false);
		}

		try {
			if (mAccelerometerPresent) {
				if (mSensorManager != null) {
					mSensorManager
							.unregisterListener(accelerometerListener);
				}
			} // if (mAccelerometerExists )
		} catch (Exception ignored) {
		}

		this.stopForeground(true);
		this.stopSelf();

	} // exitSer method

}
