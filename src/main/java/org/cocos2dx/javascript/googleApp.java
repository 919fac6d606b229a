/*
 * Loads Google Mobile Ads on APPzhanyi.mainTarget and shows each ad as soon as it loads: a
 * rewarded ad, whose earned reward is passed to the caller's Callback, and an interstitial with no
 * callback. Each call loads a new ad; nothing is kept between calls.
 */
package org.cocos2dx.javascript;

import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class googleApp {
    // Google's sample ad units: put the app's own units here before a release
    public static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public static void showAdvert(final Callback callback) {
        // If the load fails the callback is never called, since only onAdLoaded is overridden.
        RewardedAd.load(APPzhanyi.mainTarget, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // The Message carries nothing from the reward item, only the fact that a reward
                // was earned.
                rewardedAd.show(APPzhanyi.mainTarget, rewardItem -> callback.call(Message.obtain()));
            }
        });
    }

    public static void showInterstitialAd() {
        InterstitialAd.load(APPzhanyi.mainTarget, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.show(APPzhanyi.mainTarget);
            }
        });
    }
}
