// Plain stand-in for the Google Mobile Ads SDK type of the same name, written for this project.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
