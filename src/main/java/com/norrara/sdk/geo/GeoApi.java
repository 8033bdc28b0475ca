/*
 * Keeps one process-wide country code, fetched from a geo endpoint and tagged with an ONLINE or
 * OFFLINE status. init hands a task to the shared pool; that task makes a blocking GET through the
 * SDK's ApiClient and waits until the success or error callback has run. A success stores the
 * code, marks the status ONLINE and notifies the registered listeners. If the status is still
 * OFFLINE after the first attempt, the code falls back to defaultCountryCode and a second pooled
 * task retries once a minute until a request succeeds.
 */
package com.norrara.sdk.geo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.config.Cachable;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class GeoApi implements GeoApiI, Cachable {

    private static final String TAG = AppTag.getAppTag();
    /**
     * Created lazily by getInstance, but setFromCache can replace it with a deserialized object.
     */
    private static GeoApi instance = null;

    /**
     * Gson reads and writes this field under the JSON key "countryCode".
     */
    @SerializedName("countryCode")
    private String countryCode;
    private Status apiStatus = Status.OFFLINE;
    private ArrayList<GeoLocationChangeListener> geoLocationChangeListeners = new ArrayList<>();

    /**
     * Applied only when an init call's first attempt leaves the status OFFLINE, so a change
     * affects later failures, not a code already set.
     */
    private static String defaultCountryCode = "RoW";

    public static synchronized GeoApi getInstance() {
        if (instance == null) {
            instance = new GeoApi();
        }

        return instance;
    }

    /**
     * Set the default country code to return, if geo api is offline
     */
    public static void setDefaultCountryCode(String code) {
        defaultCountryCode = code;
    }

    private GeoApi() {}

    public ListenableFuture<GeoApi> init(final String apiUrl) {
        return ListenableFuturePool.get().submit(new Callable<GeoApi>() {
            @Override
            public GeoApi call() throws Exception {
                try {

                    // Returns only after one of the request callbacks has run, because the helper
                    // waits on the resolver's latch.
                    requestCountryCodeFromApi(apiUrl);

                } catch (InterruptedException e) {
                    LogF.e(TAG, "Requesting Country Code From Api was interrupted", e);
                }

                // Read after that wait, so this reflects the callback of the request just made.
                if (apiStatus == Status.OFFLINE) {
                    LogF.i(TAG, "Couldn't Access GeoApi, CountryCode was set to 'RoW'");
                    countryCode = defaultCountryCode;


                    // after first failed attempt to access GeoApi try again every minute
                    ListenableFuturePool.get().submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Only a success callback sets ONLINE, so the loop ends on the first
                            // successful retry; an interrupt during sleep is not caught here and
                            // ends the task.
                            while (apiStatus == Status.OFFLINE) {
                                LogF.i(TAG, "Retrying to access GeoApi in 1 minute");

                                // Example: the first attempt fails at time t, so retries happen at
                                // about t+1, t+2 and t+3 minutes until one succeeds.
                                TimeUnit.MINUTES.sleep(1);

                                try {
                                    requestCountryCodeFromApi(apiUrl);
                                } catch (InterruptedException e) {
                                    LogF.e(TAG, "Requesting Country Code From Api was interrupted", e);
                                }
                            }

                            return null;
                        }

                    });
                }

                // The returned future completes after the first attempt, so the code may still be
                // the default while retries continue.
                return GeoApi.this;
            }
        });
    }


    private void requestCountryCodeFromApi(String apiUrl) throws InterruptedException {
        LogF.i(TAG, "Requesting Country Code GeoApi..");

        // The JSON response is parsed into a CountryCode, whose cc field carries the code.
        ApiClient.Resolver resolver = SDK.getInstance().getApi()
                .get(apiUrl, CountryCode.class, new Response.Listener<CountryCode>() {
                    @Override
                    public void onResponse(CountryCode response) {
                        LogF.i(TAG, "CountryCode from Api: " + response.cc);
                        countryCode = response.cc;
                        apiStatus = Status.ONLINE;

                        shouldBeCached();
                        onGeoLocationChangeEvent();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogF.w(TAG, "Failed to access GeoAPI.", error);
                        apiStatus = Status.OFFLINE;
                    }
                });

        // Has no timeout; it waits until the queue delivers either a response or an error.
        resolver.await();
    }

    @Override
    public void registerListener(GeoLocationChangeListener listener) {
        this.geoLocationChangeListeners.add(listener);
    }

    @Override
    public void removeListener(GeoLocationChangeListener listener) {
        // Removes only the first entry equal to the listener; an unknown listener is ignored, and
        // a listener added twice needs two removals.
        int position = this.geoLocationChangeListeners.indexOf(listener);
        if (position >= 0) {
            this.geoLocationChangeListeners.remove(position);
        }
    }

    private void onGeoLocationChangeEvent() {
        for (GeoLocationChangeListener listener : this.geoLocationChangeListeners) {
            listener.onLocationChanged();
        }
    }

    /**
     * Callers holding the earlier instance keep it; only later getInstance calls see this one.
     */
    public static void setFromCache(GeoApi geoApi) {
        instance = geoApi;
        LogF.i(TAG, "GeoApi was set from cache");
    }

    @Override
    public String getCountryCode() { return countryCode; }
    public Status getAPIStatus() { return this.apiStatus; }

    @Override
    public boolean shouldBeCached() {
        return apiStatus == Status.ONLINE;
    }

    public enum Status {
        ONLINE,
        OFFLINE
    }
}
