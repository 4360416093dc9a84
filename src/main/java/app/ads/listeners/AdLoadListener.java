/*
 * Callback contract for one ad load: one method receives the failure, the other the loaded ad,
 * each together with a context.
 */
package app.ads.listeners;

import android.content.Context;

import results.AdLoadError;
import results.LoadedAd;

public interface AdLoadListener {

    void onAdError(final Context context,AdLoadError error);

    void onAdReady(final Context context,LoadedAd rewardedAd);

}
