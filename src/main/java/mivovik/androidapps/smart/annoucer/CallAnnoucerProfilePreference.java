/*
 * Profile settings screen that gives AnnouncerBaseActvity's fragment hooks a CallLogProfileLoader
 * under the tag "profile_fragment", requests a banner right after creation and sets the toolbar
 * title on each resume.
 */
package mivovik.androidapps.smart.annoucer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.CallLogProfileLoader;

public class CallAnnoucerProfilePreference extends AnnouncerBaseActvity {

    @Override
    String getFragmentTag() {
        return "profile_fragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new CallLogProfileLoader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getmToolbar() != null) {
            getmToolbar().setTitle(R.string.profilesettings);
        }
    }

    /**
     * The home (up) button closes the screen; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
