/*
 * Builds one shared configuration holder that, on construction, starts loading app settings, LSG
 * rules, LSG settings and analytics settings, with most loads going through a 15-minute TempCache.
 * Geo API initialization is chained after LSG settings so it can use their endpoint, and the LSG
 * load is chained after the geo step, each transform running on the shared ListenableFuturePool.
 * getMandatoryApisFuture joins these into one future that waits fully on the four settings loads
 * and up to 8 seconds each on geo and LSG, then sets the volatile loaded flag. The getters read
 * current values from the Firebase and GeoApi instances rather than from the futures.
 */
package com.norrara.sdk.config;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.Firebase;
import com.norrara.sdk.firebase.globalaccessors.AnalyticsSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.AppSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGSettingsAccessor;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.geo.GeoApi;
import com.norrara.sdk.geo.GeoApiI;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConfigManager {
	private static final String TAG = AppTag.getAppTag();
	private static ConfigManager instance;
	private Firebase firebase;
	private ListenableFuture<GeoApi> initGeoApiFuture;
	private ListenableFuture<LSG> initLSGFuture;
	private ListenableFuture<LSGSettings> initLSGSettingsFuture;
	private ListenableFuture<AnalyticsSettings> initAnalyticsSettingsFuture;
	private ListenableFuture<LSGRules> initLSGRulesFuture;
	private ListenableFuture<AppSettings> initAppSettingsFuture;
	private ListenableFuture<Void> mandantoryApiFuture;
	private volatile boolean mandantoryApisLoaded = false;
	/**
	 * A value saved less than 15 minutes ago is reused; for example one saved 10 minutes ago comes
	 * from the cache, while one saved 15 or more minutes ago triggers a fresh load.
	 */
	private TempCache tempCache = new TempCache(15, TimeUnit.MINUTES);

	private void init() {
		try {
			// Blocks the constructing thread until the Firebase instance is ready; if this fails,
			// none of the later loads start and control goes to the catch below.
			this.firebase = Firebase.getInstance().get();
			this.initAppSettingsFuture = initAppSettings();

			// LSG rules are loaded directly from Firebase without the temporary cache.
			this.initLSGRulesFuture = Firebase.initLSGRules();
			this.initLSGSettingsFuture = initLSGSettings();
			this.initAnalyticsSettingsFuture = initAnalyticsSettings();
			// Runs the geo initialization synchronously on the pool thread; on failure it logs and
			// yields null, so the chained LSG step below still runs.
			Function<LSGSettings, GeoApi> geoApiFromSettings = new Function<LSGSettings, GeoApi>() {
				public GeoApi apply(LSGSettings lsgSettings) {
					try {
						return initGeoApi(lsgSettings.getEndpoint()).get();
					} catch (InterruptedException | ExecutionException e) {
						LogF.e(TAG, "Failed to init GEOApi", e);
						return null;
					}
				}
			};
			this.initGeoApiFuture = Futures.transform(this.initLSGSettingsFuture, geoApiFromSettings, ListenableFuturePool.get());
			// The GeoApi argument is unused; this function only orders the LSG load after the geo
			// step has completed.
			Function<GeoApi, LSG> lsgAfterGeoApi = new Function<GeoApi, LSG>() {
				public LSG apply(GeoApi geoApi) {
					try {
						return Firebase.initLSG().get();
					} catch (ExecutionException | InterruptedException e) {
						LogF.e(TAG, "Failed to init LSG");
						return null;
					}
				}
			};
			this.initLSGFuture = Futures.transform(this.initGeoApiFuture, lsgAfterGeoApi, ListenableFuturePool.get());
		} catch (InterruptedException | ExecutionException e) {
			LogF.e(TAG, "Error while initializing Configuration", e);
			// Some loads never started, so the mandatory APIs future fails with this error
			// instead of waiting on them.
			this.mandantoryApiFuture = Futures.immediateFailedFuture(e);
		}
	}

	/**
	 * Synchronized so concurrent first callers create only one instance; the first caller also
	 * pays for the blocking Firebase lookup in init.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private ConfigManager() {
		init();
	}

	/**
	 * A fresh value comes from Firebase and is stored if it allows caching; a cached value is
	 * pushed into AppSettingsAccessor instead. The two methods below follow the same pattern for
	 * their own accessors.
	 */
	private ListenableFuture<AppSettings> initAppSettings() throws ExecutionException, InterruptedException {
		return this.tempCache.getOr(AppSettings.class, new GetFreshValue<AppSettings>() {
			@Override
			public ListenableFuture<AppSettings> get() throws ExecutionException, InterruptedException {
				return Firebase.initAppSettings();
			}
		}, new ApplyFromCache<AppSettings>() {
			@Override
			public void apply(AppSettings appSettings) {
				AppSettingsAccessor.setFromCache(appSettings);
			}
		});
	}

	private ListenableFuture<LSGSettings> initLSGSettings() throws ExecutionException, InterruptedException {
		return this.tempCache.getOr(LSGSettings.class, new GetFreshValue<LSGSettings>() {
			@Override
			public ListenableFuture<LSGSettings> get() throws ExecutionException, InterruptedException {
				return Firebase.initLSGSettings();
			}
		}, new ApplyFromCache<LSGSettings>() {
			@Override
			public void apply(LSGSettings lsgSettings) {
				LSGSettingsAccessor.setFromCache(lsgSettings);
			}
		});
	}

	private ListenableFuture<AnalyticsSettings> initAnalyticsSettings() throws ExecutionException, InterruptedException {
		return this.tempCache.getOr(AnalyticsSettings.class, new GetFreshValue<AnalyticsSettings>() {
			@Override
			public ListenableFuture<AnalyticsSettings> get() throws ExecutionException, InterruptedException {
				LogF.i(TAG, "Firebase.initAnalyticsSettings()");
				return Firebase.initAnalyticsSettings();
			}
		}, new ApplyFromCache<AnalyticsSettings>() {
			@Override
			public void apply(AnalyticsSettings analyticsSettings) {
				AnalyticsSettingsAccessor.setFromCache(analyticsSettings);
			}
		});
	}

	/**
	 * The outer lookup honours the 15-minute expiry; once expired, the inner lookup on the same
	 * key ignores expiry, so any earlier saved GeoApi is reused to set the default country code
	 * and the endpoint is still initialized. With nothing saved, the inner lookup initializes
	 * GeoApi from the endpoint.
	 */
	private ListenableFuture<GeoApi> initGeoApi(final String geoEndpoint) throws ExecutionException, InterruptedException {
		return this.tempCache.getOr(GeoApi.class, new GetFreshValue<GeoApi>() {
			@Override
			public ListenableFuture<GeoApi> get() throws ExecutionException, InterruptedException {
				ListenableFuture<GeoApi> future = tempCache.getOr(GeoApi.class, new GetFreshValue<GeoApi>() {
					@Override
					public ListenableFuture<GeoApi> get() throws ExecutionException, InterruptedException {
						return GeoApi.getInstance().init(geoEndpoint);
					}
				}, new ApplyFromCache<GeoApi>() {
					@Override
					public void apply(GeoApi geoApi) {
						GeoApi.setDefaultCountryCode(geoApi.getCountryCode());
						try {
							GeoApi.getInstance().init(geoEndpoint).get();
						} catch (InterruptedException | ExecutionException e) {
							LogF.e(TAG, "Error while initializing GeoApi", e);
						}
					}
				}, true);
				// Whatever the inner future yields, the result is the live GeoApi singleton, which
				// the outer lookup then stores if it allows caching.
				return Futures.transform(future, new Function<GeoApi, GeoApi>() {
					public GeoApi apply(GeoApi geoApi) {
						return GeoApi.getInstance();
					}
				}, ListenableFuturePool.get());
			}
		}, new ApplyFromCache<GeoApi>() {
			@Override
			public void apply(GeoApi geoApi) {
				LogF.i(TAG, "Set GeoAPI from cache");
				GeoApi.setFromCache(geoApi);
			}
		});
	}

	/**
	 * Synchronized so all callers share one combined future. If init failed, the failed future it
	 * set is returned unchanged. A failure in any of the four settings loads fails this future,
	 * while geo or LSG taking over 8 seconds is only logged.
	 */
	public synchronized ListenableFuture<Void> getMandatoryApisFuture() {
		if (this.mandantoryApiFuture == null) {
			this.mandantoryApiFuture = ListenableFuturePool.get().submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					initAppSettingsFuture.get();
					initLSGRulesFuture.get();
					initLSGSettingsFuture.get();
					initAnalyticsSettingsFuture.get();
					try {
						initGeoApiFuture.get(8, TimeUnit.SECONDS);
					} catch (TimeoutException te) {
						LogF.w(TAG, "GEOApi took to long, didn't wait for it", te);
					}
					try {
						initLSGFuture.get(8, TimeUnit.SECONDS);
					} catch (TimeoutException te) {
						LogF.w(TAG, "Initialization of LSG took too long, didn't wait for it", te);
					}
					// Set only after every wait above, so the flag can be true while geo or LSG is
					// still loading after a timeout.
					mandantoryApisLoaded = true;
					return null;
				}
			});
		}
		return this.mandantoryApiFuture;
	}

	/**
	 * Reads from the Firebase instance, not from the load futures, so it never waits for loading
	 * to finish.
	 */
	public LSG getLSG() {
		return this.firebase.getLSG();
	}

	public LSGRules getLSGRules() {
		return this.firebase.getLSGRules();
	}

	public AppSettings getAppSettings() {
		return this.firebase.getAppSettings();
	}

	public AnalyticsSettings getAnalyticsSettings() {
		return this.firebase.getAnalyticsSettings();
	}

	public LSGSettings getLSGSettings() {
		return this.firebase.getLSGSettings();
	}

	/**
	 * Reads the GeoApi singleton directly, whether or not initGeoApiFuture has finished.
	 */
	public String getCountryCode() throws ExecutionException, InterruptedException {
		return GeoApi.getInstance().getCountryCode();
	}

	public GeoApiI getGeoApi() {
		return GeoApi.getInstance();
	}

	public boolean mandantoryApisLoaded() {
		return this.mandantoryApisLoaded;
	}
}
