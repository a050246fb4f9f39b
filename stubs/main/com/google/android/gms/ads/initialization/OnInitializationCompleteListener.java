// Plain stand-in for the Google Mobile Ads SDK interface of the same name, written for this project.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
