/*
 * Serves Cachable values from the SDK-wide cache when they were saved within a configured
 * duration, and otherwise loads a fresh value and stores it. Each class has two entries, the value
 * under its class name and a save timestamp under a prefixed key. Cache hits are read on the
 * ListenableFuturePool and passed to an applier callback so the caller can install them.
 */
package com.norrara.sdk.config;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class TempCache {
	private static final String TAG = AppTag.getAppTag();
	/**
	 * An entry whose age is equal to or greater than this many milliseconds counts as expired.
	 */
	private long cacheDurationMillis;

	public TempCache(long time, TimeUnit timeunit) {
		this.cacheDurationMillis = timeunit.toMillis(time);
	}

	public <C extends Cachable> ListenableFuture<C> getOr(final Class<C> clazz, final GetFreshValue<C> getFreshValue, final ApplyFromCache<C> applier, boolean ignoreExpiration) throws ExecutionException, InterruptedException {
		final String lastSavedMillisKey = "last_saved_millis" + clazz.getName();
		LogF.i(TAG, "Getting cache for " + clazz.getName());
		// A missing timestamp defaults to 0, which marks the class as never saved and makes the
		// age so large that it counts as expired.
		long lastCaching = SDK.getInstance().getCache().get(lastSavedMillisKey, long.class, 0L);
		boolean wasCached = lastCaching > 0;
		long difference = System.currentTimeMillis() - lastCaching;
		boolean cacheExpired = false;
		if (difference >= this.cacheDurationMillis) {
			cacheExpired = true;
		}
		LogF.i(TAG, "Total configured cache duration (min): " + (this.cacheDurationMillis / 60.0 / 1000));
		LogF.i(TAG, "Last cached (min): " + (difference / 60.0 / 1000));
		LogF.i(TAG, "CacheExpired: " + cacheExpired);
		// With ignoreExpiration, any earlier save is reused whatever its age; with nothing saved,
		// the expiry check below forces a fresh load.
		if (ignoreExpiration && wasCached) {
			LogF.i(TAG, "IgnoreExpiration");
			return getFromCacheAndApply(clazz, applier);
		} else if (!cacheExpired) {
			return getFromCacheAndApply(clazz, applier);
		} else {
			Function<C, C> cacheFreshValue = new Function<C, C>() {
				public C apply(C freshValue) {
					if (freshValue.shouldBeCached()) {
						SDK.getInstance().getCache().put(clazz.getName(), freshValue);
						// The timestamp changes only together with the value, so a value that
						// declines caching leaves the earlier entry and its age untouched.
						SDK.getInstance().getCache().put(lastSavedMillisKey, System.currentTimeMillis());
					}
					return freshValue;
				}
			};
			// getFreshValue.get() runs on the calling thread; only the storing step runs on the
			// pool.
			return Futures.transform(getFreshValue.get(), cacheFreshValue, ListenableFuturePool.get());
		}
	}

	private <C extends Cachable> ListenableFuture<C> getFromCacheAndApply(final Class<C> clazz, final ApplyFromCache<C> applier) {
		return ListenableFuturePool.get().submit(new Callable<C>() {
			@Override
			public C call() throws Exception {
				C value = SDK.getInstance().getCache().get(clazz.getName(), clazz);
				applier.apply(value);
				return value;
			}
		});
	}

	/**
	 * Overload that honours the expiry.
	 */
	public <C extends Cachable> ListenableFuture<C> getOr(Class<C> clazz, GetFreshValue<C> getFreshValue, ApplyFromCache<C> applier) throws ExecutionException, InterruptedException {
		return getOr(clazz, getFreshValue, applier, false);
	}
}
