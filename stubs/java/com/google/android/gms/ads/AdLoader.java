// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served): the native ad
// loader. Each load answers on the main thread with one plain native ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always one fixed ad, request ignored; the SDK's loads can fail.
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(
                new NativeAd("Test ad", "A plain native ad from the ads stand-in.", "Install")));
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
