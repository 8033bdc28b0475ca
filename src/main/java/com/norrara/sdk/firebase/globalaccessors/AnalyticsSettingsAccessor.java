/*
 * Loads analytics settings once from a database reference on the shared pool and keeps them in a
 * static slot that setFromCache can also fill. The first init call fixes the reference, and later
 * calls return the same future whatever reference they pass.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.listeners.AnalyticsSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class AnalyticsSettingsAccessor {
    private static final String TAG = AppTag.getAppTag();

    private static ListenableFuture<AnalyticsSettings> future;

    private static AnalyticsSettings _settings;

    public static synchronized ListenableFuture<AnalyticsSettings> init(
            final DatabaseReference ref)
    {
        // Only the first call submits a read; the future is never reset, so a failed read stays
        // failed for all later callers.
        if (future == null) {
            future = ListenableFuturePool.get()
                    .submit(new Callable<AnalyticsSettings>() {
                        @Override
                        public AnalyticsSettings call() throws Exception {
                            AnalyticsSettings settings = new AnalyticsSettings();
                            AnalyticsSettingsSingleEventListener l
                                    = new AnalyticsSettingsSingleEventListener(settings);
                            ref.addListenerForSingleValueEvent(l);
                            l.await();
                            // Published only after the read completes, so a cached value set
                            // earlier stays visible until then and is then replaced.
                            _settings = settings;
                            return settings;
                        }
                    });
        }
        return future;
    }

    /**
     * Sets the analytics settings from a local cache source.
     * @param settings set from local cache source
     */
    public static void setFromCache(AnalyticsSettings settings) {
        _settings = settings;
        LogF.i(TAG, "AnalyticsSettings were set from Cache");
    }

    /**
     * Logs an error when nothing is stored yet, but still returns null rather than throwing.
     */
    public static AnalyticsSettings getAnalyticsSettings() {
        if (_settings == null) {
            LogF.e(TAG, "AnalyticsSettings aren't initialized ");
        }
        return _settings;
    }
}
