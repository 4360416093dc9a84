// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served): SDK start-up,
// which the stand-in does not need.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
