// Stand-in for the Facebook Audience Network SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An empty banner view. Every load fails, reported on the main thread. */
public class AdView extends FrameLayout implements Ad {

    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && config.mAdListener != null) {
                    config.mAdListener.onError(AdView.this, new AdError());
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static class LoadConfigBuilder {

        private AdListener mAdListener;

        public LoadConfigBuilder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(mAdListener);
        }
    }

    public static class LoadConfig {

        private final AdListener mAdListener;

        LoadConfig(AdListener adListener) {
            mAdListener = adListener;
        }
    }
}
