/*
 * Builds the app settings by reading a defaults node and then an app-specific node into one shared
 * object. It then starts attribution and copies attribution's aff id onto the result. The work
 * runs once on the shared pool, memoized in a static future, and setFromCache can supply a value
 * beforehand that the completed load replaces.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.listeners.AppSettingsSingleEventListener;
import com.norrara.sdk.firebase.listeners.DefaultSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class AppSettingsAccessor {

    private static ListenableFuture<AppSettings> future;
    private static final String TAG = AppTag.getAppTag();
    private static AppSettings appSettings;

    public synchronized static ListenableFuture<AppSettings> init(
            final DatabaseReference appDefaultRef, final DatabaseReference appConfigRef)
    {
        // Only the first call's references are used; later calls get the same future, including a
        // failed one.
        if (future == null) {
            future = ListenableFuturePool.get().submit(new Callable<AppSettings>() {
                @Override
                public AppSettings call() throws Exception {
                    AppSettings settings = new AppSettings();
                    DefaultSettingsSingleEventListener l1 =
                            new DefaultSettingsSingleEventListener(settings);
                    AppSettingsSingleEventListener l2 = new AppSettingsSingleEventListener(settings);
                    // Both listeners write into the same settings object, and the app node is
                    // requested only after the defaults listener's await returns, so app-specific
                    // data is written after the defaults.
                    appDefaultRef.addListenerForSingleValueEvent(l1);
                    l1.await();
                    appConfigRef.addListenerForSingleValueEvent(l2);
                    l2.await();
                    // Published once both reads are in, so while they load getAppSettings keeps
                    // returning the cached value, if any. Attribution sets its aid on this object.
                    appSettings = settings;
                    LogF.i(TAG, "Initializing AttributionManager");
                    // This runs inside the callable, so an exception here fails the future even
                    // though appSettings has already been set.
                    SDK.getInstance().getAttribution().init();
                    LogF.i(TAG, "Firebase AppSettingsListeners ary ready");
                    String aid = SDK.getInstance().getAttribution().getAffId();
                    // A null id leaves whatever aid the settings already carry.
                    if(aid != null) {
                        settings.setAid(aid);
                    }
                    return settings;
                }
            });
        }
        return future;
    }

    /**
     * Sets the app settings from a local cache source.
     * @param appSettings set from local cache source
     */
    public static void setFromCache(AppSettings appSettings) {
        AppSettingsAccessor.appSettings = appSettings;
        LogF.i(TAG, "Appsettings were set from Cache");
    }

    /**
     * Returns null, after logging, until either the load or setFromCache has stored a value.
     */
    public static AppSettings getAppSettings() {
        if(appSettings == null) {
            LogF.e(TAG, "AppSettings aren't initialized");
        }
        return appSettings;
    }
}
