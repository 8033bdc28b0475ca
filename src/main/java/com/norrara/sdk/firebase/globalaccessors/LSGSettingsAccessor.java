/*
 * Loads LSG settings once from a database reference on the shared pool and delivers them through a
 * ValueSetter into a static slot. setFromCache can fill that slot earlier. The first init fixes
 * the reference, and later calls share its future.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class LSGSettingsAccessor {
    private static final String TAG = AppTag.getAppTag();

    private static ListenableFuture<LSGSettings> future;

    private static LSGSettings lsgSettings;

    public static synchronized ListenableFuture<LSGSettings> init(
            final DatabaseReference ref)
    {
        // The future is never reset, so a failed read is returned to every later caller, while
        // getLSGSettings keeps whatever the cache supplied.
        if (future == null) {
            future = ListenableFuturePool.get()
                    .submit(new Callable<LSGSettings>() {
                        @Override
                        public LSGSettings call() throws Exception {
                            LSGSettingsSingleEventListener l
                                    = new LSGSettingsSingleEventListener(new ValueSetter<LSGSettings>() {
                                @Override
                                public void set(LSGSettings value) {
                                    // The setter runs before the task returns the field, so the
                                    // task returns this value unless setFromCache replaced it in
                                    // between.
                                    lsgSettings = value;
                                }});
                            ref.addListenerForSingleValueEvent(l);
                            l.await();
                            return lsgSettings;
                        }
                    });
        }
        return future;
    }

    /**
     * Sets the LSG settings from a local cache source.
     * @param settings set from local cache source
     */
    public static void setFromCache(LSGSettings settings) {
        lsgSettings = settings;
        LogF.i(TAG, "LSGSettings were set from Cache");
    }

    /**
     * Logs an error but returns null when neither the read nor the cache has set a value.
     */
    public static LSGSettings getLSGSettings() {
        if (lsgSettings == null) {
            LogF.e(TAG, "LSGSettings aren't initialized ");
        }
        return lsgSettings;
    }
}
