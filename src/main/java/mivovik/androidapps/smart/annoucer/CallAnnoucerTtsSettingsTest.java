/*
 * Dialog-themed screen that speaks a test phrase with the saved speech rate, pitch and volume. The
 * TextToSpeech engine is created in onCreate, and once onInit reports success, checkDataInstalled
 * resolves the saved locale, fills in the phrase and decides whether the voice is missing. Each
 * play press reruns that check and then either shows the download dialog or calls TestSound, which
 * sets the music volume and posts SPEAK so that mHandler runs speakWords 50 ms later. The dialog's
 * OK switches to US English and runs the engine data check, whose result plays the test or shows
 * the dialog again, and onDestroy shuts the engine down and restores the volume.
 */
package mivovik.androidapps.smart.annoucer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class CallAnnoucerTtsSettingsTest extends Activity implements TextToSpeech.OnInitListener {
    /**
     * Same key string as CallAnnoucerTtsSettings.SPEECH_RATE, so both screens read one stored
     * value.
     */
    static final String SPEECH_RATE = "speech_rate_key";
    /**
     * Being static, this is shared by all instances: each onCreate replaces it, and onDestroy
     * stops whatever engine is stored at that moment.
     */
    private static TextToSpeech mTestToSpeak;
    private Context mContext;

    /**
     * Raw preference strings: pitch and rate are stored in tenths, so "15" becomes 1.5, and volume
     * is a music-stream volume index.
     */
    private String mVolumeData, mSpeechPitchData, mSpeechRateData;
    protected Locale mSelLocale;
    public final String PITCH_RATE = "speech_pitch_key";
    private SharedPreference mSharePref;
    private float mSpeechPitch, mSpeechRate;
    /**
     * The music-stream volume before the first test playback of this screen, restored in
     * onDestroy.
     */
    private int mOriginalVolume = 7;
    private AudioManager mAudioManager;
    private TextInputLayout mTestStringEd;
    private ImageButton mCheckSettings;
    /**
     * Set by checkDataInstalled when the saved voice is missing and read by the play button right
     * after that check.
     */
    private boolean mNeedtoDownlaod;
    private String country;
    /**
     * Locale named in the download dialog, built from the saved locale string rather than the
     * resolved one.
     */
    private Locale mDialogLocale;
    /**
     * What TestSound posts to mHandler; onDestroy removes pending ones so speech can't start after
     * shutdown.
     */
    protected static final int SPEAK = 100;


    /**
     * Created with no Looper argument during activity construction, so it runs on the main thread;
     * returning true marks each message as handled.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SPEAK) {
                speakWords();
            }
            return true;
        }
    });

    /**
     * Phrase spoken when the text field is empty; it comes from the resolved locale's test message
     * resource.
     */
    private String mTestString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog style applies when the window is
        // built.
        super.setTheme(R.style.Theme_AppCompat_Light_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_layout);
        mContext = getApplicationContext();
        // onInit is called later, once the engine is ready; only then does checkDataInstalled fill
        // in the default phrase.
        mTestToSpeak = new TextToSpeech(mContext, this);
        mTestStringEd = findViewById(R.id.test_string_ti);
        Helper.getInstance();
        mSharePref = SharedPreference.GetInstance(getApplicationContext());

        if (mSharePref != null) {
            // The defaults of "10" give rate 1.0, pitch 1.0 and volume 10 once TestSound parses
            // them.
            mVolumeData = mSharePref.getSettingsStringDefault(CallAnnoucerTtsSettings.CHANGE_VOLUME_DATA, "10");
            mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
            mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
        }

        mCheckSettings = findViewById(R.id.check_settings);
        mCheckSettings.setBackgroundResource(Utils.sPlayDrawable);
        // The check runs on each press so that a locale saved elsewhere since the last check is
        // noticed before playing.
        mCheckSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.decAdsCounter();
                checkDataInstalled();
                if (mNeedtoDownlaod) {
                    showDialogDownload();
                } else {
                    TestSound();
                }
            }
        });

        findViewById(R.id.done_button_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "finishActivityTest" as true before closing; this class never reads it.
                mSharePref.saveSettingsBoolean("finishActivityTest", true);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The screen's resources always resolve in English, whatever the device language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }


    /**
     * Builds a dialog that can't be cancelled by back or outside touch. Its message names
     * mDialogLocale, or falls back to generic text, followed by advice chosen by network state. OK
     * switches to US English and Cancel closes the screen.
     */
    protected void showDialogDownload() {
        AlertDialog.Builder builder;
        // When Utils.sAndroidGB is set the builder uses the default theme; otherwise it uses
        // Utils.sDialogTheme.
        if (Utils.sAndroidGB) {
            builder = new AlertDialog.Builder(CallAnnoucerTtsSettingsTest.this);
        } else {
            builder = new AlertDialog.Builder(CallAnnoucerTtsSettingsTest.this, Utils.sDialogTheme);
        }
        builder.setCancelable(false);
        String networkMsg = "";
        if (!Utils.haveNetworkConnection(getApplicationContext())) {
            networkMsg = this.getApplicationContext().getResources().getString(R.string.language_msg3);
        } else {
            networkMsg = this.getApplicationContext().getResources().getString(R.string.language_msg2);
        }
        String dialogmsg = "";
        try {
            if (mDialogLocale != null) {
                // For Locale("de","DE") with an English default locale this gives "Deutsch
                // (Germany)", which is then placed into the language_changed format.
                dialogmsg = mDialogLocale.getDisplayLanguage(mDialogLocale) + " (" + mDialogLocale.getDisplayCountry() + ")";
                dialogmsg = String.format(getResources().getString(R.string.language_changed), dialogmsg);
            } else {
                dialogmsg = this.getApplicationContext().getResources().getString(R.string.language_msg2);
            }
        } catch (Exception e) {
            dialogmsg = this.getApplicationContext().getResources().getString(R.string.language_msg2);
        }
        builder.setMessage(dialogmsg + "\n\n" + networkMsg);
        builder.setTitle(getString(R.string.language_miss));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Saves "en_US", the string form of Locale.US, as select_locale, so the next
                    // checkDataInstalled resolves to US English.
                    mSelLocale = Locale.US;
                    mTestToSpeak.setLanguage(Locale.US);
                    Utils.getRessetingPermission(getApplicationContext());
                    mSharePref.saveSettingsString("select_locale", "" + mSelLocale);
                    String toastText = getString(R.string.lang_changed) + " " + getString(R.string.lang_changed_sub);
                    try {
                        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    mTestString = getApplicationContext().getResources().getString(Helper.getTestMessage(Utils.strFromLocale("" + mSelLocale)));
                    if (mTestString == null)
                        mTestString = getString(R.string.test_line);
                    // Unlike checkDataInstalled, this overwrites whatever the user typed with the
                    // new locale's phrase.
                    mTestStringEd.getEditText().setText(mTestString);
                    try {
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
                    } catch (ActivityNotFoundException anfe1) {
                        // the outer catch tells the user the check is not supported
                        throw anfe1;
                    }
                } catch (ActivityNotFoundException anfe) {
                    try {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.notsupported), Toast.LENGTH_LONG).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume; the play button sets it again through checkDataInstalled before
        // reading it.
        mNeedtoDownlaod = false;
    }


    /**
     * The three values are read again on each press so that changes made in the settings screen
     * apply. For example, pitch "15" and rate "8" give 1.5 and 0.8, and if any of the three fails
     * to parse, all three reset to 1, 1 and 10.
     */
    protected void TestSound() {
        mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
        mVolumeData = mSharePref.getSettingsStringDefault(CallAnnoucerTtsSettings.CHANGE_VOLUME_DATA, "10");
        mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
        int volume = 10;

        try {
            mSpeechPitch = (Float.parseFloat(mSpeechPitchData.trim()) / 10);
            mSpeechRate = (Float.parseFloat(mSpeechRateData.trim()) / 10);
            volume = Integer.parseInt(mVolumeData);
        } catch (NumberFormatException e) {
            mSpeechPitch = 1;
            mSpeechRate = 1;
            volume = 10;
        }
        // The volume is saved before the first change only, so onDestroy restores the user's
        // volume, not that of an earlier playback.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        try {
            // A SecurityException is ignored and playback goes on at the current volume.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (java.lang.SecurityException e) {
        }
        // Speech starts through mHandler 50 ms after the volume change, not directly.
        mHandler.sendEmptyMessageDelayed(SPEAK, 50);
    }

    /**
     * A non-empty text field replaces mTestString, so the last typed phrase is remembered; an
     * empty field keeps the locale's default phrase.
     */
    private void speakWords() {
        mTestToSpeak.setSpeechRate(mSpeechRate);
        mTestToSpeak.setPitch(mSpeechPitch);
        String testString = mTestStringEd.getEditText().getText().toString();
        if (!TextUtils.isEmpty(testString)) {
            mTestString = testString;
        }
        mTestToSpeak.speak(mTestString,
                TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
                null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The volume is restored only if TestSound ran, since mAudioManager is created there;
     * otherwise the stream is left untouched.
     */
    @Override
    public void onDestroy() {
        if (mTestToSpeak != null) {
            mTestToSpeak.stop();
            mTestToSpeak.shutdown();
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
        }
        if (mHandler != null) {
            mHandler.removeMessages(SPEAK);
        }
        super.onDestroy();
    }

    /**
     * On any other status no locale is resolved and the text field stays empty until play is
     * pressed.
     */
    @Override
    public void onInit(int initStatus) {
        if (initStatus == TextToSpeech.SUCCESS) {
            checkDataInstalled();
        }
    }

    /**
     * A pass plays the test at once; any other result shows the download dialog again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                TestSound();
            } else {
                showDialogDownload();
            }
        }
    }


    /**
     * The instance initializer runs at construction, so this is 111 before any dialog can use it.
     */
    private int MY_DATA_CHECK_CODE = 111;

    /**
     * Resolves the saved locale and puts its test phrase in the text field. When the voice is
     * missing, it sets mNeedtoDownlaod and mDialogLocale, else it clears mNeedtoDownlaod.
     * mTestToSpeak must already exist.
     */
    private void checkDataInstalled() {
        mSelLocale = null;
        // each check decides afresh whether the voice is missing
        mNeedtoDownlaod = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String savedLocale = null;
        if (sharedPreferences != null) {
            // Utils.checkLocal resolves the saved string against the engine, and the result can
            // differ from what was saved.
            savedLocale = sharedPreferences.getString("select_locale", Utils.DEFAULT_LANG);
            mSelLocale = Utils.checkLocal(getApplicationContext(), savedLocale, mTestToSpeak);
            mTestString = getString(Helper.getTestMessage(Utils.strFromLocale("" + mSelLocale)));
            if (mTestString == null)
                mTestString = getString(R.string.test_line);
            // Filled when empty only, so a Play press keeps the text the user typed.
            if (TextUtils.isEmpty(mTestStringEd.getEditText().getText()))
                mTestStringEd.getEditText().setText(mTestString);
            // A saved "fr_FR" that resolves to "en_US" fails this comparison, so the voice counts
            // as missing and the dialog names French (France). Utils.strsFromLocale must return at
            // least a language and a country here.
            if (savedLocale == null || !savedLocale.equalsIgnoreCase("" + mSelLocale)) {
                mNeedtoDownlaod = true;
                String[] localeStr = Utils.strsFromLocale(savedLocale);
                mDialogLocale = new Locale(localeStr[0], localeStr[1]);
                return;
            }
        }
        boolean available;
        try {
            // Only LANG_COUNTRY_AVAILABLE (1) or LANG_COUNTRY_VAR_AVAILABLE (2) pass;
            // LANG_AVAILABLE (0), missing data (-1), not supported (-2) and any exception all
            // count as missing.
            available = mTestToSpeak.isLanguageAvailable(mSelLocale) > TextToSpeech.LANG_AVAILABLE;
        } catch (Exception e) {
            available = false;
        }
        if (available) {
            try {
                // mSelLocale is null only when the preferences were null and no locale was
                // resolved.
                if (mSelLocale == null) {
                    mTestToSpeak.setLanguage(Locale.US);
                } else {
                    mTestToSpeak.setLanguage(mSelLocale);
                }
            } catch (Exception e) {
                // If setting the resolved locale throws, the engine falls back to US English.
                mTestToSpeak.setLanguage(Locale.US);
            }
            return;
        }
        mNeedtoDownlaod = true;
        // savedLocale is null only when the preferences were null. The dialog then shows the generic
        // message.
        if (savedLocale != null) {
            String[] localeStr = Utils.strsFromLocale(savedLocale);
            mDialogLocale = new Locale(localeStr[0], localeStr[1]);
        }
    }


}
