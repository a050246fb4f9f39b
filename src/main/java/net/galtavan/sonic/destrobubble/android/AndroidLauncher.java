/*
 * Hosts the game on Android and doubles as its ads controller. onCreate builds the game, registers
 * itself with it and wraps the game view in a layout with a hidden banner pinned to the bottom. It
 * also starts the mobile ads SDK. Once the SDK reports ready, a banner and an interstitial are
 * requested, and the loaded interstitial is kept in a field. Every show and hide method posts its
 * view work through runOnUiThread, so it can be called from the game's render thread. Dismissing
 * an interstitial triggers the request for the next one.
 */
package net.galtavan.sonic.destrobubble.android;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.galtavan.sonic.destrobubble.DestroBubble;
import net.galtavan.sonic.destrobubble.util.AdsController;

public class AndroidLauncher extends AndroidApplication implements AdsController {
    private AdView bannerAd;
    public final static String BANNER_AD_UNIT_ID =
        "ca-app-pub-0000000000000000/0000000000";
    public final static String INTERSTITIAL_AD_UNIT_ID =
        "ca-app-pub-0000000000000000/1111111111";
    private DestroBubble game;
    /**
     * Stays null until a load callback stores an ad. The load callbacks write it, and
     * showInterstitialAd reads it on the UI thread.
     */
    InterstitialAd interstitialAd;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Called only to set up the analytics instance; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Compass and accelerometer are off. Immersive mode hides the system bars, and the
		// wakelock keeps the screen on while the game runs.
		config.useCompass = false;
		config.useAccelerometer = false;
        config.useImmersiveMode = true;
        config.useWakelock = true;
        game = new DestroBubble();
        // The controller is registered before the view exists, so it is already set when the
        // game's create() runs.
        game.registerAdsController(this);
		View gameView = initializeForView(game, config);
        // Must run before the banner is added below, because bannerAd is created there.
        setupAds();
        RelativeLayout layout = new RelativeLayout(this);
        // The game view fills the layout. The banner is added afterwards, so it sits on top of the
        // game view.
        layout.addView(gameView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom edge over the game.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bannerAd, params);
        setContentView(layout);
	}

    private void setupAds() {
        bannerAd = new AdView(this);
        // The banner starts hidden, and only showBannerAd makes it visible.
        bannerAd.setVisibility(View.INVISIBLE);
        bannerAd.setBackgroundColor(Color.BLACK);
        bannerAd.setAdUnitId(BANNER_AD_UNIT_ID);
        // SMART_BANNER sizes the banner to the screen width.
        bannerAd.setAdSize(AdSize.SMART_BANNER);

        // Ad requests wait until the SDK reports its initialization.
        MobileAds.initialize(this, initializationStatus -> loadAd());
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAd.loadAd(adRequest);
        // Only onAdLoaded is overridden. If a load fails, interstitialAd keeps its previous value.
        InterstitialAd.load(
                this,
                INTERSTITIAL_AD_UNIT_ID,
                new AdRequest.Builder()
                        .build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    @Override
    public void showBannerAd() {
        // The visibility is read on the UI thread, after any hide posted before this call.
        runOnUiThread(() -> {
            // Switches to visible only from INVISIBLE, so repeated calls do nothing extra.
            if (bannerAd.getVisibility() == View.INVISIBLE) {
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showInterstitialAd() {
        runOnUiThread(() -> {
            // Does nothing until an interstitial has finished loading.
            if (interstitialAd != null) {
                interstitialAd.show(this);
                // Load the next interstitial once the current one is closed
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The next ad is requested with the application context rather than the
                        // activity.
                        InterstitialAd.load(
                                getApplicationContext(),
                                INTERSTITIAL_AD_UNIT_ID,
                                new AdRequest.Builder().build(),
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;
                                    }
                                }
                        );
                    }
                });
            }
        });
    }

    @Override
    public void hideBannerAd() {
        // Posts every time without checking the current visibility.
        runOnUiThread(() -> bannerAd.setVisibility(View.INVISIBLE));
    }
}
