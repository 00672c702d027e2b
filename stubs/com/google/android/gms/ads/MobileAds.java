// Stand-in for the Google Mobile Ads SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: there is no ad service to start. */
    public static void initialize(Context context) {
    }
}
