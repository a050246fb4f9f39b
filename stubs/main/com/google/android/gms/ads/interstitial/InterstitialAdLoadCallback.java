// Plain stand-in for the Google Mobile Ads SDK class of the same name, written for this project.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
