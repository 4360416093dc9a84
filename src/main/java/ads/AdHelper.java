package ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.name.photo.editor.R;

/**
 * Loads native ads for the screens and binds them into the ad_unified layout. Every loaded ad is
 * also kept in the AdManager, so the next screen can show it at once.
 */
public class AdHelper {

    /** A native ad for a given slot of a list. */
    public interface SlotAdListener {
        void onNativeAdLoaded(NativeAd nativeAd, int slot);
    }

    private final Context context;
    private final AdManager adManager = new AdManager();
    private boolean exitPrompted;

    public AdHelper(Context context) {
        // The application context, so the helper holds no screen that made it.
        this.context = context.getApplicationContext();
    }

    /** The screen width in dp sets the adaptive banner size. */
    public void setScreenWidth(int widthDp) {
        // The adaptive banner's height follows this width, and the size is shared through the
        // AdManager.
        adManager.setBannerSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp));
    }

    /** Runs the action that the given placement leads to; this app shows no full-screen ad first. */
    public void scheduleAction(Runnable action, int placement) {
        // Runs at once, on the caller's thread.
        action.run();
    }

    public AdManager getAdManager() {
        return adManager;
    }

    /** Loads an ad for the given container; the container gets it through the listener. */
    public void loadNativeAd(FrameLayout container, int height, String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        loadNativeAd(adUnitId, listener);
    }

    public void loadNativeAd(int slot, String adUnitId, SlotAdListener listener) {
        // Wraps the listener so that the slot given here comes back with the ad.
        loadNativeAd(adUnitId, nativeAd -> listener.onNativeAdLoaded(nativeAd, slot));
    }

    public void loadNativeAd(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        new AdLoader.Builder(context, adUnitId)
                .forNativeAd(nativeAd -> {
                    // The kept ad is replaced before the listener runs, so getAdManager() already
                    // returns the new ad inside it.
                    adManager.setNativeAd(nativeAd);
                    listener.onNativeAdLoaded(nativeAd);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Puts the ad's headline, body and call to action into ad_unified's views, hiding those the
     * ad lacks (and the body when compact), then hands the ad to its view.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean compact) {
        // The asset views are registered before setNativeAd below, so the ad view knows them when
        // it gets the ad.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        setText(adView.getHeadlineView(), nativeAd.getHeadline());
        // When compact, null is passed, so the body view is hidden whatever the ad holds.
        setText(adView.getBodyView(), compact ? null : nativeAd.getBody());
        setText(adView.getCallToActionView(), nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
    }

    private static void setText(View view, String text) {
        // A null text hides the view, and setText(null) leaves it empty.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        ((TextView) view).setText(text);
    }

    public void onConsentGranted() {
        MobileAds.initialize(context);
    }

    public void setExitPrompted(boolean exitPrompted) {
        this.exitPrompted = exitPrompted;
    }

    /**
     * Called when the home screen goes. After the exit prompt the app is closing, so the kept ad is
     * freed; otherwise (the screen is only being recreated) it stays for the new screen.
     */
    public void release() {
        if (exitPrompted && adManager.getNativeAd() != null) {
            adManager.getNativeAd().destroy();
            adManager.setNativeAd(null);
        }
        // The flag is cleared on every release, so it must be set again before each exit.
        exitPrompted = false;
    }
}
