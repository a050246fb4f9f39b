// Plain stand-in for the Google Mobile Ads SDK class of the same name, written for this project.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
