// Stand-in for Google Mobile Ads (not served by any registry): only what the app calls.
package com.google.android.gms.ads.reward;

/** What a watched rewarded video earns: an amount (days of premium here). */
public interface RewardItem {

    int getAmount();
}
