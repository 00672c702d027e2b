/*
 * Runs a foreground service that speaks the current time through text-to-speech. onStartCommand
 * enters the foreground, records the time in cal, checks the shut command and the enable and call
 * preferences, and creates the engine. onInit picks the language and posts SPEAK to mHandler,
 * which runs sayHello. sayHello applies the ringer-mode, headphone, rate, pitch, volume and repeat
 * settings and builds the spoken text in toanounce. Then mHandlerSpeak and the progress listener's
 * onDone alternate through playMsg until mRepeatCount reaches mRepeatNo. A face-down reading from
 * the accelerometer ends it early, and onDestroy restores the music volume and releases the
 * engine.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TimeAnnouncementService extends Service implements TextToSpeech.OnInitListener {

	// general announcement settings
	public final String CHANGE_VOLUME_DATA = "volume_settings";
	/**
	 * Pitch and rate are kept as strings scaled by ten, so the default "10" becomes 1.0f in
	 * sayHello.
	 */
	public final String PITCH_RATE = "speech_pitch_key";
	public final String SPEECH_RATE = "speech_rate_key";
	public final String TURN_TO_MUTE = "turn_over_to_mute";

	/**
	 * Static, so the engine outlives a single start; onStartCommand shuts down any earlier engine
	 * before making a new one.
	 */
	private static TextToSpeech mTexttoSpeak;
	private SharedPreference mSharePref;
	private SharedPreferences sp;

	private Locale newLocal;
	private String mSpeechRateData;
	private String mVolumeData;
	private String mSpeechPitchData;
	private float mSpeechPitch;
	private float mSpeechRate;

	private boolean mFormat24hour = false;
	/**
	 * Milliseconds between a successful onInit and the SPEAK message that runs sayHello.
	 */
	private int mIntialDelay = 50;
	private String toanounce;
	private boolean playheadphone;
	private boolean mTurntoMute;
	protected int mRepeatDelayData;
	private boolean mAccelerometerPresent;
	private Sensor mAccelerometerSensor;
	private SensorManager mSensorManager;
	/**
	 * Set once per start in onStartCommand, so every repeat speaks the time of that start, not the
	 * time of speaking.
	 */
	private static Calendar cal;

	/**
	 * Number of utterances issued so far by playMsg; sayHello resets it to zero and compares it
	 * with mRepeatNo.
	 */
	int mRepeatCount;
	int mRepeatNo;
	/**
	 * Tells onDestroy whether mOriginalVolume holds a music volume that must be put back.
	 */
	private boolean mResetVol;
	private int mOriginalVolume;
	private AudioManager mAudioManager;
	/**
	 * Passed to every speak call: onInit puts the music stream here, and playMsg gives each repeat
	 * its own utterance id.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	private static final int ID_SERVICE = 1112;

	protected static final int SPEAK_MSG = 0;

	/**
	 * Receives only the SPEAK message posted by onInit; SPEAK and SPEAK_MSG have different values,
	 * so the two handlers never act on each other's message.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SPEAK) {
				sayHello();
			}
			return true;
		}
	});

	private SensorEventListener accelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			// values[2] is acceleration along the screen's axis; lying face down it nears minus
			// gravity, so -8 gives margin for a tilted phone.
			int value = (int) sensorEvent.values[2];

			// device turned face down: silence the announcement
			if (value <= -8 && mTexttoSpeak != null) {
				// The empty flushing speak clears queued repeats before the engine is stopped and
				// released.
				mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
				mTexttoSpeak.stop();
				mTexttoSpeak.shutdown();
				try {
					if (mAccelerometerPresent && mSensorManager != null) {
						mSensorManager.unregisterListener(
								accelerometerListener);
					}
				} catch (Exception e) {
				}
				stopSelfSer();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Each SPEAK_MSG speaks once more while repeats remain. With mRepeatNo 2: sayHello's message
	 * makes count 1, onDone posts again, count becomes 2, and the next onDone sees 2 >= 2 and
	 * stops.
	 */
	Handler mHandlerSpeak = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SPEAK_MSG) {
				if (mRepeatCount < mRepeatNo) {
					playMsg();
				} else {
					stopPlayMsg();
				}
			}
			return true;
		}
	});
	public static Context mContext;

	/**
	 * Below Android O no channel is created, and the same id is returned anyway.
	 */
	private String createNotificationChannel(NotificationManager notificationManager, String channelName) {
		String NOTIFICATION_CHANNEL_ID = "smart_time_channelid_all";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(notificationChannel);
			return NOTIFICATION_CHANNEL_ID;
		} else {
			return NOTIFICATION_CHANNEL_ID;
		}
	}

	/**
	 * Builds an ongoing low-key notification and moves the service to the foreground, declaring
	 * the special-use type on Android 14 and above.
	 */
	private void startForegroundService(String appName, String channelName) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel(notificationManager, channelName);
		}
		Notification notification = new NotificationCompat.Builder(this, channelId)
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_time_format)
				.setContentTitle(channelName)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
		} else {
			startForeground(ID_SERVICE, notification);
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			mContext = getApplicationContext();
			// Entering the foreground comes first, so even starts that end at once have called
			// startForeground.
			startForegroundService(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.time_ann));
			// With a null intent there is no command to read, so the service leaves the foreground
			// and stops.
			if (intent == null) {
				stopForeground(true);
				stopSelf();
				return START_NOT_STICKY;
			}
			cal = Calendar.getInstance();
			Helper.getInstance();
			// The extra "android.calling.shut" with value "shut" cancels a running announcement
			// instead of starting one.
			String isShutCommnad = intent
					.getStringExtra("android.calling.shut");
			if (isShutCommnad != null) {
				if (isShutCommnad.equals("shut")) {
					if (mTexttoSpeak != null) {
						mTexttoSpeak.speak("",
								TextToSpeech.QUEUE_FLUSH, params);
						mTexttoSpeak.stop();
						mTexttoSpeak.shutdown();
					}
					if (mAccelerometerPresent) {
						if (mSensorManager != null) {
							mSensorManager.unregisterListener(
									accelerometerListener);
						}
					}
					stopSelfSer();
					return START_NOT_STICKY;
				}
			}
			SharedPreferences sharePref = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			mSharePref = SharedPreference
					.GetInstance(getApplicationContext());
			if (mSharePref != null) {
				// A disabled global switch stops the service, and so does enabling call or SMS
				// announcing while speak_in_call is off.
				boolean isCall = mSharePref
						.getSettingsBoolean("annoucer_call");
				boolean isSms = mSharePref
						.getSettingsBoolean("annoucer_sms");
				boolean speakInCall = sharePref.getBoolean(
						"speak_in_call", false);
				boolean isEnabled = sharePref.getBoolean(
						"global_enable", true);
				if (isEnabled == false) {
					stopSelfSer();
					return START_NOT_STICKY;
				} else if ((isCall == true || isSms == true)
						&& speakInCall == false) {
					stopSelfSer();
					return START_NOT_STICKY;
				}
			}
			if (sharePref != null) {
				// Initialisation is asynchronous; the announcement continues in onInit, then
				// sayHello. An engine left by an earlier start is released first.
				if (mTexttoSpeak != null) {
					mTexttoSpeak.shutdown();
				}
				mTexttoSpeak = new TextToSpeech(mContext, this);
			} else {
				stopSelfSer();
				return START_NOT_STICKY;
			}
		} catch (Exception e) {
		}

		return START_NOT_STICKY;

	}

	@Override
	public void onDestroy() {
		try {
			// Puts back the music volume saved in sayHello; a failure clears the flag.
			if (mResetVol && mAudioManager != null) {
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
			}
		} catch (Exception e) {
			mResetVol = false;
		}
		if (mTexttoSpeak != null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}
		if (mAccelerometerPresent) {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(
						accelerometerListener);
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onInit(int status) {
		// The stored locale is checked by Utils.checkLocal; US English is used when it is null,
		// not available, the check throws, or setting it throws.
		String lang = null;
		if (status == TextToSpeech.SUCCESS) {
			if (mTexttoSpeak == null) {
				return;
			}
			try {
				newLocal = null;
				SharedPreferences sharePref = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				if (sharePref != null) {
					lang = sharePref.getString(
							"select_locale",
							Utils.DEFAULT_LANG);
					newLocal = Utils.checkLocal(
							getApplicationContext(), lang,
							mTexttoSpeak);
				}
				boolean isFound;
				try {
					isFound = (mTexttoSpeak
							.isLanguageAvailable(newLocal) >= TextToSpeech.LANG_AVAILABLE);
				} catch (Exception e) {
					isFound = false;
				}
				if (!isFound) {
					mTexttoSpeak.setLanguage(Locale.US);
				} else {
					try {
						if (newLocal == null) {
							mTexttoSpeak.setLanguage(Locale.US);
						} else {
							mTexttoSpeak.setLanguage(newLocal);
						}
					} catch (Exception e) {
						mTexttoSpeak.setLanguage(Locale.US);
					}
				}
				// The music stream is chosen so that the volume sayHello sets on STREAM_MUSIC is
				// the one the speech plays at.
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(-1258883744));
				mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);

			} catch (Exception e) {
				stopSelfSer();
			}
		} else {
			stopSelfSer();
		}
	}

	/**
	 * Unregisters the sensor listener under the same condition sayHello used to register it, then
	 * leaves the foreground and stops; onDestroy does the rest of the cleanup.
	 */
	final void stopSelfSer() {
		try {
			if (mAccelerometerPresent && mTurntoMute) {
				if (mSensorManager != null) {
					mSensorManager.unregisterListener(
							accelerometerListener);
				}
			}
		} catch (Exception e) {
		}
		stopForeground(true);
		stopSelf();
	}

	protected static final int SPEAK = 100;

	/**
	 * Runs on mHandler after onInit: checks the device state and settings, sets the engine's
	 * pitch, rate and the stream volume, builds toanounce, and starts the repeat cycle. Any
	 * exception stops the service.
	 */
	private void sayHello() {
		try {
			mSensorManager = (SensorManager) getSystemService(
					SENSOR_SERVICE);
			List<Sensor> deviceSensors = mSensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// Only the first accelerometer found is used.
			if (deviceSensors.size() > 0) {
				mAccelerometerPresent = true;
				mAccelerometerSensor = deviceSensors.get(0);
			}
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// check different ringer modes for which announcement is required(silent, vibrate, normal etc.
			int ringerMode = mAudioManager.getRingerMode();
			boolean isSilent = (ringerMode == AudioManager.RINGER_MODE_SILENT);
			boolean isVibrate = (ringerMode == AudioManager.RINGER_MODE_VIBRATE);
			boolean isNormal = (ringerMode == AudioManager.RINGER_MODE_NORMAL);
			boolean isPlaySilent = false;
			boolean isPlayVibrate = false;
			boolean isPlayNormal = false;
			boolean isProfileMode = false;
			boolean wiredHeadsetOn = false;
			sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			if (sp != null) {
				isPlaySilent = sp.getBoolean(
						"play_silent", true);
				isPlayVibrate = sp.getBoolean(
						"play_vibrate", true);
				isPlayNormal = sp.getBoolean(
						"play_Normal", true);
				mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
				playheadphone = sp.getBoolean(
						"only_on_headphones", false);
				isProfileMode = sp.getBoolean(
						"use_profile_modes", false);
			}
			wiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
			// With only_on_headphones set and no wired headset, nothing is spoken.
			if((playheadphone && !wiredHeadsetOn)){
				stopSelfSer();
				return;
			}
			// The face-down listener is registered only when turn_over_to_mute is on, which
			// defaults to true.
			if (mAccelerometerPresent && mTurntoMute) {
				mSensorManager.registerListener(
						accelerometerListener,
						mAccelerometerSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			// isPlay becomes true when the current ringer mode is one the user allows. It is only
			// consulted when use_profile_modes is on; otherwise the announcement plays in every
			// mode.
			boolean isPlay = false;
			if(isSilent){
				if(isPlaySilent){
					isPlay = true;
				}
			}
			if (!isPlay) {
				if (isVibrate) {
					if (isPlayVibrate) {
						isPlay = true;
					}
				}
				if (!isPlay) {
					if (isNormal) {
						if (isPlayNormal) {
							isPlay = true;
						}
					}
				}
			}
			if (!isPlay && isProfileMode) {
				stopSelfSer();
				return;
			}
			mSharePref = SharedPreference
					.GetInstance(getApplicationContext());
			if (mSharePref == null) {
				stopSelfSer();
				return;
			}

			mSpeechRateData = mSharePref
					.getSettingsStringDefault(SPEECH_RATE, "10");
			mVolumeData = mSharePref.getSettingsStringDefault(
					CHANGE_VOLUME_DATA, "10");
			mFormat24hour = sp.getBoolean(
					"time_format_ann", false);
			mSpeechPitchData = mSharePref.getSettingsStringDefault(
					PITCH_RATE, "10");
			String repeatNoData = mSharePref.getSettingsStringDefault(
					"repeat_time", "1");

			// A value that fails to parse resets pitch, rate, repeats and volume all to their
			// defaults together. For example, rate "15" gives 1.5f, but a pitch of "x" makes all
			// four defaults.
			int volume;
			try {
				mSpeechPitch = Float.parseFloat(mSpeechPitchData.trim()) / 10;
				mSpeechRate = Float.parseFloat(mSpeechRateData.trim()) / 10;
				mRepeatNo = Integer.parseInt(repeatNoData.trim());
				volume = Integer.parseInt(mVolumeData);
			} catch (NumberFormatException e) {
				mSpeechPitch = 1.0f;
				mSpeechRate = 1.0f;
				mRepeatNo = 1;
				volume = 10;
			}
			try {
				// The music volume found before the first change is saved so onDestroy can restore
				// it. If setting the volume fails, mResetVol stays false and nothing is restored.
				if (!mResetVol) {
					mOriginalVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				mAudioManager
						.setStreamVolume(AudioManager.STREAM_MUSIC,
								volume, 0);
				mResetVol = true;
			} catch (Exception e) {
				mResetVol = false;
			}
			mTexttoSpeak.setPitch(mSpeechPitch);
			mTexttoSpeak.setSpeechRate(mSpeechRate);
			SimpleDateFormat format;
			SimpleDateFormat formatHrs;
			// Hour and minute are read from a 24-hour "HH:mm" string, so 2:05 pm gives hour 14 and
			// minute 5.
			format = new SimpleDateFormat("HH:mm", Locale.US);
			formatHrs = new SimpleDateFormat("a", newLocal);
			if (cal == null) {
				return;
			}
			String currentTime = format.format(cal.getTimeInMillis());
			int hour = Utils.getHour(currentTime);
			int minute = Utils.getMinute(currentTime);
			String hrs = formatHrs.format(cal.getTimeInMillis());
			String pm = null;
			String am = null;
			String midDayHours = null;
			String midDayHour = null;
			String midDayMins = null;
			String midDayMin = null;
			// With a locale, the am, pm, hour and minute words come from resources chosen by
			// Helper from the locale's string. Without one, the formatted marker serves as both am
			// and pm.
			if (newLocal != null) {
				hrs = newLocal + "";
				pm = getString(Helper.getPM(Utils
						.strFromLocale(hrs)));
				am = getString(Helper.getAM(Utils
						.strFromLocale(hrs)));
				midDayHours = getString(Helper.getHours(Utils
						.strFromLocale(hrs)));
				midDayHour = getString(Helper.getHour(Utils
						.strFromLocale(hrs)));
				midDayMins = getString(Helper.getMins(Utils
						.strFromLocale(hrs)));
				midDayMin = getString(Helper.getMin(Utils
						.strFromLocale(hrs)));
			} else {
				if (hrs == null) {
					hrs = getString(R.string.pm_hrs);
					pm = hrs;
					am = getString(R.string.am_hrs);
				}else{
					pm = hrs;
					am = hrs;
				}
				midDayHours = getString(R.string.m_hours);
				midDayHour = getString(R.string.m_hour);
				midDayMins = getString(R.string.m_mins);
				midDayMin= getString(R.string.m_min);
			}
			toanounce = "";
			// 12-hour examples: 14:05 gives "2 5 pm", 12:00 gives "12 pm", and 00:30 gives " 12
			// 30 am", with the words for the locale.
			if (!mFormat24hour) {
				if (hour >= 12) {
					if (hour == 12) {
						if (minute == 0) {
							toanounce = hour + " " + pm;
						} else {
							toanounce = hour + " "
									+ minute + " " + pm;
						}
					} else {
						hour = hour % 12;
						if (minute == 0) {
							toanounce = hour + " " + pm;
						} else {
							toanounce = hour + " "
									+ minute + " " + pm;
						}

					}
				} else {
					if (hour == 0) {
						if (minute == 0) {
							toanounce = 12 + " " + am;
						} else {
							toanounce = " 12  "
									+ minute + " " + am;
						}
					} else {
						if (minute == 0) {
							toanounce = hour + " " + am;
						} else {
							toanounce = hour + " "
									+ minute + " " + am;
						}
					}
				}
			} else {
				// In the 24-hour form, hours 0 and 1 take the singular hour word, and minute 1
				// takes the singular minute word. For example, 13:01 gives "13 hours 1 min", and
				// 1:00 gives "1 hour".
				if (hour == 0 || hour == 1) {
					toanounce = hour + " "
							+ midDayHour;
					if (minute == 0) {
					} else {
						if (minute == 1) {
							toanounce = toanounce + " "
									+ minute + " "
									+ midDayMin;
						} else {
							toanounce = toanounce + " "
									+ minute + " "
									+ midDayMins;
						}
					}
				} else {
					toanounce = hour + " " + midDayHours;
					if (minute == 0) {
					} else {
						if (minute == 1) {
							toanounce = toanounce + " "
									+ minute + " "
									+ midDayMin;
						} else {
							toanounce = toanounce + " "
									+ minute + " "
									+ midDayMins;
						}
					}

				}
			}
			// A non-empty start_time_msg is spoken before the time, separated by a space.
			String pre = mSharePref.getSettingsStringDefault("start_time_msg",
					"");
			if (pre != null && !pre.equals("")) {
				toanounce = pre + " " + toanounce;
			}
			// Both handlers belong to the thread that created the service, so this message is
			// handled only after sayHello returns, when the listener below is already set.
			mRepeatCount = 0;
			mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
			mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {

				}

				@Override
				public void onDone(String utteranceId) {
					// Called after each utterance: it stops once every repeat has been spoken, or
					// else schedules the next one 500 ms later.
					if(mRepeatCount>=mRepeatNo){
						mHandlerSpeak.removeMessages(SPEAK_MSG);
						stopSelfSer();
					}else {
						mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);
					}
				}

				@Override
				public void onError(String utteranceId) {

				}
			});
		} catch (Exception e) {
			stopSelfSer();
		}
	}

	/**
	 * Reached from mHandlerSpeak when no repeats remain; it unregisters the sensor listener and
	 * stops the service.
	 */
	protected void stopPlayMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(SPEAK_MSG);
			try {
				if (mAccelerometerPresent) {
					if (mSensorManager != null) {
						mSensorManager.unregisterListener(
								accelerometerListener);
					}
				}
			} catch (Exception e) {
			}
			stopSelfSer();
		}
	}

	/**
	 * The count rises before speaking, so it equals the number of utterances queued; ids run
	 * "SmartAnnouncer1", "SmartAnnouncer2" and so on. QUEUE_ADD keeps any speech already playing.
	 */
	private void playMsg() {
		mRepeatCount++;
		if (params != null) {
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer" + mRepeatCount);
		}
		mTexttoSpeak.speak(toanounce,
				TextToSpeech.QUEUE_ADD,params);
	}
}
