/*
 * Audio settings screen that hosts AudioSettingsFragment and requests a banner after creation. Its
 * public constants are preference keys shared with other classes. Leaving by the home button or
 * back decrements the ad counter in Utils. doTroubleShoot clears two stored announcer keys and
 * starts the TTS engine's data check, and onActivityResult then either confirms with a toast or
 * opens the voice-data installer.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import mivovik.androidapps.calltalking.preffrags.AudioSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

import com.facebook.ads.AdView;

public class CallAnnoucerTtsSettings extends AnnouncerBaseActvity {
    /**
     * Request code that ties doTroubleShoot's startActivityForResult to onActivityResult; the test
     * screen uses its own code, 111.
     */
    private final int MY_DATA_CHECK_CODE = 0;
    /**
     * CallAnnoucerTtsSettingsTest reads CHANGE_VOLUME_DATA through this constant and uses the same
     * strings for pitch and rate.
     */
    public static final String CHANGE_VOLUME_DATA = "volume_settings";
    public static final String PITCH_RATE = "speech_pitch_key";
    public static final String SPEECH_RATE = "speech_rate_key";
    public static final String ENABLE_PHONE_MODES = "play_in_modes";
    public static final String PLAY_TEST = "test_settings";
    public static final String TROUBLE_SHOOT = "troubleshoot_app";
    public static final String TURN_TO_MUTE = "turn_over_to_mute";
    private LinearLayout mAdViewLayout;
    private AdView mFbAdView;
    private com.google.android.gms.ads.AdView mGAdview;

    @Override
    String getFragmentTag() {
        return "AudioSettingsFragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new AudioSettingsFragment();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getmToolbar().setTitle(R.string.action_settings);
    }


    /**
     * Home and back both decrement the ad counter before the screen closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Utils.decAdsCounter();
        finish();
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.decAdsCounter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pass result means the engine reports its voice data as installed.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // Inform user that TTS is set up
                try {
                    Toast.makeText(getApplicationContext(), R.string.begin_app, Toast.LENGTH_LONG).show();
                } catch (WindowManager.BadTokenException e) {
                }
            } else {
                // somehow language data is missing. Direct to install voice data.
                try {
                    // The installer is started only when the package manager resolves a handler,
                    // so a device without one returns quietly; an ActivityNotFoundException still
                    // leads to the "not supported" toast.
                    PackageManager pm = getPackageManager();
                    if (pm == null)
                        return;
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ResolveInfo resolved = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolved != null)
                        startActivity(installIntent);
                } catch (ActivityNotFoundException anfe1) {
                    try {
                        Toast.makeText(getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        }
    }


    /**
     * Removes "annoucer_call" and "annoucer_sms" with a synchronous commit, then asks the TTS
     * engine to check its data. The result comes back to onActivityResult with MY_DATA_CHECK_CODE,
     * and if no activity handles the check a "not supported" toast is shown.
     */
    public void doTroubleShoot() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor ed = settings.edit();
        ed.remove("annoucer_call");
        ed.remove("annoucer_sms");
        ed.commit();
        try {
            PackageManager pm = getPackageManager();
            if (pm == null)
                return;
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            this.startActivityForResult(installIntent, MY_DATA_CHECK_CODE);
        } catch (ActivityNotFoundException anfe1) {
            try {
                Toast.makeText(getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
