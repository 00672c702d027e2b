/*
 * Data settings screen. It hosts DataSettingsFragment through AnnouncerBaseActvity, loads ads once
 * on creation and titles the toolbar on every resume.
 */
package mivovik.androidapps.smart.annoucer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.DataSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

public class CallAnnouncerDataSettings extends AnnouncerBaseActvity {

    @Override
    String getFragmentTag() {
        return "DataSettingsFragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new DataSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getmToolbar().setTitle(R.string.data_set);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.decAdsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation mirrors the back path: it calls Utils.decAdsCounter and then finishes
            // here rather than falling through to the superclass.
            case android.R.id.home:
                Utils.decAdsCounter();
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
