/*
 * Call settings screen. It hosts CallSettingsFragment under the tag "CallSettingsFragment" through
 * AnnouncerBaseActvity, loads ads once on creation and sets the toolbar title on each resume.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.CallSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

public class CallAnnouncerCallSettings extends AnnouncerBaseActvity {

    @Override
    String getFragmentTag() {
        return "CallSettingsFragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new CallSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume through the base class toolbar getter.
        getmToolbar().setTitle(R.string.call_settings);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.decAdsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation calls Utils.decAdsCounter, matching the back path, then finishes this
            // activity itself instead of passing the item to the default handling.
            case android.R.id.home:
                Utils.decAdsCounter();
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void launchActivity(Intent contactIntent) {
        startActivity(contactIntent);
    }
}
