/*
 * Fixes the type parameter of the base load callback to RewardedInterstitial and adds no members.
 */
package app.ads.rewarded;

public abstract class RewardedAdLoadCallback extends advertising.AdLoadCallbackBase<RewardedInterstitial>{


}
