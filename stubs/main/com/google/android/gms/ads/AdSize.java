// Plain stand-in for the Google Mobile Ads SDK class of the same name, written for this project.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
