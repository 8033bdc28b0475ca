/*
 * Callbacks that AdManager forwards from its interstitial listener, one per event.
 */
package com.norrara.sdk.ads;

public interface AdEvents {
    void onAdClosed();

    void onAdFailedToLoad(int reason);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
