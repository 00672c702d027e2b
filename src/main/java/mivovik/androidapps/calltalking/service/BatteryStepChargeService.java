/*
 * Runs as a foreground service that speaks battery news through text-to-speech: each time the
 * battery percentage reaches a multiple of a configured step, and, on Android 8.0 and later, when
 * the charger is connected or disconnected or the battery runs low. onStartCommand either tears
 * everything down for a shut command or creates the shared TextToSpeech engine, checks the enable
 * and call/SMS preferences, and registers mBatInfoReceiver through checkToAnnounce. The receiver
 * builds the text in toanounce and posts SPEAK_MORE to mHandler. sayHello then applies the
 * ringer-profile, headphone, volume, pitch and rate settings and starts the repeat loop on
 * mHandlerSpeak, where playMsg and the utterance listener take turns until the set repeat count
 * has been spoken. The accelerometer listener stops speech when the device lies face down, and
 * onDestroy restores the music volume and releases everything.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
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

public class BatteryStepChargeService extends Service implements TextToSpeech.OnInitListener {

    /**
     * Application context stored by onStartCommand; onInit reads it later to load the locale
     * preference, so onInit must run after at least one start.
     */
    public static Context mContext = null;
    /**
     * Static, so one engine outlives a single onStartCommand call and is reused by later starts
     * until the shut path or onDestroy shuts it down and clears it.
     */
    private static TextToSpeech mTexttoSpeak = null;
    private static final int ID_SERVICE = 112233;

    /**
     * What codes mHandler handles: SPEAK prepares audio settings without speaking, while
     * SPEAK_MORE also starts the spoken repeat loop.
     */
    protected static final int SPEAK = 100;
    protected static final int SPEAK_MORE = 101;
    /**
     * The only code mHandlerSpeak handles; each one either speaks once more or ends the repeat
     * series.
     */
    protected static final int SPEAK_MSG = 0;

    /**
     * Keys read from SharedPreference in sayHello, or from the default preferences for
     * TURN_TO_MUTE.
     */
    public final String CHANGE_VOLUME_DATA = "volume_settings";
    public final String PITCH_RATE = "speech_pitch_key";
    public final String SPEECH_RATE = "speech_rate_key";
    public final String TURN_TO_MUTE = "turn_over_to_mute";

    /**
     * How many times the current text has been queued in this series; playMsg raises it and
     * stopPlayMsg or sayHello(true) sets it back to 0.
     */
    int mRepeatCount;
    /**
     * Target number of repeats, parsed from repeat_bat in sayHello; 0 means the first SPEAK_MSG
     * ends the series without speaking.
     */
    int mRepeatNo;
    private float mSpeechRate;
    private float mSpeechPitch;
    private String mSpeechRateData;
    private String mSpeechPitchData;
    private String mVolumeData;
    /**
     * Music-stream volume seen before this service first changed it; onDestroy writes it back when
     * mResetVol is true.
     */
    private int mOriginalVolume;
    /**
     * True once a volume change has succeeded, so the original is saved only once and restored
     * only if something was changed.
     */
    private boolean mResetVol;
    private AudioManager mAudioManager;
    protected int mRepeatDelayData;
    private SharedPreference mSharePref;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private boolean mAccelerometerPresent;
    private boolean mTurntoMute;
    private boolean playheadphone;
    /**
     * Last step percentage announced, shared by all instances because it is static. It starts at
     * 0, so a first reading of 0% matches it and is not announced.
     */
    private static int controlValue = 0;
    /**
     * Percent step between announcements, from when_annouce_bat.
     */
    private int mAnnounceWhen;
    /**
     * Text that playMsg speaks. The receiver overwrites it on each event, so a newer event
     * replaces a pending one before playback.
     */
    private String toanounce;
    private SharedPreferences sp;
    /**
     * TTS parameters: onInit sets the audio stream, and playMsg replaces the utterance id before
     * each speak call.
     */
    HashMap<String, String> params = new HashMap<String, String>();


    /**
     * Builds the default-importance channel under a fixed id and returns that id for the
     * notification builder; it is called only on Android 8.0 and later, where channels exist.
     */
    private String createNotificationChannel(NotificationManager notificationManager, String channelNmame){
        String channelId = "smart_batann_channelid";
        NotificationChannel channel = new NotificationChannel(channelId, channelNmame,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Posts the ongoing notification and promotes the service to the foreground. Below Android 8.0
     * the channel id stays empty, because the builder does not use channels there.
     */
    private void startForegroundService( String channelNmame, String title){


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "";

        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            channel = createNotificationChannel(notificationManager, channelNmame);
        }


        Notification notification = new NotificationCompat.Builder(this,channel )
                .setOngoing(true)
                .setSmallIcon(R.drawable.battery_ann)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();


        // Android 14 and later take a foreground service type in this call; older releases use the
        // two-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){

            startForeground(ID_SERVICE,notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }else{

            startForeground(ID_SERVICE,notification);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getApplicationContext();
        String channelName = mContext.getResources().getString(R.string.bat_step);
        String channelDesc = mContext.getResources().getString(R.string.bat_sann);
        String appName = mContext.getResources().getString(R.string.app_name);

        // Runs before every early return, so a null-intent or shut start also posts the
        // notification before the service stops.
        startForegroundService(channelName, channelDesc);


        // A null intent means there is nothing to act on, so the service stops at once.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        }

        try {
            String shutCommand = intent.getStringExtra("android.step.shut");
            if (shutCommand != null && shutCommand.equals("shut")) {

                if (mTexttoSpeak != null) {
                    // Speaking an empty string with QUEUE_FLUSH drops queued repeats before the
                    // engine is stopped and released.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                    mTexttoSpeak = null;
                }

                // Clearing the filter makes the next checkToAnnounce take its first branch and
                // register fresh, without an unregister attempt.
                filter = null;

                if (mAccelerometerPresent) {
                    if (mSensorManager != null) {
                        mSensorManager.unregisterListener(accelerometerListener);
                    }

                }

                try {
                    // The receiver may never have been registered; the exception that
                    // unregisterReceiver throws then is only logged.
                    unregisterReceiver(mBatInfoReceiver);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                stopForeground(true);
                stopSelf();
                return Service.START_STICKY;

            }

            if (mTexttoSpeak == null) {
                // Creation is asynchronous: onInit runs later on this listener and sets the
                // language and stream there.
                mTexttoSpeak = new TextToSpeech(mContext, this);
            }


            SharedPreferences spSEttings = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            sp = spSEttings;
            mSharePref = SharedPreference.GetInstance(getApplicationContext());

            // Returns after the engine exists but before any receiver is registered, so no battery
            // event is heard on this start.
            if (spSEttings == null || mSharePref == null) {
                return START_STICKY;

            }

            if (mSharePref != null) {


                boolean announceCall = mSharePref
                        .getSettingsBoolean("annoucer_call");
                boolean announceSms = mSharePref
                        .getSettingsBoolean("annoucer_sms");
                boolean when_in_call = spSEttings.getBoolean("speak_in_call_bat", false);
                boolean globalstatus = spSEttings.getBoolean("global_enable", true);

                if (!globalstatus) {
                    return START_NOT_STICKY;
                }


                // Example: with annoucer_call on and speak_in_call_bat off, the service returns
                // here without registering, so battery events stay silent while call or SMS
                // announcing is enabled.
                if ((announceCall || announceSms) && (!when_in_call)) {
                    return START_NOT_STICKY;
                }


            }


            // Step defaults to "10". A value that does not parse falls back to 10; a step of 0
            // makes the later remainder throw ArithmeticException, which the receiver's catch
            // swallows, so no step is announced.
            String str_announceWhen = mSharePref.getSettingsStringDefault("when_annouce_bat", "10");
            try {
                mAnnounceWhen = Integer.parseInt(str_announceWhen.trim());
            } catch (NumberFormatException e) {
                mAnnounceWhen = 10;
                e.printStackTrace();
            }


            // Must come after mAnnounceWhen and sp are set, because the receiver reads both on
            // each event.
            checkToAnnounce(spSEttings);
            // SPEAK only runs sayHello(false), which prepares the sensor, volume, pitch, rate and
            // utterance listener without queuing speech.
            mHandler.sendEmptyMessageDelayed(SPEAK, 3000);

        } catch (Exception e) {

        }


        return Service.START_NOT_STICKY;
    }

    /**
     * Created on the thread that builds the service, so its messages run on that thread's looper
     * one at a time, after the current callback returns.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SPEAK: {
                    sayHello(false);
                    break;
                }
                case SPEAK_MORE:
                    sayHello(true);
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Delay in ms between an event and the start of speech.
     */
    private int mIntialDelay = 1000;


    /**
     * Handles step changes, charger plug and unplug, and low battery. Each path repeats the
     * global_enable and call/SMS checks, sets toanounce, and posts SPEAK_MORE. Any exception,
     * including a null sp or mSharePref, is swallowed.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {


                if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {


                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Example: level 47 of scale 100 gives 0.47 * 100, truncated to 47. Level 50
                    // gives 50.
                    int percent = (int) (((float) level / scale) * 100);


                    // Only exact multiples of the step go on: with step 10, 47 % 10 = 7 returns
                    // here and 50 % 10 = 0 continues.
                    if (percent % mAnnounceWhen != 0) {
                        return;
                    }


                    // Repeated broadcasts at the same percentage, for instance temperature or
                    // voltage updates at 50%, are spoken once.
                    if (controlValue == percent) {
                        return;
                    }


                    boolean announceCall = mSharePref
                            .getSettingsBoolean("annoucer_call");
                    boolean announceSms = mSharePref
                            .getSettingsBoolean("annoucer_sms");
                    // sp is the field assigned in onStartCommand and again in sayHello.
                    boolean when_in_call = sp.getBoolean("speak_in_call_bat", false);

                    if (!sp.getBoolean("global_enable", true)) {
                        return;
                    }

                    if ((announceCall || announceSms) && (!when_in_call)) {
                        return;
                    }
                    toanounce = "" + percent;
                    // Set before the enable_batstep_tts check. Below Android 8.0 this action is
                    // registered even with that flag off, so the percentage is remembered but not
                    // spoken.
                    controlValue = percent;
                    boolean batStep = sp.getBoolean("enable_batstep_tts", false);
                    if(batStep){
                        String capturedVal = mSharePref.getSettingsStringDefault("bat_step","");
                        if(capturedVal!=null && !capturedVal.equals("")){
                            // The stored bat_step text is a format string that receives the
                            // percent as a string. Example: "%s percent" with 50 gives "50
                            // percent".
                            toanounce =String.format(capturedVal,""+percent);
                        }else{
                            toanounce = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce),""+percent);
                        }
                        // SPEAK_MORE leads to sayHello(true), which resets the repeat count and
                        // queues the first playMsg.
                        mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);
                    }

                } else {

                    // Reached only for the plug, unplug and low actions, which checkToAnnounce
                    // adds only on Android 8.0 and later when enable_bat_tts is on.
                    boolean isenabledChgDischg = sp.getBoolean("enable_bat_tts", false);
                    boolean perBat = sp.getBoolean("per_bat", true);


                    if (!isenabledChgDischg) {
                        return;
                    }


                    if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

                        boolean announceCall = mSharePref
                                .getSettingsBoolean("annoucer_call");
                        boolean announceSms = mSharePref
                                .getSettingsBoolean("annoucer_sms");
                        boolean when_in_call = sp.getBoolean("speak_in_call_bat", false);

                        if (!sp.getBoolean("global_enable", true)) {
                            return;
                        }


                        // As on the step path, speak_in_call_bat lets these events speak while a
                        // call or SMS is announced.
                        if ((announceCall || announceSms) && (!when_in_call)) {
                            return;
                        }

                        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
                        // without registering anything, giving the present level at unplug time.
                        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        int percent = (int) (((float) level / scale) * 100);

                        toanounce = "";
                        if(perBat) {
                            String capturedVal = mSharePref.getSettingsStringDefault("bat_step","");
                            String percentText = ""+percent;
                            if(capturedVal!=null && !capturedVal.equals("")){
                                percentText =String.format(capturedVal,""+percentText);
                            }else{
                                percentText = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce),""+percentText);
                            }
                            // With per_bat on, the result is the chg_dis text, a period and the
                            // formatted percent. Example: chg_dis D and template "%s percent" at
                            // 80 give "D. 80 percent".
                            toanounce = mSharePref.getSettingsStringDefault("chg_dis","") +". "+  percentText;
                        }else{
                            toanounce = mSharePref.getSettingsStringDefault("chg_dis", "");
                        }
                        mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);

                    } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {

                        boolean announceCall = mSharePref
                                .getSettingsBoolean("annoucer_call");
                        boolean announceSms = mSharePref
                                .getSettingsBoolean("annoucer_sms");
                        boolean when_in_call = sp.getBoolean("speak_in_call_bat", false);

                        if (!sp.getBoolean("global_enable", true)) {
                            return;
                        }


                        if ((announceCall || announceSms) && (!when_in_call)) {
                            return;
                        }
                        // Spoken as stored; an unset bat_low gives an empty string.
                        toanounce = mSharePref.getSettingsStringDefault("bat_low", "");
                        mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);

                    } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {

                        boolean announceCall = mSharePref
                                .getSettingsBoolean("annoucer_call");
                        boolean announceSms = mSharePref
                                .getSettingsBoolean("annoucer_sms");
                        boolean when_in_call = sp.getBoolean("speak_in_call_bat", false);

                        if (!sp.getBoolean("global_enable", true)) {
                            return;
                        }


                        if ((announceCall || announceSms) && (!when_in_call)) {
                            return;
                        }

                        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        // Any value other than the three checked below, including -1 when the
                        // extra is absent, matches no branch and leaves toanounce empty.
                        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);


                        int percent = (int) (((float) level / scale) * 100);


                        toanounce ="";
                        // percentText is formatted the same way as on the step path, before the
                        // plug type is known, so every branch below can append it.
                        String capturedVal = mSharePref.getSettingsStringDefault("bat_step","");
                        String percentText = ""+percent;
                        if(capturedVal!=null && !capturedVal.equals("")){
                            percentText =String.format(capturedVal,""+percentText);
                        }else{
                            percentText = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce),""+percentText);
                        }

                        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                            toanounce = mSharePref.getSettingsStringDefault("chg_con_ac","");
                            if(perBat) {
                                toanounce +=" "+percentText;
                            }

                        } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                            toanounce = mSharePref.getSettingsStringDefault("chg_con_usb","");
                            if(perBat) {
                                toanounce +=" "+percentText;
                            }
                        } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                            toanounce = mSharePref.getSettingsStringDefault("chg_con_wr","");
                            if(perBat) {
                                toanounce +=" "+percentText;
                            }
                        }

                        // Unknown plug type or no text configured: use the generic charging message
                        if(toanounce==null || toanounce.isEmpty()){
                            // With per_bat on, an empty AC, USB or wireless text still leaves a
                            // space and the percent, so toanounce is not empty and this fallback
                            // is skipped. The fallback applies to an unmatched plug type, or to
                            // empty text with per_bat off.
                            toanounce = mSharePref.getSettingsStringDefault("chg_con_chrg","");
                            if(perBat) {
                                toanounce +=" "+percentText;
                            }
                        }


                        mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);

                    }
                }
            } catch (Exception e) {

            }


        }
    };
    /**
     * Non-null while checkToAnnounce has registered mBatInfoReceiver with it; the shut path sets
     * it back to null.
     */
    private IntentFilter filter = null;

    /**
     * Registers mBatInfoReceiver for the actions the current preferences need. On a later call it
     * first unregisters the old registration, so the receiver is never registered twice and stale
     * actions are dropped. Both branches build the same filter. Below Android 8.0 only
     * ACTION_BATTERY_CHANGED is added, so plug and low events never arrive there. On 8.0 and
     * later, with both flags off, the filter is empty and nothing is received.
     */
    private void checkToAnnounce(SharedPreferences sp) {

        boolean isenabledChgDischg = sp.getBoolean("enable_bat_tts", false);
        boolean batStep = sp.getBoolean("enable_batstep_tts", false);


        if(filter == null) {
            filter = new IntentFilter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (batStep) {
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);

                }
                if (isenabledChgDischg) {
                    filter.addAction(Intent.ACTION_POWER_CONNECTED);
                    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    filter.addAction(Intent.ACTION_BATTERY_LOW);

                }
            } else {
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            }
            registerReceiver(mBatInfoReceiver, filter);
        }else {
            try {
                unregisterReceiver(mBatInfoReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
            filter = null;
            filter = new IntentFilter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (batStep) {

                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);

                }
                if (isenabledChgDischg) {
                    filter.addAction(Intent.ACTION_POWER_CONNECTED);
                    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    filter.addAction(Intent.ACTION_BATTERY_LOW);

                }
            } else {
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            }
            registerReceiver(mBatInfoReceiver, filter);


        }

    }


    @Override
    public void onDestroy() {
        try {
            // Restores only if sayHello actually changed the volume.
            if (mResetVol) {
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume,0);
                }
            }
        } catch (Exception e) {

        }

        if (mTexttoSpeak != null) {
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
            mTexttoSpeak = null;
        }

        if (mAccelerometerPresent) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }

        }
        // Drops pending SPEAK, SPEAK_MORE and SPEAK_MSG messages so none reach sayHello or playMsg
        // after the engine is released.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerSpeak.removeCallbacksAndMessages(null);
        try {
            // Throws if the shut path or a failed start left the receiver unregistered; the
            // exception is ignored.
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Runs once per engine creation, after onStartCommand has set mContext.
     */
    @Override
    public void onInit(int status) {

        // On any status other than SUCCESS, language and params stay unset.
        if (status == TextToSpeech.SUCCESS) {
            try {
                if (mTexttoSpeak == null) {
                    return;
                }
                SharedPreferences sp =
                        PreferenceManager.getDefaultSharedPreferences(mContext);

                Locale result = null;
                if (sp != null) {
                    // The saved locale key goes to Utils.checkLocal together with the engine, and
                    // its result is used below.
                    String defLang = sp.getString("select_locale",Utils.DEFAULT_LANG);
                    result = Utils.checkLocal(getApplicationContext(), defLang,mTexttoSpeak);

                }


                int resultType;
                try {
                    resultType =
                            mTexttoSpeak.isLanguageAvailable(result);
                } catch (Exception e) {
                    // Any exception counts as -1 and takes the Locale.US branch.
                    resultType = -1;
                }
                // Non-negative results are the LANG_AVAILABLE family, meaning the language can be
                // used; negative results mean missing data or no support.
                if (resultType >= 0) {


                    try {
                        if (result == null) {
                            mTexttoSpeak.setLanguage(Locale.US);

                        } else {
                            mTexttoSpeak.setLanguage(result);
                        }
                    } catch (Exception e) {
                        mTexttoSpeak.setLanguage(Locale.US);
                    }

                } else {
                    // Language data is missing or the language is not supported.
                    mTexttoSpeak.setLanguage(Locale.US);
                }
                // Speech goes to the music stream, the same stream whose volume sayHello sets and
                // onDestroy restores.
                params.put(
                        TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
                // Placeholder id; playMsg replaces it with a numbered id before each utterance.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "-1258883744");

            } catch (Exception e) {

            }
        }
    }

    /**
     * Checks ringer profile and headphone preferences, sets the music volume, pitch and rate, and
     * installs the repeat listener. With true it also starts a new repeat series from count 0.
     * Returning early at any gate means nothing is spoken for that event.
     */
    private void sayHello(boolean isdisconnectedorlow) {

        try {

            // The first accelerometer found is kept for the face-down check; with none,
            // mAccelerometerPresent stays as it was.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> accelerometers = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (accelerometers.size() > 0) {
                mAccelerometerPresent = true;
                this.mAccelerometerSensor = accelerometers.get(0);

            }

            // Exactly one flag becomes 1 for a known ringer mode; an unknown mode leaves all three
            // at 0.
            int normalMode = 0;
            int vibrateMode = 0;
            int silentMode = 0;

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentRingerMode = mAudioManager.getRingerMode();

            switch (currentRingerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    silentMode = 1;
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    vibrateMode = 1;
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    normalMode = 1;
                    break;

                default:
                    break;
            }

            sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            if (sp != null) {

                // With profile modes on, the current mode's play flag must be true. Example:
                // vibrate mode with play_vibrate false returns here. An unknown ringer mode also
                // returns, since no flag is set.
                if (sp.getBoolean("use_profile_modes_bat", false)) {

                    boolean playForSilent = sp.getBoolean("play_silent",
                            true);
                    boolean playForVibrate = sp.getBoolean(
                            "play_vibrate", true);
                    boolean playForNormal = sp.getBoolean(
                            "play_Normal", true);


                    boolean okToPlay = false;
                    okToPlay = (silentMode == 1 && playForSilent) ? true : okToPlay;

                    if (okToPlay != true) {
                        okToPlay = (vibrateMode == 1 && playForVibrate) ? true : okToPlay;
                    }

                    if (okToPlay != true) {
                        okToPlay = (normalMode == 1 && playForNormal) ? true : okToPlay;
                    }
                    if (!okToPlay) {
                        return;
                    }
                }

                // Defaults to true, so face-down muting is on unless the user turned it off.
                mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);


                playheadphone = sp.getBoolean("only_on_headphones", false);

            }

            boolean wiredHeadset = mAudioManager.isWiredHeadsetOn();

            // With only_on_headphones on, speech needs a wired headset.
            if (playheadphone && !wiredHeadset) {
                return;
            }

            if (mAccelerometerPresent) {
                if (mTurntoMute) {
                    // Registered only when the mute preference is on; the shut path and onDestroy
                    // unregister it.
                    mSensorManager.registerListener(accelerometerListener,
                            mAccelerometerSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);

                }
            }

            mSharePref = SharedPreference.GetInstance(getApplicationContext());

            if (mSharePref == null) {

                return;
            }
            // Stored values are tenths: "10" gives 1.0 and "15" gives 1.5 for rate and pitch.
            mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE,
                    "10");
            mVolumeData = mSharePref.getSettingsStringDefault(
                    CHANGE_VOLUME_DATA, "10");
            mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE,
                    "10");
            String str_repeatNo = mSharePref.getSettingsStringDefault(
                    "repeat_bat", "1");

            int volumetoSet = 10;
            try {
                mSpeechPitch = (Float.parseFloat(mSpeechPitchData.trim()) / 10);
                mSpeechRate = (Float.parseFloat(mSpeechRateData.trim()) / 10);
                mRepeatNo = Integer.parseInt(str_repeatNo.trim());
                // The volume text is parsed without trim, unlike the other three values.
                volumetoSet = Integer.parseInt(mVolumeData);

            } catch (NumberFormatException e) {
                // Any single parse failure resets all four values to their defaults, including
                // ones that had already parsed.
                mSpeechPitch = 1;
                mSpeechRate = 1;
                mRepeatNo = 1;
                volumetoSet = 10;

            }
            try {

                // The volume found before the first change is saved, so onDestroy can restore
                // it. mResetVol stays false if setting fails.
                if (!mResetVol) {
                    mOriginalVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // volumetoSet is a raw stream index such as 10, not a percentage.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volumetoSet, 0);
                mResetVol = true;
            } catch (Exception e) {
                mResetVol = false;
            }



            mTexttoSpeak.setPitch(mSpeechPitch);
            mTexttoSpeak.setSpeechRate(mSpeechRate);
            if(isdisconnectedorlow) {
                // The message is handled on this looper only after sayHello returns, so the
                // listener set below is already in place when playMsg speaks.
                mRepeatCount = 0;
                mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
            }

            // Replaced on each sayHello call. onDone runs on the engine's thread and only posts to
            // mHandlerSpeak, so the counters are checked again on the handler's thread.
            mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {

                    // Trace with mRepeatNo 2: after the first utterance the count is 1, not above
                    // 2, so SPEAK_MSG is posted after 500 ms and speaks again. After the second
                    // the count is 2, another SPEAK_MSG is posted, and the handler ends the
                    // series.
                    if (mRepeatCount > mRepeatNo) {
                        mHandlerSpeak.removeMessages(SPEAK_MSG);
                    } else {

                        mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);

                    }

                }


                @Override
                public void onError(String utteranceId) {

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Stops current and queued speech while the device lies face down; it is active only while
     * registered by sayHello.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The z reading is in m/s² and is truncated toward zero, so -8.7 becomes -8 and
            // counts, while -7.9 becomes -7 and does not.
            int zAxis = (int) event.values[2];
            // Device turned face down: silence the announcement
            if (zAxis <= -8) {
                if(mTexttoSpeak!= null) {
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                    mTexttoSpeak.stop();
                }

            }
        }
    };


    /**
     * Each SPEAK_MSG speaks once more while the count is below mRepeatNo; otherwise the count is
     * reset. So with mRepeatNo 1 the text is spoken once, and the next message resets the count to
     * 0.
     */
    Handler mHandlerSpeak = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SPEAK_MSG: {

                    if (mRepeatCount < mRepeatNo) {
                        playMsg();
                    } else {
                        stopPlayMsg();
                    }

                    break;
                }
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Resets the count so the next series starts at zero; mHandler is set when the service is
     * built, so the check passes.
     */
    protected void stopPlayMsg() {
        if (mHandler != null) {
            mRepeatCount = 0;

        }

    }

    /**
     * Each call raises the count and queues one utterance with a numbered id. Example: the second
     * repeat uses id SmartAnnouncer2. QUEUE_ADD lets the utterance follow anything already queued
     * instead of cutting it off.
     */
    private void playMsg() {

        if (mTexttoSpeak == null) {
            return;
        }
        mRepeatCount += 1;

        if (params != null) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer" + mRepeatCount);
        }
        mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);


    }


}
