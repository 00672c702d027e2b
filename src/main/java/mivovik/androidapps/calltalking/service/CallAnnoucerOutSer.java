/*
 * Announces an incoming SMS aloud through text-to-speech. onStartCommand reads the preferences and
 * the start delay, creates the engine, and takes the sender and body from the first PDU in the
 * intent extras. onInit then picks the language and posts SPEAK to the handler after that delay.
 * sayHello checks the ringer mode, headphone and enable settings, sets the music stream volume,
 * and queues the start text, the contact name or the digits of the number, and optionally the
 * body. The service stops when the utterance tagged "Done" finishes, when the phone is turned face
 * down, or when a check fails, and onDestroy restores the saved volume and shuts the engine down.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.helper.ContactChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallAnnoucerOutSer extends Service implements  TextToSpeech.OnInitListener {
    /**
     * Set to the application context in onStartCommand; onInit and the NOTI handler read it, so
     * they rely on a start having run first.
     */
    public static Context mContext = null;
    private String mCountry;
    public String phoneNumber;
    private AudioManager mAudioManager;
    private int mOriginalVolume;
    /**
     * Message codes handled by mHandler: SPEAK runs sayHello, NOTI posts the language
     * notification.
     */
    protected static final int SPEAK = 100;
    protected static final int NOTI = 300;
    private String mMessageBody;
    private float mSpeechPitch;
    private float mSpeechRate;
    private String mRepeatNumData;
    private String mSpeechRateData;
    private String mSpeechPitchData;
    private String mVolumeData;
    private static final boolean DEBUG = false;
    /**
     * True once sayHello has switched the music volume; onDestroy restores mOriginalVolume only
     * while it is set, and sayHello saves a new original only while it is clear.
     */
    private boolean mResetVol;
    /**
     * Milliseconds between a successful engine init and the SPEAK message.
     */
    private int mIntialDelay;
    private String mName;
    private boolean mCustomerCare=false;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private boolean mAccelerometerPresent;
    private boolean mTurntoMute;
    private boolean playheadphone;
    private SharedPreferences sp;
    private SharedPreference mSharePref;
    long sms_recievedtime;
    /**
     * Preference keys read through SharedPreference or the default SharedPreferences in sayHello.
     */
    public final String CHANGE_VOLUME_DATA="volume_settings";
    public final String PITCH_RATE="speech_pitch_key";
    public final String SPEECH_RATE="speech_rate_key";
    public final String UNKNOWN_NUMBERS="what_numbers";
    public final String REPEAT_NUM="repeat_num";
    public final String TURN_TO_MUTE="turn_over_to_mute";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by onInit, which sets the music stream and a first utterance id, and sayHello, which
     * replaces the id with "Done" before queuing the final utterance.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Looks the number up through the PhoneLookup filter URI, stores the first match's display
     * name in mName and returns true; no row, a null cursor or an IllegalArgumentException clears
     * mName and returns false.
     */
    public boolean contactExists(Context context, String number) {

        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME };
            Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null,
                    null);
            try {

                if (cur != null && cur.moveToFirst()) {

                    mName = cur.getString(cur
                            .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    return true;

                }
                mName=null;
                return false;
            } finally {
                // Closed in finally so the cursor is released on both the match and no-match
                // returns.
                if (cur != null)
                    cur.close();
            }
        } catch (IllegalArgumentException e) {
            mName=null;
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no SMS extras, so there is nothing to announce.
        if (intent == null)
            return START_NOT_STICKY;

        mContext = getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (sp == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The same exits as CallAnnoucerSMSSer: the global switch is off, or a call is being announced.
        if (!sp.getBoolean("global_enable", true) || sp.getBoolean("annoucer_call", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Defaults to "500"; text that does not parse, such as "abc", also gives 500, while "1500"
        // makes onInit wait 1.5 seconds before speaking.
        String delay=sp.getString("start_interval_sms", "500");
        if(delay!=null){
            try{
                mIntialDelay=Integer.parseInt(delay);
            }catch(Exception e){
                mIntialDelay=500;
            }
        }
        // Created before the SMS is parsed, so onInit can fire even when the checks below stop the
        // service. The engine of an earlier start is shut down first.
        if (mTexttoSpeak != null)
            mTexttoSpeak.shutdown();
        mTexttoSpeak = new TextToSpeech(mContext, this);
        Bundle _bundleSms = intent.getExtras();
        if (_bundleSms != null) {

            Object[] pdus = (Object[]) _bundleSms.get("pdus");

            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            // Only messages[0] is read, so for an SMS split over several PDUs only the first
            // part's body is kept.
            if ( messages.length > 0) {
                SmsMessage currentMessage = messages[0];

                if (currentMessage == null) {
                    stopSelf();
                    return START_NOT_STICKY;
                }

                phoneNumber = currentMessage.getDisplayOriginatingAddress();

                sms_recievedtime = System.currentTimeMillis();
                mMessageBody = currentMessage.getMessageBody();
            }

            // Senders shorter than 10 characters, such as a 5-digit short code or an alphanumeric
            // name like "BANK", stop the service.
            if (phoneNumber == null || phoneNumber.length() < 10) {
                stopSelf();
                return START_NOT_STICKY;
            }

        }

        // No stop here on success: the service must stay alive for onInit and the delayed SPEAK
        // message.
        return START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {

        try {
            // Put everything back the way it was before we started playing
            // TTS - reset the volume to its earlier level.
            if ( mResetVol) {

                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            mOriginalVolume, 0);
                }
            }
        } catch (Exception e) {
            // A failed restore clears the flag so the volume is not touched again.
            mResetVol = false;
        }

        // mSensorManager is set only once sayHello has run.
        if (mSensorManager != null)
            mSensorManager.unregisterListener(accelerometerListener);

        if (mTexttoSpeak != null) {
            // The empty flush drops any queued utterances before the engine is stopped and
            // released.
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Static, so each new start shuts down and replaces the engine held from any earlier start.
     */
    private static TextToSpeech  mTexttoSpeak = null;


    @Override
    public void onInit(int status) {

        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS  && mTexttoSpeak != null) {
            Locale  newLocal=null;
            SharedPreferences	sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (sp != null) {
                String localLang =sp.getString("select_locale",Utils.DEFAULT_LANG);
                newLocal=Utils.checkLocal(getApplicationContext(),localLang,mTexttoSpeak);
            }

            // Stays -1 if the availability check throws; -1 is below LANG_AVAILABLE (0), as are
            // the missing-data and not-supported codes, so those cases take the else branch.
            int result=-1;
            try{
                result = mTexttoSpeak.isLanguageAvailable(newLocal);
            }catch(Exception e){
            }
            if (result >= TextToSpeech.LANG_AVAILABLE) {
                try{
                    if(newLocal==null)
                        mTexttoSpeak.setLanguage(Locale.US);
                    else
                        mTexttoSpeak.setLanguage(newLocal);
                }catch(Exception e){
                    mTexttoSpeak.setLanguage(Locale.US);
                }
            } else {
                if(newLocal!=null){
                    // Builds text such as "français (France)" for fr_FR on an English device: the
                    // language in its own locale, the country in the default locale.
                    mCountry =newLocal.getDisplayLanguage(newLocal)+" ("+newLocal.getDisplayCountry()+")";
                    // The notification is posted two seconds later, but SPEAK is still scheduled
                    // below, so the engine speaks in whatever language it already has.
                    mHandler.sendEmptyMessageDelayed(NOTI, 2000L);
                }
            }
            // Routes speech to the music stream, the stream whose volume sayHello changes and
            // onDestroy restores.
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC + "");// Setting Stream Music

            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + "smartAnnouncer".hashCode());
            mHandler.sendEmptyMessageDelayed(SPEAK,mIntialDelay);


        }
        else // no engine: nothing will be spoken, so no "Done" would end the service
            stopSelf();

    }

    /**
     * Delays SPEAK and NOTI through this handler so onInit returns at once.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK:
                    sayHello();
                    break;

                case NOTI:
                    Utils.createNotification(mContext,mCountry, true);
                    break;

                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Say hello with the correct options.
     */
    @SuppressWarnings("deprecation")
    private void sayHello() {

        // The first accelerometer found is kept for the turn-to-mute listener.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> listOfSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (listOfSensors.size() > 0) {
            mAccelerometerPresent=true;
            mAccelerometerSensor = listOfSensors.get(0);
        }

        // The resource text is used unless "start_text_sms" holds a non-empty string.
        String start=getString(R.string.sms_start_msg);

        if(sp!=null)
        {
            String customStart=sp.getString("start_text_sms", null);
            if(customStart!=null && customStart.length()>0)
                start=customStart;
        }
        boolean silentEnabled;
        boolean vibrateEnabled;
        boolean normalEnabled;
        final boolean iSWired;
        boolean play;
        boolean smsEnabled;
        boolean mUnknown;

        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

        // Get ringer mode.
        smsEnabled=mUnknown=silentEnabled=vibrateEnabled=normalEnabled=play =false;

        final boolean silentMode;
        final boolean vibrateMode;
        final boolean normalMode;
        // A ringer mode not listed leaves all three modes false, so play stays false and the
        // service stops.
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                silentMode =true;
                vibrateMode =false;
                normalMode=false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                silentMode =false;
                vibrateMode = true;
                normalMode=false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                silentMode =false;
                vibrateMode =false;
                normalMode=true;
                break;
            default:
                silentMode =false;
                vibrateMode =false;
                normalMode=false;
        }




        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(sp!=null){

            smsEnabled=sp.getBoolean("enable_tts_sms_settings", true);

            silentEnabled=sp.getBoolean("play_silent", false);
            vibrateEnabled=sp.getBoolean("play_vibrate", false);
            normalEnabled=sp.getBoolean("play_Normal", true);
            mUnknown=sp.getBoolean(UNKNOWN_NUMBERS, false);
            mTurntoMute=sp.getBoolean(TURN_TO_MUTE, false);
            playheadphone=sp.getBoolean("only_on_headphones", false);
        }
        iSWired=mAudioManager.isWiredHeadsetOn();
        // Headphone-only mode without a wired headset stops before any volume or sensor change.
        if(playheadphone && !iSWired){
            stopSelf();
            return;
        }else if(mAccelerometerPresent && mTurntoMute){
            // Registered before the enable and mode checks; if those stop the service, onDestroy
            // unregisters it.
            mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }


        if(!smsEnabled){

            stopSelf();
            return;
        }


        play=false;

        // Play only when the current ringer mode's setting is on; for example vibrate mode with
        // play_vibrate false stops the service.
        if(silentMode && silentEnabled)
            play=true;
        if(!play && vibrateMode && vibrateEnabled)
            play=true;
        if(!play && normalMode && normalEnabled)
            play=true;

        if(!play){
            stopSelf();
            return;
        }



        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        if(mSharePref==null){
            stopSelf();
            return;
        }

        // Pitch and rate are stored in tenths: "10" gives 1.0 and "15" gives 1.5. Volume is used
        // as a raw stream index, and any parse failure resets all four values to their defaults.
        mSpeechRateData=mSharePref.getSettingsStringDefault(SPEECH_RATE,"10");
        mVolumeData=mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA,"10");
        mSpeechPitchData=mSharePref.getSettingsStringDefault(PITCH_RATE,"10");
        mRepeatNumData=mSharePref.getSettingsStringDefault(REPEAT_NUM,"1");
        int mRepeatNo=1;
        int volume=0;
        try {
            mSpeechPitch=Float.parseFloat(mSpeechPitchData.trim());
            mSpeechPitch=mSpeechPitch/10;
            mSpeechRate=Float.parseFloat(mSpeechRateData.trim());
            mSpeechRate=mSpeechRate/10;
            mRepeatNo=Integer.parseInt(mRepeatNumData.trim());
            volume=Integer.parseInt(mVolumeData);
        } catch (NumberFormatException e) {
            mRepeatNo=1;
            mSpeechPitch=1;
            mSpeechRate=1;
            volume = 10;
        }
        try {
            // Switch the music stream volume and keep the previous volume around; a later SMS
            // finds it already switched and keeps the first saved one.
            if (!mResetVol)
                mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, 0);
        } catch (Exception e) {
            mResetVol = false;
        }

        // From here onDestroy puts the music volume back to mOriginalVolume.
        mResetVol = true;

        // A null name makes the number be spelled out below.
        mName= ContactChecker.getContactName(getApplicationContext(), phoneNumber);
        if(phoneNumber==null || phoneNumber.length()<10){
            stopSelf();
            return;
        }


        mTexttoSpeak.setPitch(mSpeechPitch);
        mTexttoSpeak.setSpeechRate(mSpeechRate);
        // The last utterance queued carries the id "Done"; once it is spoken the service stops,
        // which puts the volume back.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
        // Stops the service once the utterance tagged "Done" has been spoken.
        mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String uttId) {
                if ("Done".equals(uttId))
                    stopSelf();
            }
        });
        boolean speakContents=sp.getBoolean("speak_sms_content", false);

        // Each pass queues the start text, then the name or the digits, then the body if enabled.
        for (int mRepeatNoCounter = 0 ; mRepeatNoCounter < mRepeatNo; mRepeatNoCounter++) {

            mTexttoSpeak.speak(start,TextToSpeech.QUEUE_ADD, null);
             /* Check the customer care numbers */
            if(mCustomerCare){
                mTexttoSpeak.speak("Tele Marketing", TextToSpeech.QUEUE_ADD, null);
                stopSelf();
                return;
            }

            // Each character is its own utterance, so "+15551234567" becomes 12 utterances read
            // one by one instead of as a single large number.
            if(mName==null){
                int len=phoneNumber.length();
                for(int i=0;i<len;i++){
                    String character=phoneNumber.charAt(i)+"";
                    mTexttoSpeak.speak(character, TextToSpeech.QUEUE_ADD, null);
                }
            }else{
                // A known name is spoken once with "Done" and the method returns, so the repeat
                // count and the body are not used in this case; with the unknown-numbers setting
                // on, the name is skipped and the body follows.
                if(!mUnknown){
                    mName=mName.toLowerCase(Locale.ENGLISH);
                    // The name is the last utterance, so it carries "Done".
                    mTexttoSpeak.speak(mName, TextToSpeech.QUEUE_ADD, params);
                    return;

                }

            }
            if(speakContents) {
                mTexttoSpeak.speak(getString(R.string.msg_is),
                        TextToSpeech.QUEUE_ADD, null);
                // Lowercased like the name before speaking.
                mMessageBody =mMessageBody.toLowerCase(Locale.ENGLISH);
                mTexttoSpeak.speak(mMessageBody, TextToSpeech.QUEUE_ADD,
                        null);
            }

        }
        // An empty utterance after the last pass carries "Done".
        mTexttoSpeak.speak("", TextToSpeech.QUEUE_ADD, params);
        return;
    }
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Face down, the z-axis reads about -9.8; the cast truncates toward zero, so -8.7
            // becomes -8 and passes, while -7.9 becomes -7 and does not.
            float z_value=event.values[2];
            // Phone turned face down: silence the announcement
            if((int)z_value<=-8){


                if(mTexttoSpeak!=null){
                    mTexttoSpeak.speak("",TextToSpeech.QUEUE_FLUSH, null);
                    mTexttoSpeak.stop();
                    // After shutdown the engine cannot speak again, so the rest of this
                    // announcement is dropped and no "Done" comes: the service stops here.
                    mTexttoSpeak.shutdown();
                }
                stopSelf();

            }
        }

        // Accuracy changes need no action.
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


}
