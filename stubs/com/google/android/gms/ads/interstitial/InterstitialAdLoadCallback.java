// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the game
// calls. No ad server or renderer is here, so nothing is ever shown.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public abstract void onAdLoaded(InterstitialAd interstitialAd);

    public abstract void onAdFailedToLoad(LoadAdError adError);
}
