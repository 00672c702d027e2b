/*
 * Runs as a foreground service that announces an incoming or waiting call aloud through the
 * platform TextToSpeech engine. onStartCommand reads the intent's status extra, checks the enable
 * settings and creates a fresh engine. When the engine is ready, onInit picks the language, fills
 * the shared params map and posts SPEAK to mHandler after the configured delay. sayHello then
 * checks ringer mode, headset and preferences, sets the volumes and posts SPEAK_MSG to
 * mHandlerSpeak, whose playMsg speaks one repetition. Each completed utterance with id "Done"
 * either schedules another repetition or restores the saved volumes. A face-down accelerometer
 * reading, a "shut" intent or onDestroy silence the engine, and the annoucer_call setting records
 * whether the announcer is active.
 */
package mivovik.androidapps.calltalking.service;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;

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

import androidx.core.app.NotificationCompat;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.helper.ContactChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnInitListener so that the engine created in onStartCommand calls back onInit on this
 * instance, which carries the announcement forward.
 */
public class CallAnnoucerIncomingSer extends Service implements
		TextToSpeech.OnInitListener {
	/**
	 * Application context, set at the start of each onStartCommand and used later by onInit and
	 * sayHello.
	 */
	public Context mContext = null;
    /** Number to speak */
    public String phoneNumber;

    /**
     * Static, so the engine is shared by all instances. Each start shuts it down and replaces it
     * with a new engine.
     */
    private static TextToSpeech mTexttoSpeak;
    /**
     * Milliseconds between engine initialisation and the first SPEAK, taken from start_interval;
     * it is 500 when that setting does not parse.
     */
    private int mIntialDelay;
    /**
     * Raw string settings that sayHello parses; rate and pitch are stored in tenths, so "10"
     * becomes 1.0.
     */
    private String mVolumeData, mSpeechRateData, mSpeechPitchData,
            mRepeatNumData, mRepeatDelay;
    private SharedPreferences sp;
    /**
     * Media volume saved before the announcement changes it, restored after the last repetition or
     * in onDestroy.
     */
    private int mOriginalVolume;
    /**
     * Options map handed to every speak call. onInit, sayHello and playMsg overwrite its stream
     * and utterance id keys, so the id set last before a speak call is the one its completion
     * reports.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Message codes: SPEAK and NOTI are handled by mHandler, SPEAK_MSG by mHandlerSpeak.
     */
    protected static final int SPEAK = 100,  SPEAK_MSG = 200,  NOTI = 300;
    /**
     * Maximum ring volume, read in sayHello to halve the ringer during speech and to rebuild it
     * afterwards.
     */
    private int mRingMaxVol;
    private float mSpeechRate, mSpeechPitch;
    private Locale newLocal =null;
    /**
     * Bound to the looper of the thread that constructs the service. onInit posts to it so that
     * sayHello and the language notification run there after their delays.
     */
    Handler mHandler = new Handler( new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case SPEAK:
                    sayHello();
                    break;
                case NOTI:
                    // onInit fills mCountry just before posting NOTI, so the notification names
                    // the language that is not available.
                    Utils.createNotification(mContext, mCountry, true);
                    break;
            }
			return true;
		}
	});
    // Turning the phone face down silences the announcement
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // The cast truncates toward zero, so -8.7 becomes -8 and triggers, while -7.9 becomes
            // -7 and does not; a reading near -9.8 means the screen faces down.
            int positionZ = (int) event.values[2];
            if (positionZ <= -8) {
                if (mTexttoSpeak != null) {
                    // Flushing with an empty utterance clears whatever is queued before the engine
                    // is stopped and released.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                    try {
                        if (mAccelerometerPresent && mSensorManager != null) {
                            mSensorManager.unregisterListener(accelerometerListener);
                        }
                    } catch (Exception e) {

                    }

                }

            }
        }
    };

    /**
     * Set in sayHello once the media volume has been handled; onDestroy and the last completion
     * restore mOriginalVolume only while it is true.
     */
    private boolean mResetVol;
    private SharedPreference mSharePref;
    private String mSelectedLang;
    private String mCountry;
    private int mOriginalRingVolume;
    /**
     * Notification id for startForeground, reused by every start.
     */
    private static final int ID_SERVICE = 11;

    /**
     * Number of times the phrase is to be spoken, from repeat_num; compared with mRepeatCount each
     * time a "Done" utterance completes.
     */
    private int mRepeatNo=0;
    /**
     * From alert_contacts_numbers. When true, the pre-P path in playMsg speaks only for callers
     * with a contact name.
     */
    private boolean mUnknown=false;
    private String speechText="";
    /**
     * Repetitions started so far; reset in sayHello and incremented by each playMsg.
     */
    private int mRepeatCount=0;
    /**
     * Pause in milliseconds before each further repetition, from middle_interval.
     */
    private int mRepeatDelayData=1000;
    SensorManager mSensorManager;
    Sensor mAccelerometerSensor;
    boolean mAccelerometerPresent;
    private boolean mTurntoMute;
    /**
     * When set and the ringer is normal, the ring stream is lowered to half its maximum while the
     * phrase plays.
     */
    private boolean mLowVolume;

    private AudioManager mAudioManager;
    /**
     * True while the ring volume may still need putting back; the last completion clears it after
     * restoring, so the restore happens once.
     */
    private boolean mRingVolumeReset;
    /**
     * True only in normal ringer mode; gates both the ring-volume change and its restore.
     */
    private boolean mNormal;
    /**
     * Contact name found for phoneNumber, or null when there is no number or the lookup returns
     * null.
     */
    private String mName;
    @Override
        public void onCreate() {
        super.onCreate();
    }
        private String createNotificationChannel(NotificationManager notificationManager, String channelName) {
        // The id is fixed, so repeated starts reuse one channel. Low importance keeps it silent,
        // and public visibility shows it in full on the lock screen.
        String channelId = "smart_call_channelid_all";
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

        private void startForegroundService(String title, String channelName){
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android O; below that the empty id is passed and the
                // compat builder ignores it.
                String channelId = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        channelId = createNotificationChannel(notificationManager,channelName);
                }

                Notification notification = new NotificationCompat.Builder(this, channelId)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.speech_rate)
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

                // From Android 14 the foreground service type is passed explicitly, here special
                // use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        this.startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } else {
                        this.startForeground( ID_SERVICE, notification);
                }
        }

    /**
     * Handles each start. It goes foreground first, then branches on the android.mivovik.shut
     * extra ("shut", "waiting" or "ring"), checks global_enable and enable_tts_settings, and
     * creates a new engine whose onInit continues the work. Any exception is printed, and every
     * path returns START_NOT_STICKY, so the system does not restart the service with a stale
     * intent.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
    	try {
                    mContext = getApplicationContext();
                    String app_name = mContext.getResources().getString(R.string.app_name);
                    String callAppName = mContext.getResources().getString(R.string.callapp_name);
                    // Runs before any return below, so every start, including a null intent or a
                    // "shut" request, first enters the foreground state.
                    startForegroundService(app_name, callAppName);

            // A null intent carries no status, so the service leaves the foreground and stops
            // without speaking.
            if(intent == null) {
                stopForeground(true);
                this.stopSelf();
                return START_NOT_STICKY;
            }
            String status=intent.getStringExtra("android.mivovik.shut");
		mSharePref = SharedPreference.GetInstance(getApplicationContext());
		mSelectedLang = mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);
        sp=PreferenceManager.getDefaultSharedPreferences(mContext);

        // A "shut" request silences and releases the current engine, stops the accelerometer
        // updates and stops the service.
        if(status!=null && status.equals("shut")){
            if(mTexttoSpeak != null) {
                mTexttoSpeak.speak("",TextToSpeech.QUEUE_FLUSH, params);
                mTexttoSpeak.stop();
                mTexttoSpeak.shutdown();
            }
            try {
                if (mAccelerometerPresent && mSensorManager!=null) {
                    mSensorManager.unregisterListener(accelerometerListener);
                }
            }catch (Exception e){

            }
            stopSelfHelp();
            return START_NOT_STICKY;
        }else if(status!=null && status.equals("waiting")) {
            
            // A waiting call is announced only when speak_during_waiting is on; otherwise this
            // start returns with nothing more done.
            boolean on_waiting=mSharePref.getSettingsBooleanDefault("speak_during_waiting", false);
            phoneNumber=intent.getStringExtra("phoneNumberWait");
            if(on_waiting){
        }else
            return START_NOT_STICKY;
        }else if(status!=null && status.equals("ring")) {
            
            phoneNumber=intent.getStringExtra("phoneNumberRING");
        }

			if(sp != null) {
				boolean on = (sp.getBoolean("global_enable", true));
				if (!on) {
					stopSelfHelp();
                    return START_NOT_STICKY;
				}
                
				
				// start_interval defaults to "500". A value such as "abc" throws in parseInt and
				// falls back to 500 ms.
				String delay = sp.getString("start_interval","500");
				if(delay != null){
					try{
					mIntialDelay = Integer.parseInt(delay);
					} catch(Exception e) {
						mIntialDelay = 500;
					}
				}
				
			}
            
    		
			Helper.getInstance();
            
			boolean enable_tts = false;
			
			// This local copy shadows the field for the rest of the method.
			final SharedPreference mSharePref = this.mSharePref;
			if(mSharePref != null) {

				// When TTS is enabled, annoucer_call is set true here; stopSelfHelp and onDestroy
				// set it false again.
				enable_tts = mSharePref.getSettingsBooleanDefault("enable_tts_settings", true);
				if(!enable_tts) {
					stopSelfHelp();
					return START_NOT_STICKY;
				}
				else mSharePref.saveSettingsBoolean("annoucer_call", true);			
			}
       
			// The engine of an earlier start is shut down before it is replaced.
			if(mTexttoSpeak != null)
				mTexttoSpeak.shutdown();
			// onInit on this service runs once the engine is ready; nothing is spoken before that.
			mTexttoSpeak = new TextToSpeech(mContext, CallAnnoucerIncomingSer.this);
			// From Android P the number is cleared, so onInit uses the fixed utterance id and
			// playMsg speaks only the phrase. Below P the number from the intent is kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                phoneNumber = null;
                
            } else
                return START_NOT_STICKY;
		
        } catch(Exception e) {
            e.printStackTrace();
        }
		return START_NOT_STICKY;
    }
	
    /**
     * Marks the announcer inactive, silences and releases the engine, drops any pending SPEAK, and
     * puts the media volume back when sayHello changed it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        final SharedPreference mSharePref = this.mSharePref;

        if(mSharePref != null) {
            mSharePref.saveSettingsBoolean("annoucer_call", false);
        }
        if(mTexttoSpeak != null) {
        mTexttoSpeak.speak("",TextToSpeech.QUEUE_FLUSH, params);
        mTexttoSpeak.stop();
        mTexttoSpeak.shutdown();
        }
        if(mHandler != null) {
            mHandler.removeMessages(SPEAK);
        }
        try {
            if(mResetVol) {
                mAudioManager.setStreamVolume(STREAM_MUSIC, mOriginalVolume, 0);
            }
        } catch(Exception e) {
            mResetVol = false;
        }

    }
    /**
     * Shared stop path for disabled or shut starts. It clears annoucer_call and stops the
     * accelerometer updates, then leaves the foreground before stopSelf.
     */
    private void stopSelfHelp(){
        final SharedPreference mSharePref = this.mSharePref;

        if(mSharePref != null) {
            mSharePref.saveSettingsBoolean("annoucer_call", false);
        }try {
            if (mAccelerometerPresent && mSensorManager!=null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }
        }catch (Exception e){

        }
        stopForeground(true);
        this.stopSelf();


    }
    public IBinder onBind(Intent intent) {
        return null;
    }

    
