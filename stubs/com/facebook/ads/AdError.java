// Stand-in for the Facebook Audience Network SDK, which is not served here. Only what the app calls; no ads are loaded.
package com.facebook.ads;

/** Handed to the app's failure callbacks. */
public class AdError {
}
