package app.ads.rewarded;

/**
 * A loaded rewarded interstitial ad.
 */
public class RewardedInterstitial {
}
