/*
 * Hosts the top-apps fragment on the shared settings frame and requests a banner ad each time the
 * screen resumes.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.TopAppsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AndroidTopApps extends AnnouncerBaseActvity {
	@Override
	String getFragmentTag() {
		return "TopAppsFragment";
	}

	@Override
	Fragment getRequiredFragment() {
		return new TopAppsFragment(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}
	
	 @Override
		protected void onResume() {
	    	super.onResume();
	    	initAdMobXML();
		}
	 
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
			//decrease the ad counter
			Utils.decAdsCounter();	
			finish();
			return true;
        }
        return super.onOptionsItemSelected(item);
	}
    
    private void initAdMobXML() {
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Utils.getAdMobExtras())
	   			 .build();	
	    // The ad view comes from the base class and may be absent, in which case the load is
	    // skipped.
	    if (getmGAdview() != null)
	    	getmGAdview().loadAd(adRequest);
    }
}
