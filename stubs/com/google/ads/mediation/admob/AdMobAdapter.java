// Stand-in for the Google Mobile Ads SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.google.ads.mediation.admob;

/** Only used as the key class in AdRequest.Builder.addNetworkExtrasBundle. */
public class AdMobAdapter {
}
