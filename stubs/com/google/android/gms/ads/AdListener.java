// Stand-in for Google Mobile Ads (not served by any registry): only what the app calls.
package com.google.android.gms.ads;

/** Told what happens to an ad; every callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
