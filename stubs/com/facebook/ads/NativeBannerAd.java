// Stand-in for the Facebook Audience Network SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Every load fails, reported on the main thread. */
public class NativeBannerAd implements Ad {

    private boolean mDestroyed;

    public NativeBannerAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && config.mAdListener != null) {
                    config.mAdListener.onError(NativeBannerAd.this, new AdError(1001, "No fill: ads are not served in this build"));
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static class LoadConfigBuilder {

        private NativeAdListener mAdListener;

        public LoadConfigBuilder withAdListener(NativeAdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(mAdListener);
        }
    }

    public static class LoadConfig {

        private final NativeAdListener mAdListener;

        LoadConfig(NativeAdListener adListener) {
            mAdListener = adListener;
        }
    }
}
