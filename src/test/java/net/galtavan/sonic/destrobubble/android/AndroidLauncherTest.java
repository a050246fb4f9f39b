/*
 * Builds the Android launcher activity under Robolectric and checks three things. Its layout must
 * hold the game view and a banner that starts hidden, and the game must get the activity as its
 * ads controller. Banner show and hide, and the interstitial show, must take effect once the main
 * looper has run the work they post.
 */
package net.galtavan.sonic.destrobubble.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import net.galtavan.sonic.destrobubble.DestroBubble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the Android shell builds its layout and drives the banner and interstitial ads. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void shellHoldsGameAndHiddenBannerAndDrivesAds() {
        // setup() takes the activity through create, start and resume, so the layout and ads are
        // built before the checks.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        ViewGroup content = launcher.findViewById(android.R.id.content);
        // The launcher's own layout is the first child of the content view.
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals(2, layout.getChildCount());
        assertSame(((AndroidGraphics) launcher.getGraphics()).getView(), layout.getChildAt(0));
        AdView banner = (AdView) layout.getChildAt(1);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        DestroBubble game = (DestroBubble) Gdx.app.getApplicationListener();
        assertSame(launcher, game.adsController);

        launcher.showBannerAd();
        // The visibility changes are posted to the main thread, so queued tasks must run before
        // the banner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        launcher.hideBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // Showing the interstitial posts its dismissal. After the looper runs, a different ad
        // object must have replaced the first one.
        InterstitialAd first = launcher.interstitialAd;
        assertNotNull(first);
        launcher.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launcher.interstitialAd);
        assertNotSame(first, launcher.interstitialAd);
    }
}
