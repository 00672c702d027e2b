// Stand-in for the Google Mobile Ads SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.google.android.gms.ads;

/** Handed to the app's failure callbacks. */
public class AdError {
}
