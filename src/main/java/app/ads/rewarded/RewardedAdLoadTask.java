/*
 * Packages the inputs of one rewarded-ad load into a Runnable, so the load can be posted to any
 * thread or executor. run builds the request and hands it, with the context, ad unit id and
 * callback, to ci0. An IllegalStateException is then passed to af0 rather than escaping.
 */
package app.ads.rewarded;

import android.content.Context;

import com.google.android.gms.internal.ads.af0;
import com.google.android.gms.internal.ads.ci0;

import advertising.AdRequest;

public final class RewardedAdLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest request;
    public final RewardedAdLoadCallback callback;

    public RewardedAdLoadTask(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }


    @Override
    public final void run() {
        try {

            new ci0(this.context,this.adUnitId).d(this.request.build(), this.callback);

        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; it goes to af0 with the load call's label, and
            // any other exception still propagates out of run.
            af0.c(this.context).a(e, "RewardedInterstitialAd.load");
        }

    }
}
