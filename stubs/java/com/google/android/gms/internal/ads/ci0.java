// Stand-in for the Google Mobile Ads rewarded-interstitial loader (an ad service, not rebuilt here):
// a load request is accepted and answers nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

import advertising.AdLoadCallbackBase;
import advertising.AdRequest;

public class ci0 {

    public ci0(Context context, String adUnitId) {
    }

    public void d(AdRequest request, AdLoadCallbackBase<?> callback) {
    }
}
