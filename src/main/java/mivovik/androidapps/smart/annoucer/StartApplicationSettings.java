/*
 * Supplies the settings fragment and its tag to the base activity through the two overrides, sets
 * the toolbar title on each resume, and lowers the ads counter once on each of its two exits: the
 * back key and the toolbar's home button.
 */
package mivovik.androidapps.smart.annoucer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.FirstSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

/**
 * The drawer's Settings screen. Hosts FirstSettingsFragment under its tag. Ads are loaded on
 * create.
 */
public class StartApplicationSettings extends AnnouncerBaseActvity {

    @Override
    String getFragmentTag() {
        return FirstSettingsFragment.FRAGMENT_TAG;
    }

    @Override
    Fragment getRequiredFragment() {
        return new FirstSettingsFragment();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.decAdsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // This path calls finish() directly rather than onBackPressed(), so the counter
                // drops only once here; going through onBackPressed() would lower it a second
                // time.
                Utils.decAdsCounter();
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
