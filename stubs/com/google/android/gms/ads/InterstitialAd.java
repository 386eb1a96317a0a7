// Stand-in for Google Mobile Ads (not served by any registry): loads at once, and show() only
// counts and tells the listener it opened and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static int shownCount;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public static int getShownCount() {
        return shownCount;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shownCount++;
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        }
    }
}
