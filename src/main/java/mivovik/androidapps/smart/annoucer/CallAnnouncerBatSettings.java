/*
 * Settings screen for battery announcements. It hosts BatterySettingsFragment through the base
 * activity and keeps BatteryStepChargeService in line with two saved switches. On resume it starts
 * the service when step announcements are on, or when plain charge announcements are on and the
 * device runs Android O or later. On pause it reads the same switches again and sends the service
 * either a "hello" or a "shut" extra. Each decision is also logged as an analytics event through
 * the application singleton.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import mivovik.androidapps.calltalking.preffrags.BatterySettingsFragment;
import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.calltalking.sp.Utils;

public class CallAnnouncerBatSettings extends AnnouncerBaseActvity {
    /**
     * Assigned in onResume and read in onPause, so the pause check sees the switch values current
     * at the moment the user leaves the screen.
     */
    private SharedPreferences mSp;

    @Override
    String getFragmentTag() {
        return "DataSettingsFragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new BatterySettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.bat_set);
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (mSp != null) {
            boolean serviceExtraTTS = mSp.getBoolean("enable_batstep_tts", false);
            boolean normalChargeAnn = mSp.getBoolean("enable_bat_tts", false);

            // Plain charge announcements only count from Android O up. For example, enable_bat_tts
            // true with enable_batstep_tts false starts the service on API 26 but not on API 24.
            if (serviceExtraTTS || (normalChargeAnn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {

                SmartAnnouncerApplication.getInstance().trackEvent("StepChargeAnnouncer",
                        "TURNED_ON", "SET_ENABLED");

                Intent serviceIntent = new Intent(getApplicationContext(), BatteryStepChargeService.class);
                // The extra tells the service which way to go: "hello" here, and "shut" in onPause
                // when neither switch applies.
                serviceIntent.putExtra("android.step.shut", "hello");
                // From Android O the service is started with startForegroundService, the platform
                // call for a service that is to run in the foreground; older versions use a plain
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    getApplicationContext().startService(serviceIntent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and up navigation both call Utils.decAdsCounter, so it runs once whichever way the
        // user leaves.
        super.onBackPressed();
        Utils.decAdsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.decAdsCounter();
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSp != null) {
            boolean serviceExtraTTS = mSp.getBoolean("enable_batstep_tts", false);
            boolean normalChargeAnn = mSp.getBoolean("enable_bat_tts", false);

            // This is the same test as onResume, negated. With step off, or charge on only below
            // Android O, the service gets the "shut" extra.
            if (!(serviceExtraTTS || (normalChargeAnn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))) {

                SmartAnnouncerApplication.getInstance().trackEvent("StepChargeAnnouncer",
                        "TURNED_OFF", "SET_DISABLED");

                Intent serviceIntent = new Intent(getApplicationContext(), BatteryStepChargeService.class);
                serviceIntent.putExtra("android.step.shut", "shut");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    getApplicationContext().startService(serviceIntent);
                }
            } else {

                // While a qualifying switch is on, the service is started again with "hello" every
                // time the user leaves this screen, even if it was already running.
                SmartAnnouncerApplication.getInstance().trackEvent("StepChargeAnnouncer",
                        "TURNED_ON", "SET_ENABLED");

                Intent serviceIntent = new Intent(getApplicationContext(), BatteryStepChargeService.class);
                serviceIntent.putExtra("android.step.shut", "hello");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    getApplicationContext().startService(serviceIntent);
                }
            }
        }
    }
}
