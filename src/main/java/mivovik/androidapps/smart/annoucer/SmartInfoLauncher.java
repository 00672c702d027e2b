/*
 * Entry screen that picks the next activity, runs a one-time volume setup, then launches that
 * activity after a 200 ms handler delay and finishes itself. It goes to SplashScreen if the
 * first-launch, language-setup or terms-accepted flag is false, otherwise to the main screen. The
 * mobile ads SDK is initialised here.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import mivovik.androidapps.calltalking.sp.SharedPreference;

import com.google.android.gms.ads.MobileAds;

public class SmartInfoLauncher extends AppCompatActivity {

    private static final int LAUNCH_SCREEN = 2002;
    private Intent launchWhatScreen = null;
    private SharedPreference mSharedPrefences;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the activity; LAUNCH_SCREEN is its only message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LAUNCH_SCREEN:
                    finishApp();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_splash);
        mSharedPrefences = SharedPreference.GetInstance(getApplicationContext());
        MobileAds.initialize(this);
        boolean isFirstTimeSet = mSharedPrefences.getSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH);
        boolean isTermsAccepted = mSharedPrefences.getSettingsBoolean(SharedPreference.IS_TERMS_ACCEPTED);
        boolean isLangSetup = mSharedPrefences.getSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP);
        if ((!isFirstTimeSet) || (!isLangSetup) || (!isTermsAccepted)) {
            launchWhatScreen = new Intent(this, SplashScreen.class);
        } else {
            launchWhatScreen = new Intent(this, SmartAnnouncerMainScreen.class);
        }
        // Defaults to true and is set false at once, so the volume block runs only on the first
        // start while preferences persist.
        boolean editVolm = mSharedPrefences.getSettingsBooleanDefault("edit_volume", true);
        if (editVolm) {
            mSharedPrefences.saveSettingsBoolean("edit_volume", false);
            // Fallback maximum used when the audio service cannot be read.
            int max = 15;
            //get the  current media max volume
            try {
                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                max = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception ex) {
                //use defalt
            }

            // Division comes first: a maximum of 15 gives 15/5*4 = 12, and a maximum of 7 gives
            // 1*4 = 4.
            int percent_75 = max / 5 * 4;

            String volStoredStr = mSharedPrefences.getSettingsStringDefault("volume_settings", null);

            // A stored volume is only raised, never lowered: with 12 computed, "5" becomes "12"
            // and "14" stays. An unparseable value counts as 0 and is replaced by the computed
            // value.
            if (volStoredStr != null) {
                int vol_stored = 0;
                try {
                    vol_stored = Integer.parseInt(volStoredStr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (percent_75 > vol_stored) {

                    mSharedPrefences.saveSettingsString("volume_settings", "" + percent_75);
                } else {

                    mSharedPrefences.saveSettingsString("volume_settings", "" + vol_stored);
                }
            } else {
                mSharedPrefences.saveSettingsString("volume_settings", "" + percent_75);
            }

        }
        mHandler.sendEmptyMessageDelayed(LAUNCH_SCREEN, 200);
    }

    /**
     * Finishing keeps this screen out of the back stack.
     */
    private void finishApp() {
        startActivity(launchWhatScreen);
        finish();
    }
}
