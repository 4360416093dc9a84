/*
 * Delivers a freshly loaded native ad to MyShareActivity: doInBackground stores it in the
 * activity's nativeAd field, and onPostExecute inflates the ad layout, sets adView and
 * nativeAdView, and shows them in the given container.
 */
package com.ralrodor.name.photo.editor;

import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

class AdLoadTask extends AsyncRunner.AsyncCallback<Boolean> {

    final MyShareActivity activity;
    final NativeAd nativeAd;
    final FrameLayout layout;

    AdLoadTask(MyShareActivity activity, NativeAd nativeAd, FrameLayout layout) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.layout = layout;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground() {
        activity.nativeAd = nativeAd;
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            activity.adView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.nativeAdView = activity.adView.findViewById(R.id.ad);
            activity.showNativeAd(activity.adView, layout);
            // Clearing the field lets requestNativeAd start another task; if inflating or showing
            // throws, this line is skipped and the field stays set.
            activity.adLoadTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
