/*
 * Declares callbacks that show an interstitial ad and show or hide a banner ad.
 */
package net.galtavan.sonic.destrobubble.util;

@SuppressWarnings("EmptyMethod")
public interface AdsController {

    void showInterstitialAd();
    void showBannerAd();
    void hideBannerAd();
}
