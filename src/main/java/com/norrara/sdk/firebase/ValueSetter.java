package com.norrara.sdk.firebase;

/**
 * Receives each new value that a database listener builds.
 */
public interface ValueSetter<V> {
    void set(V value);
}
