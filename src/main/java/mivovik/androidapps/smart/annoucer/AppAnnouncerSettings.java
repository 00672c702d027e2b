/*
 * Hosts the per-app announcing settings fragment and puts an interstitial ad in front of the
 * installed-apps list. One interstitial is requested at creation and kept until shown.
 * launchAppActivity shows it when one is ready and Utils.showAds allows; the list then opens from
 * the dismissal callback, and otherwise it opens directly. Each dismissal requests the next ad, so
 * at most one request or one loaded ad exists at a time. The notification-access check runs again
 * on every resume.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.AppSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AppAnnouncerSettings extends AnnouncerBaseActvity {

	private InterstitialAd mInterstitialAds;
	/**
	 * True while a load is in flight. Together with mInterstitialAds, it keeps requests from
	 * overlapping.
	 */
	private boolean adIsLoading;
	
	@Override
	String getFragmentTag() {
		// The base class uses this tag string to find and place the fragment.
		return "SmsSettingsFragment";
	}

	@Override
	Fragment getRequiredFragment() {
		return new AppSettingsFragment(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestNewInterstitial();
		
		// Check Settings
        if(Utils.isNotificationListenerSettingsOn(AppAnnouncerSettings.this)) {
        	// loadAds is called only when notification access is already on.
        	loadAds();    
        }
		
	}
	
	private void requestNewInterstitial() {
		// Returns early while a load is pending or an unshown ad is held, so repeated calls issue
		// no extra request.
		if (adIsLoading || mInterstitialAds != null) {
	        return;
	    }
	    adIsLoading = true; 
	    AdRequest.Builder builder = new AdRequest.Builder();
	    InterstitialAd.load(this, getString(R.string.admob_interstitial),builder.build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clearing the flag lets a later call try again; nothing here retries on
                        // its own.
                        adIsLoading = false;
                        mInterstitialAds = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        adIsLoading = false;
                        mInterstitialAds = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Cleared before the new request, because requestNewInterstitial
                                // returns early while an ad is still held.
                                mInterstitialAds = null;
                                requestNewInterstitial();
                                // The list opens after the ad, so the user reaches it whether the
                                // ad was watched or skipped.
                                Intent appsIntent = new Intent(AppAnnouncerSettings.this,CallAnnouncerInstalledApps.class);
                                startActivity(appsIntent);
                                Log.d("TAG", "The ad was dismissed.");

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // A failed show goes on as a dismissal: the ad is dropped, the
                                // next one requested and the list opened.
                                mInterstitialAds = null;
                                onAdDismissedFullScreenContent();
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }
                });
    }

	@Override
	protected void onResume() {
		// Set to other_apps on each resume, replacing any title the toolbar had.
		getmToolbar().setTitle(R.string.other_apps);
		super.onResume();
        // Runs on every resume, so if the user returns from system settings without granting
        // access, the dialog appears again.
        checkSettings();
	}

	public void launchAppActivity() {
        // Worked example: if an ad is loaded and showAds returns true, the ad shows and the list
        // opens when it is dismissed. If no ad is ready yet, the list opens at once.
        if (mInterstitialAds != null && !adIsLoading && Utils.showAds()) {
        	mInterstitialAds.show(this);
        } else {
            Intent appsIntent = new Intent(this,CallAnnouncerInstalledApps.class);
            startActivity(appsIntent);
        }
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
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
			finish();
			return true;
        } else if (itemId == R.id.settings_enable) {
            try {
                Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivityForResult(settingsIntent, 0);
            } catch (Exception e) {
                try {
                    Toast.makeText(getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
                } catch (WindowManager.BadTokenException exce) {
                }
                finish();
            }
            return true;
        }
		return super.onOptionsItemSelected(item);
	}
}
