/*
 * Shows a banner ad inside mAdViewLayout, which this class never assigns, so it must be set before
 * loadAds runs. loadAds puts a Facebook banner in the layout and starts loading it. If that load
 * reports an error, initAdMobXML replaces the layout's contents with an AdMob banner, and that
 * banner's listener shows the layout only once an ad arrives. Subclasses can override the
 * placement id, size and unit id hooks, and onDestroy destroys whichever banners exist.
 */
package mivovik.androidapps.smart.annoucer;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import mivovik.androidapps.calltalking.sp.Utils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds whichever banner is current; loadAds and initAdMobXML both empty it before adding
     * their view, so it never holds two banners.
     */
    protected LinearLayout mAdViewLayout;

    private AdView mFbAdView;
    private com.google.android.gms.ads.AdView mGAdview;

    /**
     * These package-private hooks feed loadAds and initAdMobXML; the defaults read ids from string
     * resources.
     */
    String getRequiredPlacementId() {
        return getApplicationContext().getResources().getString(R.string.fb_banner);
    }

    /**
     * The default Facebook size is the fixed 50-dp-high banner.
     */
    AdSize getRequiredAdSIze() {
        return AdSize.BANNER_HEIGHT_50;
    }

    String getAdMobUnitId() {
        return getApplicationContext().getResources().getString(R.string.admob_unit_id);
    }

    /**
     * The layout is made visible before the Facebook ad has loaded, so its space is taken up
     * front.
     */
    void loadAds() {
        mFbAdView = new com.facebook.ads.AdView(this, getRequiredPlacementId(), getRequiredAdSIze());
        mAdViewLayout.setVisibility(View.VISIBLE);
        if (mAdViewLayout != null) {
            mAdViewLayout.removeAllViews();
            mAdViewLayout.addView(mFbAdView);
        }
        // Only errors need handling here: the banner is already in the layout, so success, clicks
        // and impressions need no action.
        mFbAdView.loadAd(mFbAdView.buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Fall back to an AdMob banner when the Facebook banner fails
                        initAdMobXML();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                })
                .build());
    }

    /**
     * Without a network the layout is just hidden and no request is made. Otherwise the layout
     * stays hidden while any earlier AdMob view is destroyed and the failed Facebook banner is
     * removed, and the new banner's listener shows or hides the layout by outcome.
     */
    private void initAdMobXML() {
        if (Utils.haveNetworkConnection(this)) {
            mAdViewLayout.setVisibility(View.GONE);
            if (mGAdview != null) {
                mGAdview.destroy();
            }
            mGAdview = null;
            if (mAdViewLayout != null) {
                mAdViewLayout.removeAllViews();
            }
            mGAdview = new com.google.android.gms.ads.AdView(this);
            mGAdview.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            mGAdview.setAdUnitId(getAdMobUnitId());
            AdRequest adRequest = new AdRequest.Builder().build();
            mGAdview.loadAd(adRequest);
            mGAdview.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mAdViewLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewLayout.setVisibility(View.VISIBLE);
                }
            });
            // The banner is added while the layout is still hidden; onAdLoaded makes it visible.
            mAdViewLayout.addView(mGAdview);
        } else {
            mAdViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Either banner may be null, for example the AdMob one when the Facebook load never failed.
     */
    @Override
    protected void onDestroy() {
        if (mGAdview != null) {
            mGAdview.destroy();
        }
        if (mFbAdView != null) {
            mFbAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns null until a Facebook error on a connected device has created the fallback banner.
     */
    com.google.android.gms.ads.AdView getmGAdview() {
        return mGAdview;
    }
}
