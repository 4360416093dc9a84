// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served): banner events.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has failure and click callbacks; this has none.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
