package com.norrara.sdk.concurrent;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;

/**
 * The one executor shared by the SDK. Its tasks wait on one another's futures, so it is unbounded:
 * a cached pool of daemon threads.
 */
public class ListenableFuturePool {
    private static final ListeningExecutorService pool = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(new ThreadFactoryBuilder()
                    .setDaemon(true).setNameFormat("norrara-sdk-%d").build()));

    public static ListeningExecutorService get() {
        return pool;
    }
}
