/*
 * Speaks an app notification aloud as a foreground service. Each start must pass several checks:
 * no shutdown request, both enable switches on, a package found in the enabled-app list, and the
 * annoucer_call and annoucer_sms flags unset. It then creates a text-to-speech engine, and onInit
 * picks the locale and posts SPEAK to mHandler. sayHello checks ringer mode and headphone
 * settings, applies volume, pitch and rate, and posts SPEAK_MSG to mHandlerSpeak, whose playMsg
 * speaks app name, ticker and content. Each completion of the "Done" utterance either schedules
 * the next repeat or lowers mMessageCount, and the service stops when it reaches zero; turning the
 * device face down stops speech at once.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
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
import mivovik.androidapps.smart.provider.DataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallAnnoucerNotificationSer extends Service implements TextToSpeech.OnInitListener {
	/**
	 * Message codes: SPEAK and NOTI go to mHandler, SPEAK_MSG to mHandlerSpeak.
	 */
	protected static final int SPEAK = 100;
	protected static final int SPEAK_MSG = 111;
	/**
	 * Static, so the engine reference outlives a single service instance; each accepted start
	 * replaces it with a new engine.
	 */
	private static TextToSpeech mTexttoSpeak;
	private SharedPreference mSharePref;
	/**
	 * Music-stream volume read before sayHello changes it, written back in onDestroy when
	 * mResetVol is set.
	 */
	private int mOriginalVolume;
	public String mTickerMessage;
	public static String mPackageName;
	public static Context mContext;
	private boolean mTurntoMute;
	protected static final int NOTI = 300;
	private String mCountry;
	private SharedPreferences sp;
	private Sensor mAccelerometerSensor;
	private SensorManager mSensorManager;
	private boolean mAccelerometerPresent;
	private boolean mResetVol;
	private AudioManager mAudioManager;
	long sms_recievedtime;
	
	/**
	 * Setting keys read through SharedPreference in sayHello; TURN_TO_MUTE is read from the
	 * default preferences instead.
	 */
	public final String CHANGE_VOLUME_DATA = "volume_settings";
	public final String PITCH_RATE = "speech_pitch_key";
	public final String SPEECH_RATE = "speech_rate_key";
	public final String UNKNOWN_NUMBERS = "what_numbers";
	public final String REPEAT_NUM = "repeat_num";
	public final String TURN_TO_MUTE = "turn_over_to_mute";

	
	/**
	 * Built while the service is constructed on the main thread, so SPEAK and NOTI run there, one
	 * at a time with mHandlerSpeak and the lifecycle callbacks.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SPEAK:
				sayHello();
				break;

				// notify that the selected language is not available
			case NOTI:
				// mCountry was set in onInit just before NOTI was posted with a 2000 ms delay.
				Utils.createNotification(mContext, mCountry, true);
				break;

			}
			return true;
		}
	});
	
	

	/**
	 * Engine parameters passed with the content speech: onInit adds the music stream, and playMsg
	 * sets the utterance id to "Done", which the completion listeners look for.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	private boolean playheadphone;
	private String mSpeechRateData;
	private String mVolumeData;
	private String mSpeechPitchData;
	private float mSpeechPitch;
	private float mSpeechRate;
	private String mRepeatNumData;
	private String mRepeatDelay;
	private int mRepeatNo;
	private int mRepeatDelayData;
	/**
	 * Accepted notifications not yet finished; each accepted start adds one, each finished or
	 * dropped message removes one, and the service stops at zero.
	 */
	private int mMessageCount = 0;
	/**
	 * Milliseconds between engine initialisation and sayHello.
	 */
	private int mIntialDelay = 1000;
	private String mTextMessage = "";
	private String mOptionMsg = "";
	private String midmsg;
	private static String preMsg, prePkgName;


	/**
	 * Rounds played for the current message; playMsg raises it and the repeat logic compares it
	 * with mRepeatNo.
	 */
	private int mRepeatCount;

	  
	 
	  
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The channel always has the same id, so a later call only updates the name of the existing
	 * channel; private lockscreen visibility hides its content on a secure lock screen.
	 */
	private String createNotificationChannel(NotificationManager notificationManager,String channelName){
		String channelId = "smart_noti_channelid_all";
		NotificationChannel channel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_LOW);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(channel);
		return channelId;
	}

	private static final int ID_SERVICE = 11111;

	/**
	 * Below Android O channelId stays empty, and the builder does not use it there.
	 */
	private void startForegroundService(String contentText, String appName){
		String channelId = "";
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel(manager,appName);
		}

		Notification notification = new NotificationCompat.Builder(this,channelId)
				// if you use ongoing, it will prevent user from removing app from top.
				.setOngoing(true)
				.setSmallIcon(R.drawable.speech_rate)
				.setContentTitle(contentText)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build();

		// Android 14 and later get the special-use foreground service type passed explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
		} else {
			startForeground(ID_SERVICE, notification);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept in a static field because the handlers and onInit read it.
		mContext = getApplicationContext();
		// Foreground state is entered before any check, so every early return below can leave it
		// with stopForeground or stopSellfSer.
		startForegroundService(mContext.getResources().getString(R.string.app_name),mContext.getResources().getString(R.string.appapp_name));

		// With no intent there is no notification to speak.
		if (intent == null) {
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;

		}
        // A "shut" request silences and tears down the current engine and the accelerometer
        // listener, then stops without reading any other extra.
        String shut = intent.getStringExtra("android.calling.shut");
        if(shut!=null){
			 if(shut.equals("shut")){
				/** Stop text to speech if any is present **/
	 			 /** Stop Text to speech request **/
				 
				 if(mTexttoSpeak!=null){
					 // Speaking an empty utterance with QUEUE_FLUSH clears the queue before stop
					 // and shutdown.
					 mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
					 mTexttoSpeak.stop();
					 mTexttoSpeak.shutdown();
				 }
				 try{
					 if(mAccelerometerPresent && mSensorManager!=null){
							mSensorManager.unregisterListener(accelerometerListener);
					 }
				 }catch (Exception e) {
				}
				 stopSellfSer();
	 			return START_NOT_STICKY;
			 }
        }
		
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	        if(prefs!=null)
	        {
	        
	        boolean appEnabled = prefs.getBoolean("enable_app_tts", false);
	         boolean annoucerEnable = prefs.getBoolean("global_enable", true);
	        // The app-wide switch (default on) and "enable_app_tts" (default off) must both be on.
	        if(!annoucerEnable || !appEnabled)
	        {
	            stopSellfSer();
	            return START_NOT_STICKY;
	        }
	        }


		String packageName = intent.getStringExtra("packageName");

		// These rejection paths reset mMessageCount to zero along with stopping the service.
		if (packageName == null) {
			stopSellfSer();
			mMessageCount = 0;
			return START_NOT_STICKY;
		}
		/** Check if package is enabled **/
		if(!checkPackageEnabled(packageName)){
			mMessageCount = 0;
			stopSellfSer();
			return START_NOT_STICKY;
		}
		/** Increase message count **/
		mMessageCount++;
		/**
		 * get Display Package name for sending ticker message to text to speech
		 * engine.
		 */
		mPackageName = Utils.fetchAppName(getApplicationContext(), packageName);
		// Ticker and content may be null; only the content is replaced by "" here, and a null
		// ticker just skips the app-name part in playMsg.
		mTickerMessage = intent.getStringExtra("notificationTicker");
	    mTextMessage = intent.getStringExtra("messagetoplay");
	    if (mTextMessage == null)
	    	mTextMessage = "";
		mOptionMsg = intent.getStringExtra("messageoption");

		// checking if call is active or not
		mSharePref = SharedPreference.GetInstance(getApplicationContext());
		if (mSharePref != null) {
			boolean annoucerCall = mSharePref.getSettingsBoolean("annoucer_call");
			boolean annoucerSMS = mSharePref.getSettingsBoolean("annoucer_sms");
			if (annoucerCall || annoucerSMS) {
				mMessageCount = 0;
				stopSellfSer();
				return START_NOT_STICKY;
			}
		}

		// Language code used later to pick localised phrases and the word order in playMsg.
		mSelectedLang = mSharePref.getSettingsStringDefault("select_locale",Utils.DEFAULT_LANG);

		if (prefs == null) {
			stopSellfSer();
			return START_NOT_STICKY;
		}
		// The rest continues in onInit once the engine is ready; START_NOT_STICKY means a killed
		// service is not recreated with a null intent.
		mTexttoSpeak = new TextToSpeech(mContext, this);

		return START_NOT_STICKY;
	}
	
	/**
	 * Reads the packages with pkg_enable = 1 through DataManager and closes it before checking
	 * membership; a null or empty list means nothing is enabled, so the result is false.
	 */
	private boolean checkPackageEnabled(String packageName) {
		boolean enabled = false;
		DataManager manager = new DataManager(getApplicationContext());
		List<String> enabledApps = manager.fetchEnabledApps("pkg_enable = 1");
		manager.close();
		
		if(enabledApps == null || enabledApps.size() == 0)
			return enabled;
		
		if(enabledApps.contains(packageName)){
			enabled = true;
		}
		
		return enabled;
	}
	
	

	@Override
	public void onDestroy() {
		// Speak messages still queued would run sayHello or playMsg after the service has gone.
		mHandler.removeMessages(SPEAK);
		mHandlerSpeak.removeMessages(SPEAK_MSG);
		// Restores the volume only if sayHello actually changed it; a failure is ignored so
		// shutdown continues.
		try{
		if(mResetVol && mAudioManager!=null)
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
		}catch (Exception e) {
		}
		
		stopForeground(true);
		if(mTexttoSpeak!=null){
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
		}
		super.onDestroy();
	}
	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (mTexttoSpeak == null)
				return;

			Locale loc = null;
			// The locale comes from "select_locale" through Utils.checkLocal; with no preferences
			// loc stays null.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (prefs != null) {
				String lang = prefs.getString("select_locale", Utils.DEFAULT_LANG);
				loc = Utils.checkLocal(getApplicationContext(), lang, mTexttoSpeak);
			}

			boolean available;
			try {
				// LANG_AVAILABLE and the higher country codes mean supported, negative codes mean
				// missing or unsupported; a throw counts as unavailable.
				available = mTexttoSpeak.isLanguageAvailable(loc) >= TextToSpeech.LANG_AVAILABLE;
			} catch (Exception e) {
				available = false;
			}

			if (available) {        // set the locale, falling back to US English when none is selected
				try {
					if(loc==null){
                        mTexttoSpeak.setLanguage(Locale.US);
                    }else{
                        mTexttoSpeak.setLanguage(loc);
                    }
					
				} catch (Exception e) {
					mTexttoSpeak.setLanguage(Locale.US);
				}
			} else {
				// Speech still goes ahead in the engine's current language; the notice names the
				// requested locale, e.g. French in France on an English device gives "français
				// (France)".
				if(loc!=null){
					mCountry = loc.getDisplayLanguage(loc) + " (" + loc.getDisplayCountry() + ")";
					/** Send notification for notifying about default language **/
					mHandler.sendEmptyMessageDelayed(NOTI, 2000);}
			}

			// Speech goes to the music stream, the same stream whose volume sayHello sets.
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			// playMsg replaces this id with "Done" before any speech that passes params.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartannnouncer23057");

			mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);

		}
		else // no engine: nothing will be spoken, so no "Done" would end the service
			stopSellfSer();
	}
	
	   
    /**
     * The listener is registered only when a sensor exists and turn-to-mute is on, so it is
     * unregistered under the same conditions; errors are ignored so stopping still happens.
     */
    private void stopSellfSer() {
    	try{
    		if(mAccelerometerPresent && mTurntoMute && mSensorManager!=null)
    			mSensorManager.unregisterListener(accelerometerListener);
    	} catch (Exception e) {
    	}
    	stopForeground(true);
    	stopSelf();
    }


    private void sayHello() {
    	mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            mAccelerometerPresent = true;
            mAccelerometerSensor = sensors.get(0);
        }
        
        // Both are reset per message so repeat counting starts fresh; mRepeatNo is read from
        // settings below.
        mRepeatCount = 0;
        mRepeatNo = 0;
        
		 mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		 
		boolean playSilent = false;
		boolean playVibrate = false;
		boolean playNormal = false;
		
		// A ringer mode other than these three leaves every flag false, and the message is dropped
		// below.
		int currentPlayProfile = mAudioManager.getRingerMode();
		boolean isSilent = false;
		boolean isVibrate = false;
		boolean isNormal = false;
		switch (currentPlayProfile) {
		case AudioManager.RINGER_MODE_NORMAL:
			isNormal = true;
			break;
		case AudioManager.RINGER_MODE_SILENT:
			isSilent = true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			isVibrate = true;
			break;
		}

		// Each ringer-mode switch defaults to on and headphones-only to off.
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (sp != null) {
			playSilent = sp.getBoolean("play_silent", true);
			playVibrate = sp.getBoolean("play_vibrate", true);
			playNormal = sp.getBoolean("play_Normal", true);
			mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
			playheadphone = sp.getBoolean("only_on_headphones", false);
			readContent = sp.getBoolean("speak_app_content", true);
		}
		
		boolean headsetIn = mAudioManager.isWiredHeadsetOn();
		// With headphones-only set, nothing is spoken unless a wired headset is plugged in.
		if(playheadphone && !headsetIn)
		{
			stopSellfSer();
			return;
		}
		
		if(mAccelerometerPresent && mTurntoMute)
    		mSensorManager.registerListener(accelerometerListener,mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

		// Speech goes ahead only when the current ringer mode's own switch is on; vibrate mode
		// with play_vibrate off ends here even if play_Normal is on.
		boolean play = false;
		if (isSilent && playSilent) {
			play = true;
		}
		if (!play) {
			if (isVibrate && playVibrate) {
				play = true;
			}
		}
		if (!play) {
			if (isNormal && playNormal) {
				play = true;
			}
		}
		if (!play) {

			stopSellfSer();
			return;
		}
    	
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        if (mSharePref == null) {
            stopSellfSer();
            return;
        }
        mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE,"10");
        mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA,"10");
        mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE,"10");
        mRepeatNumData = mSharePref.getSettingsStringDefault("repeat_app_num","1");
        mRepeatDelay = mSharePref.getSettingsStringDefault("middle_app_interval","1000");
       
        int volume;
        try{
        	// Stored values are tenths: "10" gives 1.0 and "15" gives 1.5. If any value fails to
        	// parse, all five fall back to defaults, including those already parsed: pitch "12"
        	// followed by rate "x" leaves pitch 1.0. The volume is not trimmed, so " 7" falls back
        	// to 10.
        	mSpeechPitch = Float.parseFloat(mSpeechPitchData.trim()) / 10f;
        	mSpeechRate = Float.parseFloat(mSpeechRateData.trim()) / 10f;
        	mRepeatNo = Integer.parseInt(mRepeatNumData.trim());
        	mRepeatDelayData = Integer.parseInt(mRepeatDelay.trim());
        	volume = Integer.parseInt(mVolumeData);
        }catch (NumberFormatException nfe) {
        	mSpeechPitch = 1f;
            mSpeechRate = 1f;
            mRepeatNo = 1;
            mRepeatDelayData = 1000;
            volume = 10;
		}
        
        
        try{
        	// The volume is saved before it is changed so onDestroy can restore it; mResetVol
        	// stays false if either step throws, and the restore is then skipped. A later
        	// notification finds the volume already changed and keeps the first saved one.
        	if(!mResetVol)
        		mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        	mResetVol = true;
        }catch (Exception e) {
        	mResetVol = false;
		}
        
		mTexttoSpeak.setPitch(mSpeechPitch);
        mTexttoSpeak.setSpeechRate(mSpeechRate);
        String msg = getString(Helper.getContentMessage(Utils.strFromLocale(mSelectedLang)));
        if(msg==null){
        	  msg = getString(R.string.msg_is_en);
        }
        // The localised lead-in is prefixed unless the content already starts with it: lead-in L
        // and content "hello" give "L hello", and a later call on the same text adds nothing.
        if(mTextMessage==null || !mTextMessage.startsWith(msg))
        	mTextMessage = msg+" "+mTextMessage;

        // Phrase placed between the app name and the ticker in playMsg.
        midmsg = getString(Helper.getMidMsg(Utils.strFromLocale(mSelectedLang)));
        if(midmsg==null){
        	midmsg = getString(R.string.app_middle_msg_en);
        }

        // This only queues the message; sayHello runs on the main thread, so playMsg starts after
        // this method returns, once the listener below is in place.
        mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);

        // Older releases use the completion listener and newer ones the progress listener; both
        // apply the same rule to the "Done" utterance, which only the content speech in playMsg
        // carries.
        if(Utils.SDK_VERSION<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        	mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					if(utteranceId!=null && utteranceId.equals("Done")){
			        	// Example with mRepeatNo 2: the first Done sees count 1 and schedules
			        	// round two after mRepeatDelayData ms; the second sees 2, removes this
			        	// message from mMessageCount and stops the service at zero.
			        	if(mRepeatCount==mRepeatNo){
			        		mMessageCount--;
			        		if(mMessageCount<=0)
			        			stopSellfSer();
			        	}else{
				        	/** Read message again **/
				        	mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, mRepeatDelayData);
				        	}
			        	 
			        }
				}
			});
        
        if(Utils.SDK_VERSION>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        	mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}
				
				@Override
				public void onError(String utteranceId) {
				}
				
				@Override
				public void onDone(String utteranceId) {
					if(utteranceId!=null && utteranceId.equals("Done")){
			        	if(mRepeatCount==mRepeatNo){
			        		mMessageCount--;
			        		if(mMessageCount<=0)
			        			stopSellfSer();
			        	}else{
				        	/** Read message again **/
				        	mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, mRepeatDelayData);
				        	}
			        	 
			        }
				}
			});
	}
	
	/**
	 * Ends a message without playing it by dropping mMessageCount by one; with two pending, one
	 * remains and the service keeps running.
	 */
	protected void stopPlayMsg() {
		if(mHandler!=null){
			mHandler.removeMessages(SPEAK_MSG);
			mMessageCount--;
    		if(mMessageCount<=0)
    			stopSellfSer();
		}
	}

	protected void playMsg() {
		mRepeatCount++;
		
		// Static fields outlive this instance, so the same text from the same app as the last
		// spoken one is not spoken again, even by a later service start. Only the first round is
		// checked, so the repeats still play; a dropped message ends like a finished one.
		if(mRepeatCount==1 && preMsg!=null && preMsg.equals(mTextMessage) && prePkgName!=null && prePkgName.equals(mPackageName)) {
			stopPlayMsg();
			return;
		}
		
		preMsg = mTextMessage;
		prePkgName = mPackageName;
		
		// Only the content speech carries "Done"; the ticker speech passes no params, so only the
		// end of the content drives repeats.
		if(params!=null)
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
		
		String tickerMessage;
		if (mTickerMessage != null) {
			// Word order is app name, phrase, ticker; it is reversed when the language code
			// contains hi_IN or none is set.
			if (mSelectedLang != null && !mSelectedLang.contains("hi_IN"))
				tickerMessage = mPackageName + " " + midmsg + " " + mTickerMessage;
			else
				tickerMessage = mTickerMessage + " " + midmsg + " " + mPackageName;

			// QUEUE_FLUSH drops anything still queued from an earlier round or message.
			mTexttoSpeak.speak(tickerMessage,TextToSpeech.QUEUE_FLUSH, null);
			
			// A 400 ms pause between ticker and content; playSilentUtterance replaces playSilence
			// on later releases.
			if (Utils.SDK_VERSION <= Build.VERSION_CODES.LOLLIPOP)
				mTexttoSpeak.playSilence(400, TextToSpeech.QUEUE_ADD, null);
			else
				mTexttoSpeak.playSilentUtterance(400, TextToSpeech.QUEUE_ADD, null);
		}
		// With content reading off, an empty text is still queued with the Done id that the repeat
		// logic waits on; preMsg has already kept the full text.
		if (!readContent)
			mTextMessage = "";

		// With a null ticker this is the only speech, and it is added behind anything already
		// queued.
		mTexttoSpeak.speak(mTextMessage, TextToSpeech.QUEUE_ADD, params);

	}

	Handler mHandlerSpeak = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SPEAK_MSG:
				// A SPEAK_MSG arriving after the last round ends the message through stopPlayMsg
				// instead of speaking.
				if(mRepeatCount<mRepeatNo)
					playMsg();
				else
					stopPlayMsg();
				break;
			}
			return true;
		}
	});

	private SensorEventListener accelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The z axis in m/s² is truncated toward zero; gravity gives about -9.8 face down, so
			// -8.5 becomes -8 and counts, while -7.9 becomes -7 and does not.
			int z = (int) event.values[2];
			// device turned face down
			if (z <= -8) {
				if(mTexttoSpeak!=null){
				mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
				mTexttoSpeak.stop();
				mTexttoSpeak.shutdown();}
				stopSellfSer();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/**
	 * Overwritten from "speak_app_content" in sayHello before playMsg reads it.
	 */
	private boolean readContent = true;
	/**
	 * Set from "select_locale" in onStartCommand.
	 */
	private String mSelectedLang;
}
