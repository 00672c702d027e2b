// Stand-in for the Facebook Audience Network SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.facebook.ads;

import android.content.Context;

/** Loads as the banner stand-in does: every load fails, reported on the main thread. */
public class NativeBannerAd implements Ad {

    private final AdView mLoader;

    public NativeBannerAd(Context context, String placementId) {
        mLoader = new AdView(context, placementId, null);
    }

    public AdView.LoadConfigBuilder buildLoadAdConfig() {
        return mLoader.buildLoadAdConfig();
    }

    public void loadAd(AdView.LoadConfig config) {
        mLoader.loadAd(config);
    }

    public void destroy() {
        mLoader.destroy();
    }
}
