/*
 * Lazily builds one FirebaseDatabase-backed entry point on a background pool and exposes five
 * loaders, each chained onto that shared instance future. Each loader builds a database path under
 * the fgs_android root and hands the actual read to a matching global accessor. It then blocks on
 * that accessor's future inside the transform, on a pool thread, and falls back to the accessor's
 * stored value when the read fails. The instance getters only read those accessors' static values,
 * so they return whatever was last loaded or cached, possibly null.
 */
package com.norrara.sdk.firebase;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.globalaccessors.AnalyticsSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.AppSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGRulesAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGSettingsAccessor;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.DeviceInfo;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class Firebase {

    /**
     * Every path built below starts with this root segment; for example, the app config for appId
     * x resolves to fgs_android/apps/x.
     */
    private static final String ROOT_KEY = "fgs_android";
    private static final String APP_DEFAULT_CONFIG_ROOT_KEY = "defaults";
    private static final String APP_CONFIG_ROOT_KEY = "apps";
    private static final String LSG_ROOT_KEY = "lsg_v1";
    private static final String LSG_RULES_ROOT_KEY = "lsg_rules";
    private static final String LSG_SETTINGS_ROOT_KEY = "lsg_settings";
    private static final String ANALYTICS_SETTINGS_KEY = "analytics";
    /**
     * Memoized future of the single instance, which is never cleared, so a constructor failure
     * leaves every later getInstance call returning the same failed future.
     */
    private static ListenableFuture<Firebase> instance;
    private static final String TAG = AppTag.getAppTag();
    /**
     * Read from the SDK when the instance is constructed, which happens on a pool thread; it
     * becomes the last segment of the app config path.
     */
    private String appId = SDK.getInstance().getAppId();

    private FirebaseDatabase database;

    /**
     * Private so the only instance comes from getInstance; it initializes a FirebaseApp from the
     * SDK context and binds the database to that app.
     */
    private Firebase() {
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(SDK.getInstance()
                .getContext());
        database = FirebaseDatabase.getInstance(firebaseApp);
    }

    /**
     * Synchronized so concurrent first callers share one submitted construction instead of
     * initializing FirebaseApp twice; the lock covers only the submit, not the construction
     * itself.
     */
    public static synchronized ListenableFuture<Firebase> getInstance()
    {
        if (instance == null) {
            instance = ListenableFuturePool.get()
                    .submit(new Callable<Firebase>() {
                        @Override
                        public Firebase call() throws Exception {
                            return new Firebase();
                        }
                    });
        }
        return instance;
    }

    /**
     * The lock is held only while the transform is wired, and the reads run later on the pool.
     * Because the accessor memoizes its own future, calling this again builds a new transform over
     * the same underlying read, and the references created here are then ignored.
     */
    public static synchronized ListenableFuture<AppSettings> initAppSettings()
            throws ExecutionException, InterruptedException
    {
        return Futures.transform(getInstance(), new Function<Firebase, AppSettings>() {
            @Override
            public AppSettings apply(Firebase firebase) {
                // The accessor reads the defaults at fgs_android/defaults first and the
                // app-specific node at fgs_android/apps/<appId> after them.
                DatabaseReference defautAppRef = firebase.database.getReference(
                        String.format("%s/%s", ROOT_KEY
                                , APP_DEFAULT_CONFIG_ROOT_KEY));
                DatabaseReference appConfigRef = firebase.database.getReference(
                        String.format("%s/%s/%s", ROOT_KEY, APP_CONFIG_ROOT_KEY, firebase.appId));
                AppSettings appSettings;
                try {
                    // This blocking get inside the transform ties this future's completion to the
                    // accessor's work; it occupies a pool thread until both reads and the
                    // attribution setup are done.
                    appSettings = AppSettingsAccessor.init(defautAppRef, appConfigRef).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "AppSettingsAccessor Error", e);
                    // May be the settings read before attribution failed, a cached value, or
                    // null.
                    appSettings = AppSettingsAccessor.getAppSettings();
                }
                return appSettings;
            }
        }, ListenableFuturePool.get());
    }

    /**
     * Same pattern as initAppSettings: waits on the memoized LSGRulesAccessor future, and on
     * failure returns whatever rules are stored, which may be null.
     */
    public static synchronized ListenableFuture<LSGRules> initLSGRules()
            throws ExecutionException, InterruptedException
    {
        return Futures.transform(getInstance(), new Function<Firebase, LSGRules>() {
            @Override
            public LSGRules apply(Firebase firebase) {
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s", ROOT_KEY, LSG_RULES_ROOT_KEY));
                LSGRules lsgRules;
                try {
                    lsgRules = LSGRulesAccessor.init(ref).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "LSGRulesAccesor Error", e);
                    lsgRules = LSGRulesAccessor.getLSGRules();
                }
                return lsgRules;
            }
        }, ListenableFuturePool.get());
    }

    /**
     * The accessor derives its child node from the country code and from the device category
     * passed here, and registers a location listener the first time it initializes.
     */
    public static synchronized ListenableFuture<LSG> initLSG()
            throws ExecutionException, InterruptedException
    {
        return Futures.transform(getInstance(), new Function<Firebase, LSG>() {
            @Override
            public LSG apply(Firebase firebase) {
                // This path ends in a slash (fgs_android/lsg_v1/), and the accessor appends
                // <country>/<category>/ as a child of it.
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s/", ROOT_KEY, LSG_ROOT_KEY));
                LSG lsg;
                try {
                    // LSGAccessor.init can itself throw while looking up the country code; those
                    // exceptions are caught below along with failures of its future.
                    lsg = LSGAccessor.init(ref, DeviceInfo.getDeviceCategory(
                           SDK.getInstance().getContext())).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "LSGAccessor Error", e);
                    lsg = LSGAccessor.getLSG();
                }
                return lsg;
            }
        }, ListenableFuturePool.get());
    }

    /**
     * Reads fgs_android/lsg_settings once; on failure it falls back to the stored LSG settings,
     * which may have come from the local cache.
     */
    public static synchronized ListenableFuture<LSGSettings> initLSGSettings()
            throws ExecutionException, InterruptedException
    {
        return Futures.transform(getInstance(), new Function<Firebase, LSGSettings>() {
            @Override
            public LSGSettings apply(Firebase firebase) {
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s", ROOT_KEY, LSG_SETTINGS_ROOT_KEY));
                LSGSettings lsgSettings;
                try {
                    lsgSettings = LSGSettingsAccessor.init(ref).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "LSGSettingsAccessor Error", e);
                    lsgSettings = LSGSettingsAccessor.getLSGSettings();
                }
                return lsgSettings;
            }
        }, ListenableFuturePool.get());
    }

    /**
     * Unlike the other loaders, this one declares no checked exceptions; it reads
     * fgs_android/analytics once and falls back in the same way.
     */
    public static synchronized ListenableFuture<AnalyticsSettings> initAnalyticsSettings()
    {
        return Futures.transform(getInstance(), new Function<Firebase, AnalyticsSettings>() {
            @Override
            public AnalyticsSettings apply(Firebase firebase) {
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s", ROOT_KEY, ANALYTICS_SETTINGS_KEY));
                AnalyticsSettings analyticsSettings;
                try {
                    analyticsSettings = AnalyticsSettingsAccessor.init(ref).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "AnalyticsSettingsAccessor Error", e);
                    analyticsSettings = AnalyticsSettingsAccessor.getAnalyticsSettings();
                }
                return analyticsSettings;
            }
        }, ListenableFuturePool.get());
    }

    /**
     * These instance getters only delegate to the static accessors, so they never wait for loading
     * and may return null before an init or a cache fill has happened.
     */
    public LSGRules getLSGRules() {
        return LSGRulesAccessor.getLSGRules();
    }

    public LSG getLSG() {
        return LSGAccessor.getLSG();
    }

    public AppSettings getAppSettings() {
        return AppSettingsAccessor.getAppSettings();
    }

    public AnalyticsSettings getAnalyticsSettings() {
        return AnalyticsSettingsAccessor.getAnalyticsSettings();
    }

    public LSGSettings getLSGSettings() {
        return LSGSettingsAccessor.getLSGSettings();
    }

    private class FirebaseException extends Exception {
        public FirebaseException(String message) {
            super(message);
        }
    }
}
