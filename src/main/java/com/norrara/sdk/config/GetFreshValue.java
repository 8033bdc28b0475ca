package com.norrara.sdk.config;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Loads a value that TempCache has no valid copy of.
 */
public interface GetFreshValue<C> {
    ListenableFuture<C> get() throws ExecutionException, InterruptedException;
}
