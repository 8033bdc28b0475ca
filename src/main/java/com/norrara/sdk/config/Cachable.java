package com.norrara.sdk.config;

/**
 * A value that TempCache may store; it is stored only while shouldBeCached() is true.
 */
public interface Cachable {
    boolean shouldBeCached();
}
