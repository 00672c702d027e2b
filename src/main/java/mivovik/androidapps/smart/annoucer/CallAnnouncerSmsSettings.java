/*
 * Settings screen for SMS announcing that hands a SmsSettingsFragment, tagged
 * "SmsSettingsFragment", to AnnouncerBaseActvity. It adds a menu action that opens the system
 * notification-listener access settings. Ads are loaded at creation only when Utils reports that
 * notification-listener access is on.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.SmsSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

public class CallAnnouncerSmsSettings extends AnnouncerBaseActvity {

    @Override
    String getFragmentTag() {
        return "SmsSettingsFragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new SmsSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isNotificationListenerSettingsOn(this)) {
            loadAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getmToolbar().setTitle(R.string.sms_settings);
        // checkSettings is rerun on each resume, including the return from the settings screen
        // opened from the menu.
        checkSettings();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ads counter is decremented after the base class has handled the back press.
        Utils.decAdsCounter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.settings_enable) {
            // Any failure to start this screen, such as no activity handling the action, shows a
            // toast and then closes this activity.
            try {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                try {
                    Toast.makeText(getApplicationContext(), R.string.feature_not_supported, Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException e1) {
                }
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void launchActivity(Intent intent) {
        startActivity(intent);
    }
}