/**
 * Engine callback that does nothing unless initialisation succeeded. It chooses the language from
 * select_locale through Utils.checkLocal, posts NOTI when that language is unavailable, sets the
 * stream and utterance id, then posts SPEAK after mIntialDelay.
 */
@Override
public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				if(mTexttoSpeak == null)
					return;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                if(sp != null) {
                    String lang = sp.getString("select_locale", Utils.DEFAULT_LANG);
                    newLocal = Utils.checkLocal(getApplicationContext(), lang, mTexttoSpeak);
                }
				String debugStatus ="null";
                // Starts as missing data, so if the availability check throws, the language counts
                // as unavailable and setLanguage is skipped.
                Integer result=TextToSpeech.LANG_MISSING_DATA;
                try{
                	result = mTexttoSpeak.isLanguageAvailable(newLocal);
                	debugStatus = debugStatus+"2."+result;
                }catch(Exception e){
                	debugStatus =debugStatus +"3. Exception";
                }
                
                	// LANG_AVAILABLE and the higher country and variant codes pass; negative codes
                	// such as missing data or not supported skip setLanguage.
                	if(result>=TextToSpeech.LANG_AVAILABLE){
                		try{
	                		if(newLocal == null)
	                			mTexttoSpeak.setLanguage(Locale.US);
	                		else
	                			mTexttoSpeak.setLanguage(newLocal);
	            		
                		} catch (Exception e) {
                			
                            mTexttoSpeak.setLanguage(Locale.US);
                            
                        }
                	}else{
						// mCountry holds the language named in its own tongue plus the country,
						// and the notification is posted two seconds later.
						if(newLocal !=null) {
							// Notify that the selected language is not available
							mCountry = newLocal.getDisplayLanguage(newLocal) + " (" + newLocal.getDisplayCountry() + ")";
							mHandler.sendEmptyMessageDelayed(NOTI, 2000);
							debugStatus = debugStatus + "7xcetp";
						}

                	}



                // Speech plays on the media stream by default; sayHello switches to the alarm
                // stream when a wired headset is plugged in.
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(STREAM_MUSIC));
                if(phoneNumber == null) {
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartAnnouncercall");
                } else
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+phoneNumber.hashCode());

                mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);

            } catch(Exception e) {
            	e.printStackTrace();
            }
		}
	}

    /**
     * Runs from SPEAK. It builds the phrase and reads ringer mode, headset and settings, returning
     * without speaking when any of them rule the announcement out. Otherwise it saves and sets the
     * volumes, applies pitch and rate, and queues the first SPEAK_MSG.
     */
    private void sayHello() {
    	try {
    		mRepeatCount = 0;
    		mRingMaxVol = 0;
            mOriginalRingVolume = 0;

            // A non-empty start_text setting overrides the default phrase.
            speechText = this.getString(Helper.getCallMessage(Utils.strFromLocale(""+newLocal), Build.VERSION.SDK_INT));
            
    		if(mSharePref != null) {
            String text = mSharePref.getSettingsStringDefault("start_text", speechText);
            if(text != null && text.length() > 0) {
            	speechText = text;
            	}
           }
    		if(params != null) {

                if(phoneNumber == null)
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartAnnouncercall");
                        else
    			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+phoneNumber.hashCode());
    		}
    		// Only the first accelerometer in the list is used.
    		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    		List<Sensor> availableSensors =
    			mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
    		if (availableSensors.size() > 0)
    		{
    			mAccelerometerPresent = true;
    			mAccelerometerSensor = availableSensors.get(0);
    		}
    		mAudioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
    		mRingVolumeReset = true;
    		// Set once the music volume has been saved and changed below, so an announcement
    		// skipped before that leaves onDestroy nothing to put back.
    		mResetVol = false;
    		boolean play_silent = false, play_vibrate = false, play_normal = false
			, enable_tts = false, only_headphones=false;
    		mNormal = false;
    		boolean silent=false, vibrate = false;
    		// One of silent, vibrate or mNormal becomes true for the three ringer modes; any other
    		// mode leaves all three false, and nothing is spoken.
    		switch(mAudioManager.getRingerMode()){
            case AudioManager.RINGER_MODE_SILENT:
               
            	silent=true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                
            	vibrate=true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
               
            	mNormal=true;
                break;
            }
    		if (sp != null) {
    			enable_tts = (sp.getBoolean("enable_tts_settings", true));
    			play_silent = sp.getBoolean("play_silent", true);
    			play_vibrate = sp.getBoolean("play_vibrate", true);
    			play_normal = sp.getBoolean("play_Normal", true);
			mUnknown = sp.getBoolean("alert_contacts_numbers", false);
			mTurntoMute = sp.getBoolean("turn_over_to_mute",true);
			mLowVolume = sp.getBoolean("low_tts_volume",false);
			only_headphones=sp.getBoolean("only_on_headphones",false);
			}
    		// With a wired headset the speech moves to the alarm stream.
    		boolean headsetOn=mAudioManager.isWiredHeadsetOn();

            if(headsetOn){
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(STREAM_ALARM));
            }
            
            // Checked before the accelerometer is registered, so an announcement skipped for lack
            // of headphones registers no listener.
            if(only_headphones && !headsetOn)
            	return;
    		if(mAccelerometerPresent && mTurntoMute)
			mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, 
	                  SensorManager.SENSOR_DELAY_NORMAL);
    		if(!enable_tts)
    			return;
    		// The current ringer mode must have its own play setting on. For example, vibrate mode
    		// with play_vibrate false returns here even when play_silent is true.
    		boolean play = false;
    			if(silent && play_silent)
    				play = true;
    		if (play != true){

                if(vibrate && play_vibrate)
    				play = true;
            }
    		if (play != true){
    			if(mNormal && play_normal)
    				play = true;
            }

            if (play != true) {
                return;
            }
    		mRepeatNo=0;
            try{
             // Both volumes are saved before either is changed, so the completion listener can put
             // them back.
             mOriginalVolume = mAudioManager.getStreamVolume(STREAM_MUSIC);
             mOriginalRingVolume = mAudioManager.getStreamVolume(STREAM_RING);
             }catch(Exception e){
            	 mResetVol=false;
             }
     		mRingMaxVol = mAudioManager.getStreamMaxVolume(STREAM_RING);
            mSpeechRateData = mSharePref.getSettingsStringDefault("speech_rate_key", "10");
            mVolumeData = mSharePref.getSettingsStringDefault("volume_settings", "10");
            mSpeechPitchData = mSharePref.getSettingsStringDefault("speech_pitch_key", "10");

            mRepeatNumData = mSharePref.getSettingsStringDefault("repeat_num", "1");
            mRepeatDelay = mSharePref.getSettingsStringDefault("middle_interval", "1000");
            int volumeInt = 10;
           
            // Values are parsed in order, so one bad value, such as a pitch of "x", makes all five
            // fall back to their defaults, including those already parsed. A speech rate of "15"
            // gives 1.5.
            try {
            	
                mSpeechPitch = Float.parseFloat(mSpeechPitchData.trim()) / 10;
                mSpeechRate = Float.parseFloat(mSpeechRateData.trim()) / 10;
                mRepeatNo = Integer.parseInt(mRepeatNumData.trim());
                mRepeatDelayData = Integer.parseInt(mRepeatDelay.trim());
                volumeInt = Integer.parseInt(mVolumeData);
                
            } catch (NumberFormatException e) {
            	mSpeechPitch = 1;
                mSpeechRate = 1;
                mRepeatNo = 1;
                mRepeatDelayData = 1000;
                volumeInt = 10;
                }
            try{
               	// The media volume is set to the raw setting value. The ringer is halved with
               	// integer division, so a maximum of 7 gives 3.
               	mAudioManager.setStreamVolume(STREAM_MUSIC, volumeInt, 0);
               	if(mLowVolume && mNormal){
               		mAudioManager.setStreamVolume(STREAM_RING, mRingMaxVol/2, 0);
               		mRingVolumeReset = true;
               	}
               	
               }catch(Exception e){
               	mResetVol=false;
               }
            // Set even when the volume calls above threw, so the saved media volume is still
            // restored later.
            mResetVol = true;
            if(phoneNumber == null) {
                mName=null;
            } else {
                mName = ContactChecker.getContactName(getApplicationContext(), phoneNumber);
            }
            // Without a number, only Android P and later go on to speak; below P the method ends
            // here.
            if(phoneNumber == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                } else
                    return;
            }

			mTexttoSpeak.setPitch(mSpeechPitch);
			mTexttoSpeak.setSpeechRate(mSpeechRate);
			// The message is only queued here. mHandlerSpeak handles it on this same thread after
			// sayHello returns, so the completion listener below is already set when playMsg
			// speaks.
			mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
			// Each playMsg gives the utterance that ends its repetition the id "Done", and only
			// that id drives repetition and the volume restore.
			mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                @Override
                public void onUtteranceCompleted(String uttId) {
                    if(uttId != null) {
                        if (uttId.equals("Done")) {

                            // With repeat_num 2, the first playMsg makes the count 1, so another
                            // SPEAK_MSG is posted after mRepeatDelayData; the second makes it 2,
                            // and the volumes are restored.
                            if(mRepeatCount == mRepeatNo ) {
                                    // Last repetition finished: restore the original volumes
                                    try{
                                        if(mLowVolume && mRingVolumeReset && mAudioManager!=null && mNormal ) {
                                            // An original ring volume of 1 is not restored as it
                                            // was but raised to 90 percent of the maximum,
                                            // truncated, so a maximum of 7 gives 6.
                                            if (mOriginalRingVolume == 1) {
                                                mAudioManager.setStreamVolume(STREAM_RING, (int) (mRingMaxVol * 9.0f / 10.0f), 0);
                                            }else
                                                mAudioManager.setStreamVolume(STREAM_RING, mOriginalRingVolume, 0);
                                            mRingVolumeReset=false;
                                        }
                                        if(mResetVol) {
                                            mAudioManager.setStreamVolume(STREAM_MUSIC, mOriginalVolume, 0);
                                        }
                                    }catch(Exception e){
                                        mResetVol = false;
                                    }
                                }else{
                                mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, mRepeatDelayData);
                            }
                        }
                    }
                }

			});
    	} catch(Exception e) {
    		
    	}
    }
	/**
	 * Speaks one repetition and increments mRepeatCount. From Android P only the phrase is spoken,
	 * with id "Done". Below P the number or contact name is added, and whether the hi_IN locale is
	 * selected sets the word order; the utterance meant to end the repetition carries "Done".
	 */
	private void playMsg() {
		try {
            mRepeatCount++;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                mTexttoSpeak.speak(speechText, TextToSpeech.QUEUE_ADD, params);
            } else {

                if (params != null) {
                    // This placeholder id marks the earlier utterances of a repetition, so their
                    // completions are ignored.
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
                }
                if (!mUnknown) {
                    if (mName == null) {
                        // Unknown caller: speak the number digit by digit
                        if (mSelectedLang != null && !mSelectedLang.contains("hi_IN"))
                            mTexttoSpeak.speak(speechText, TextToSpeech.QUEUE_ADD, params);
                        int length = phoneNumber.length();

                        for (int i = 0; i < length; ++i) {
                            char c = phoneNumber.charAt(i);

                            // Plus and minus signs are skipped, and each other character is spoken
                            // alone. For "+1-23" the utterances are "1", "2" and "3", and "3"
                            // carries the "Done" id unless hi_IN is selected.
                            if (c == '+' || c == '-') {
                                continue;
                            }
                            String toSpeak = ("" + c);
                            if ((i + 1) == length) {
                                if (mSelectedLang != null && !mSelectedLang.contains("hi_IN")) {
                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                            "Done");
                                }
                                mTexttoSpeak.speak(toSpeak,
                                        TextToSpeech.QUEUE_ADD, params);
                                break;
                            } else {
                                mTexttoSpeak.speak(toSpeak,
                                        TextToSpeech.QUEUE_ADD, params);
                            }

                        }
                        // For hi_IN the phrase follows the digits and ends the repetition.
                        if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                            mTexttoSpeak.speak(speechText, TextToSpeech.QUEUE_ADD, params);
                        }

                    } else {
                        String toSpeak = null;
                        // For hi_IN the name comes before the phrase; otherwise the phrase comes
                        // first and the name is lowercased.
                        if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {
                            toSpeak = mName + " " + speechText;
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                            mTexttoSpeak.speak(toSpeak, TextToSpeech.QUEUE_ADD, params);
                        } else {
                            toSpeak = mName.toLowerCase(Locale.ENGLISH);

                            if (toSpeak == null) {
                                toSpeak = speechText + " " + mName;
                            } else {
                                toSpeak = speechText + " " + toSpeak;
                            }
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                            mTexttoSpeak.speak(toSpeak, TextToSpeech.QUEUE_ADD, params);
                        }
                    }
                } else {

                    // With alert_contacts_numbers on, only callers with a contact name are
                    // announced; for an unknown number nothing is queued.
                    if (mName != null) {
                        String toSpeak = null;
                        if (params != null) {
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
                        }
                        if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {
                            toSpeak = mName + " " + speechText;
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                            mTexttoSpeak.speak(toSpeak, TextToSpeech.QUEUE_ADD, params);
                        } else {
                            toSpeak = mName.toLowerCase(Locale.ENGLISH);
                            if (toSpeak == null) {
                                toSpeak = speechText + " " + mName;
                            } else {
                                toSpeak = speechText + " " + toSpeak;
                            }
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                            mTexttoSpeak.speak(toSpeak, TextToSpeech.QUEUE_ADD, params);
                        }

                    }
                }

            }
        }catch (Exception e ){

        }

	}
	/**
	 * Receives SPEAK_MSG from sayHello and from the completion listener, and plays one repetition
	 * for each.
	 */
	Handler mHandlerSpeak = new Handler( new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == SPEAK_MSG) {
				playMsg();
			}
			return true;
		}
	});
}
