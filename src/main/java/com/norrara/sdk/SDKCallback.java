package com.norrara.sdk;

/**
 * Answer to a game's call: "" on success, the error text otherwise.
 */
public interface SDKCallback {
    void onDone(String msg);
}
