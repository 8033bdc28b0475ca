package com.norrara.sdk.config;

/**
 * Puts a value that TempCache read back into use.
 */
public interface ApplyFromCache<C> {
    void apply(C value);
}
