/*
 * Speaks one battery announcement, chosen by the BATTERY_ACT extra, as a foreground service and
 * then stops itself. onStartCommand posts the notification, checks the preference switches, builds
 * the text in toanounce and creates a new TextToSpeech engine with this service as its init
 * listener. onInit sets the language and posts SPEAK to mHandler, whose sayHello checks ringer
 * mode and headphones, sets pitch, rate and music volume, and starts the repeat loop on
 * mHandlerSpeak. Each finished utterance queues the next repeat 500 ms later until mRepeatNo is
 * reached. stopSelfSer and onDestroy undo the sensor listener, the volume change and the engine,
 * which sits in a static field shared across instances.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.core.app.NotificationCompat;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BatteryService extends Service implements TextToSpeech.OnInitListener {
    /**
     * Set to the application context in onStartCommand; onInit reads it, so it relies on
     * onStartCommand having run first.
     */
    public static Context mContext;
    public final String SPEECH_RATE = "speech_rate_key";
    public final String PITCH_RATE = "speech_pitch_key";
    public final String CHANGE_VOLUME_DATA = "volume_settings";
    public final String TURN_TO_MUTE = "turn_over_to_mute";
    protected int mRepeatDelayData;
    /**
     * Message code for mHandlerSpeak; each such message either speaks one more repeat or ends the
     * loop.
     */
    protected static final int SPEAK_MSG = 0;
    protected static final int SPEAK = 100;
    /**
     * Passed to the legacy speak call. onInit puts the audio stream and a first utterance id, and
     * playMsg replaces the id before every repeat so each utterance has its own id.
     */
    HashMap<String, String> params = new HashMap();
    /**
     * Runs sayHello on this thread's looper once TTS init succeeds. Only SPEAK does
     * anything.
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

    private boolean mAccelerometerPresent;
    private Sensor mAccelerometerSensor;
    private AudioManager mAudioManager;
    private String mSpeechRateData;
    private String mVolumeData;
    private String mSpeechPitchData;
    /**
     * Music volume read before sayHello first changes it; onDestroy writes it back only when
     * mResetVol is true.
     */
    private int mOriginalVolume;
    /**
     * Milliseconds between a successful onInit and sayHello.
     */
    private int mIntialDelay = 50;
    private boolean mResetVol;
    private boolean mTurntoMute;
    private float mSpeechPitch;
    private float mSpeechRate;
    private SensorManager mSensorManager;
    // Turning the device face down silences the announcement and stops the service
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[2] is acceleration on the z axis in m/s²; lying face down it reads about
            // -9.8. The int cast truncates toward zero, so -8.7 becomes -8 and passes, while -7.9
            // becomes -7 and does not.
            int zAxis = (int) event.values[2];
            if (zAxis <= -8) {
                if (mTexttoSpeak != null) {
                    // The empty QUEUE_FLUSH call drops any queued repeat before the engine is
                    // stopped and released.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                    stopSelfSer();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Static, so the engine outlives a single start; onStartCommand shuts down the one left here
     * before creating another.
     */
    private static TextToSpeech mTexttoSpeak;
    /**
     * Utterances issued so far, raised in playMsg before each speak. mRepeatNo below is the target
     * from "repeat_bat". UtteranceCompletedListener reads both fields directly.
     */
    int mRepeatCount;
    int mRepeatNo;
    long sms_recievedtime;
    /**
     * Key of the string extra naming the battery event; the constants below are its recognised
     * values.
     */
    public static final String BATTERY_ACT = "bat_act";
    public static final String LOW_BATTERY = "low_bat";
    public static final String OK_BATTERY = "ok_bat";
    public static final String POW_CON = "pow_con";
    public static final String POW_DISCON = "pow_discon";
    /**
     * Id of the ongoing notification passed to startForeground.
     */
    private static final int ID_SERVICE = 11115;
    private SharedPreference mSharePref;
    private SharedPreferences sp;
    private boolean playheadphone;
    private String toanounce;


    /**
     * Builds an ongoing, service-category notification titled with the app name and moves the
     * service to the foreground with it.
     */
    private void startForegroundService(String text, String appName) {
        String channelId;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O; below that the builder ignores the channel
        // id, so an empty one is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Channel changes
            channelId = createNotificationChannel(notificationManager, appName);
        } else {
            channelId = "";
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.battery_ann)
                .setContentTitle(appName)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // From Android 14 the three-argument startForeground declares the special-use foreground
        // service type.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            //foreGroundServiceType=specialUse
            startForeground(ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(ID_SERVICE, notification);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getApplicationContext();

        String text = mContext.getResources().getString(R.string.bat_ann);
        String appName = mContext.getResources().getString(R.string.app_name);
        // Done before any check, so each start, including the early exits below, has posted the
        // foreground notification before stopping.
        startForegroundService(text, appName);

        // Without an intent there is no action to announce, so the notification is removed and the
        // service stops.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        try {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            mSharePref = SharedPreference
                    .GetInstance(getApplicationContext());
            if (mSharePref != null) {
                boolean annoucerCall = mSharePref.getSettingsBoolean("annoucer_call");
                boolean annoucerSMS = mSharePref.getSettingsBoolean("annoucer_sms");
                // When a call or SMS announcement flag is set, battery speech is skipped unless
                // speak_in_call_bat allows it. Example: annoucer_sms true with speak_in_call_bat
                // false leads to the stop below.
                boolean speakInCallBat = prefs.getBoolean("speak_in_call_bat", false);
                boolean globalEnable = prefs.getBoolean("global_enable", true);
                if (!globalEnable) {
                    stopSelfSer();
                    return Service.START_NOT_STICKY;
                }
                if ((annoucerCall || annoucerSMS) && !speakInCallBat) {
                    stopSelfSer();
                    return Service.START_NOT_STICKY;
                }
            }

            if (prefs == null) {
                stopSelfSer();
                return Service.START_NOT_STICKY;
            } else {
                // Defaults to false, so battery announcements stay off until the user turns them
                // on.
                boolean enableBatTTs = prefs.getBoolean("enable_bat_tts", false);
                if (!enableBatTTs) {
                    stopSelfSer();
                    return Service.START_NOT_STICKY;
                }

            }

            // per_bat, default true, appends the current percentage to the disconnect and plug-in
            // messages.
            boolean percentConditionEnable = prefs.getBoolean("per_bat", true);
            String batteryAction = intent.getStringExtra(BATTERY_ACT);
            // Each action has its message; any other (ok_bat) has none and stops the service.
            if (LOW_BATTERY.equals(batteryAction)) {
                toanounce = mSharePref.getSettingsStringDefault("bat_low", "");
            } else if (POW_DISCON.equals(batteryAction)) {
                try {
                    if (percentConditionEnable) {

                        // Passing a null receiver only returns the sticky ACTION_BATTERY_CHANGED
                        // intent and registers nothing.
                        Intent batteryStatus = registerReceiver(null, new IntentFilter(
                                Intent.ACTION_BATTERY_CHANGED));
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        // Level over scale, truncated to a whole percent: level 457 of scale 1000
                        // gives 0.457, then 45.7, then "45".
                        float batteryPct = level / (float) scale;
                        String percentText = "" + (int) (batteryPct * 100);
                        String bat_stepData = mSharePref.getSettingsStringDefault("bat_step", "");
                        String percentSentence = null;
                        // bat_step is a user format string that takes the percent text through one
                        // %s; when it is empty the bundled resource string is used instead.
                        if ((bat_stepData != null) && !bat_stepData.equals("")) {
                            percentSentence = String.format(bat_stepData, percentText);

                        } else {
                            percentSentence = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce), percentText);
                        }
                        toanounce = mSharePref.getSettingsStringDefault("chg_dis", "");
                        // The percentage sentence follows the disconnect text after ". ". Any
                        // exception above, such as a missing sticky intent or a bad format string,
                        // falls back to the plain disconnect text.
                        toanounce = toanounce + ". " + percentSentence;
                    } else {
                        toanounce = mSharePref.getSettingsStringDefault("chg_dis", "");
                    }
                } catch (Exception e) {
                    toanounce = mSharePref.getSettingsStringDefault("chg_dis", "");
                }
            } else if (POW_CON.equals(batteryAction)) {
                try {
                    // toanounce is a field that may still hold an earlier start's text; clearing
                    // it lets the null check below tell whether any plug type matched.
                    toanounce = null;
                    Intent batteryStatus = registerReceiver(null, new IntentFilter(
                            Intent.ACTION_BATTERY_CHANGED));
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // How are we charging?
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    float batteryPct = level / (float) scale;
                    String percentText = "" + (int) (batteryPct * 100);
                    String bat_stepData = mSharePref.getSettingsStringDefault("bat_step", "");
                    String percentSentence = null;
                    if ((bat_stepData != null) && !bat_stepData.equals("")) {
                        percentSentence = String.format(bat_stepData, percentText);

                    } else {
                        percentSentence = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce), percentText);
                    }
                    // Each of the AC, USB and wireless plug types has its own stored message; here
                    // the percentage is joined with a single space.
                    if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                        toanounce = mSharePref.getSettingsStringDefault("chg_con_ac", "");
                        if (percentConditionEnable) {
                            toanounce = toanounce + " " + percentSentence;
                        }
                    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                        toanounce = mSharePref.getSettingsStringDefault("chg_con_usb", "");
                        if (percentConditionEnable) {
                            toanounce = toanounce + " " + percentSentence;
                        }
                    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        toanounce = mSharePref.getSettingsStringDefault("chg_con_wr", "");
                        if (percentConditionEnable) {
                            toanounce = toanounce + " " + percentSentence;
                        }
                    }
                    // Reached when no plug branch matched, for example EXTRA_PLUGGED missing and
                    // read as -1; the generic charging message is used.
                    if (toanounce == null) {
                        toanounce = mSharePref.getSettingsStringDefault("chg_con_chrg", "");
                        if (percentConditionEnable) {
                            toanounce = toanounce + " " + percentSentence;
                        }
                    }
                } catch (Exception e) {
                    // On any failure the generic charging text is spoken without a percentage.
                    toanounce = mSharePref.getSettingsStringDefault("chg_con_chrg", "");
                }
            } else {
                stopSelfSer();
                return Service.START_NOT_STICKY;
            }
            // Speech starts from onInit once this engine is ready. An engine left by an earlier
            // start is released first.
            if (mTexttoSpeak != null) {
                mTexttoSpeak.shutdown();
            }
            // The constructor returns at once; the engine reports readiness later through onInit
            // on this service.
            mTexttoSpeak = new TextToSpeech(mContext, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, since
        // each announcement needs its intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // The saved volume is written back only when sayHello actually changed it.
            if (mResetVol)
                if (mAudioManager != null)
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mOriginalVolume, 0);
        } catch (Exception e) {

        }
        ;
        if (mTexttoSpeak != null) {
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }
        // The listener was registered only when an accelerometer was found, so only then is it
        // removed.
        if (mAccelerometerPresent) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }
        }
        super.onDestroy();
    }


    /**
     * Not bindable; the service works only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onInit(int status) {
        // Only a successful init schedules speech. A failed one stops the service.
        if (status == TextToSpeech.SUCCESS) {
            try {
                if (mTexttoSpeak == null) {
                    return;
                }
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                Locale locale = null;
                if (prefs != null) {
                    // The chosen language, or Utils.DEFAULT_LANG, is resolved to a Locale by
                    // Utils.checkLocal with this engine.
                    String selected_locale = prefs.getString("select_locale",
                            Utils.DEFAULT_LANG);
                    locale = Utils.checkLocal(getApplicationContext(), selected_locale, mTexttoSpeak);
                }
                try {
                    // Negative results from isLanguageAvailable mean missing data or an
                    // unsupported language, so US English is used; a null locale or any exception
                    // falls back the same way.
                    if (mTexttoSpeak.isLanguageAvailable(locale) < 0) {
                        mTexttoSpeak.setLanguage(Locale.US);
                    } else {
                        if (locale == null) {
                            mTexttoSpeak.setLanguage(Locale.US);
                        } else {
                            mTexttoSpeak.setLanguage(locale);
                        }
                    }
                } catch (Exception e) {
                    mTexttoSpeak.setLanguage(Locale.US);
                }

                // Speech goes to STREAM_MUSIC, the stream whose volume sayHello sets and onDestroy
                // restores.
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        String.valueOf(-1258883744));
                // sayHello runs mIntialDelay ms (50) later on the looper that owns mHandler.
                mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stopSelfSer();
        }

    }

    /**
     * Checks whether speech may play now, configures the engine and audio, then starts the repeat
     * loop. Any failed check stops the service with nothing spoken.
     */
    private void sayHello() {
        try {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> listSensor = mSensorManager
                    .getSensorList(Sensor.TYPE_ACCELEROMETER);
            // The first accelerometer listed is the one watched for the face-down gesture.
            if (listSensor.size() > 0) {
                mAccelerometerPresent = true;
                mAccelerometerSensor = listSensor.get(0);
            }
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean silents = false;
            boolean vibrates = false;
            boolean normal = false;
            // Any other ringer mode leaves all three flags false, so the mode filter below finds
            // nothing allowed.
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    silents = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    vibrates = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    normal = true;
                    break;
            }
            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (sp != null) {
                // When off (the default) speech plays in every ringer mode. When on, the current
                // mode must be allowed, for example vibrate mode with play_vibrate false stops the
                // service.
                boolean playOnlyonModes = sp.getBoolean("use_profile_modes_bat", false);
                if (playOnlyonModes) {
                    boolean playsilent = sp.getBoolean("play_silent", true);
                    boolean playvibrate = sp.getBoolean("play_vibrate", true);
                    boolean playNormal = sp.getBoolean("play_Normal", true);
                    // true when the current ringer mode is allowed to speak
                    boolean okToPlay = false;
                    if (silents && playsilent) {
                        okToPlay = true;
                    }
                    if (!okToPlay) {
                        if (vibrates && playvibrate) {
                            okToPlay = true;
                        }
                    }
                    if (!okToPlay) {
                        if (normal && playNormal) {
                            okToPlay = true;
                        }
                    }

                    if (!okToPlay) {
                        stopSelfSer();
                        return;
                    }
                }
                // Face-down muting is on unless the user turned it off.
                mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
                playheadphone = sp.getBoolean("only_on_headphones", false);
            }
            boolean wiredHeadset = mAudioManager.isWiredHeadsetOn();
            // With only_on_headphones set, speech plays only while isWiredHeadsetOn reports a
            // wired headset.
            if (playheadphone && !wiredHeadset) {
                stopSelfSer();
                return;
            }
            // Registered only after every check has passed, so the gesture watches just an
            // announcement that is about to play.
            if (mAccelerometerPresent && mTurntoMute)
                mSensorManager.registerListener(accelerometerListener,
                        mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSharePref = SharedPreference
                    .GetInstance(getApplicationContext());
            if (mSharePref == null) {
                stopSelfSer();
                return;
            }

            // Rate and pitch are stored in tenths: "10" gives 1.0, normal, and "15" gives 1.5. The
            // volume value is used as a raw stream index.
            mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE,
                    "10");
            mVolumeData = mSharePref.getSettingsStringDefault(
                    CHANGE_VOLUME_DATA, "10");
            mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE,
                    "10");
            String repeatNoData = mSharePref.getSettingsStringDefault("repeat_bat", "1");
            int volumeToSet = -1;
            // If any value fails to parse, all four fall back to defaults together: pitch and rate
            // 1, one repeat, volume 10.
            try {
                mSpeechPitch = Float.parseFloat(mSpeechPitchData.trim()) / 10;
                mSpeechRate = Float.parseFloat(mSpeechRateData.trim()) / 10;
                mRepeatNo = Integer.parseInt(repeatNoData.trim());
                volumeToSet = Integer.parseInt(mVolumeData);
            } catch (NumberFormatException e) {
                mSpeechPitch = 1;
                mSpeechRate = 1;
                mRepeatNo = 1;
                volumeToSet = 10;
            }

            try {
                // The volume found before the first change is saved so onDestroy can restore it.
                // mResetVol is set only after the change succeeds.
                if (!mResetVol) {
                    mOriginalVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volumeToSet, 0);
                mResetVol = true;
            } catch (Exception e) {
                mResetVol = false;
            }
            mTexttoSpeak.setPitch(mSpeechPitch);
            mTexttoSpeak.setSpeechRate(mSpeechRate);
            // Counting restarts at zero for this announcement.
            mRepeatCount = 0;
            // This only queues the message; sayHello itself runs on the same main looper, so
            // playMsg runs after this method returns, once the progress listener below is set.
            mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
            mTexttoSpeak
                    .setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onDone(String utteranceId) {
                            // Example with mRepeatNo 2: playMsg raises the count to 1, so onDone
                            // queues another message after 500 ms; after the second utterance the
                            // count is 2 and the service stops.
                            if (mRepeatCount >= mRepeatNo) {
                                mHandlerSpeak.removeMessages(SPEAK_MSG);
                                stopSelfSer();
                            } else {
                                mHandlerSpeak.sendEmptyMessageDelayed(
                                        SPEAK_MSG, 500);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {

                        }

                        @Override
                        public void onStart(String utteranceId) {

                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created on the thread that builds the service and drives the repeats; with mRepeatNo 0 the
     * first message goes straight to stopPlayMsg and nothing is spoken.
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

    /**
     * Clears the counter and stops the service once every repeat has been spoken.
     */
    protected void stopPlayMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(SPEAK_MSG);
            mRepeatCount = 0;
            stopSelfSer();
        }
    }

    private String createNotificationChannel(NotificationManager notificationManager, String appName) {
        // The id is fixed; creating a channel whose id already exists adds no second channel, so
        // this runs on every start. IMPORTANCE_LOW keeps the notification silent.
        String channelId = "smart_ann_channelid_all";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }




    private void playMsg() {
        try {
            // The counter is raised before speaking, so the first utterance id is
            // "SmartAnnouncer1" and matches mRepeatCount inside onDone.
            mRepeatCount++;
            if (params != null) {
                params.put(
                        TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "SmartAnnouncer" + mRepeatCount);
            }
            // QUEUE_ADD appends the utterance behind anything the engine is still speaking instead
            // of cutting it off.
            mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-visible and final so UtteranceCompletedListener can end the service. The sensor
     * listener is removed only under the same condition that registered it, and stopSelf then
     * leads to onDestroy.
     */
    final void stopSelfSer() {
        try {
            if (mAccelerometerPresent && mTurntoMute) {
                if (mSensorManager != null) {
                    mSensorManager.unregisterListener(accelerometerListener);
                }
            }
        } catch (Exception e) {
        }
        stopSelf();
    }

}
