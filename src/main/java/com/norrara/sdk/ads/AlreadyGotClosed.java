package com.norrara.sdk.ads;

/**
 * Handed to the loading screen by AdManager.reallyShowAd; call() tells the ad side that the screen
 * has gone.
 */
public interface AlreadyGotClosed {
    void call();
}
