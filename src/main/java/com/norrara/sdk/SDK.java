/*
 * Process-wide singleton that holds the application context, app id and test mode, and creates on
 * first use or hands out the API client, cache, attribution, ads, analytics and config objects.
 * The first init(Context) call sets up two things: an orientation listener that rebuilds ads on
 * rotation, and activity lifecycle callbacks that record when the app last went to the background.
 * When the app returns after more than five minutes, analytics is reinitialized and the ad count
 * reset, provided mandatory APIs are loaded. init(Context) must run before getContext, getCache or
 * getUiThreadHandler are used.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;

import com.norrara.sdk.ads.AdManager;
import com.norrara.sdk.affiliate.AttributionManager;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;

public class SDK {
    private static final String TAG = AppTag.getAppTag();

    /**
     * Callback type for reporting whether a config load succeeded.
     */
    public interface ConfigCallback {
        public void onConfigLoaded(Boolean isConfigLoaded);
    }

    private String appId;
    private boolean isTestMode;

    /**
     * Guards init(Context) so the listener and lifecycle callbacks are registered only once per
     * process.
     */
    private boolean initCalled = false;
    private ApiClient apiClient;
    private CacheUtil cache;
    private AttributionManager attribution;
    private Context context;
    private Handler uiThreadHandler;

    /**
     * Epoch milliseconds of the last activity pause or stop. 0 means no activity has paused yet,
     * which the background check treats as not exceeded.
     */
    private long timeWhenAnActivityWasPausedStoppedLast = 0;

    private static SDK instance = null;

    /**
     * Seconds of background time after which a return counts as a new session. It is compared
     * against elapsed milliseconds divided by 1000.0.
     */
    private static final int DURATION_OF_INACTIVITY_UNTIL_NEW_SESSION = 300; // 5 minutes

    /**
     * Last seen Configuration.orientation. Starting at -1 makes the first callback differ, but ads
     * only reinitialize if mandatory APIs are already loaded by then.
     */
    private int lastOrientation = -1;

    private SDK(){

    }

    public static synchronized SDK getInstance(){
        if(null == instance){
            LogF.i(TAG, "Creating new instance of SDK");
            instance = new SDK();
        }
        return instance;
    }

    /**
     * A second call only logs, and the first context stays in use.
     */
    public synchronized void init(Context applicationContext){

        if(initCalled){
            LogF.i(TAG, "SDK is already initialized.");
        }else {

            initCalled = true;

            // Stores the application context rather than the one passed in, so the singleton holds
            // no activity. The cast to Application below relies on this.
            context = applicationContext.getApplicationContext();

            uiThreadHandler = new UiThreadHandler(context);

            // reinitializes the ads when the screen orientation changes
            final OrientationEventListener listener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    // Reads the configured orientation, not the sensor angle, so small tilts that
                    // don't rotate the UI leave lastOrientation unchanged and don't rebuild ads.
                    int currentOrientation = getContext().getResources().getConfiguration().orientation;
                    if(getConfig().mandantoryApisLoaded() && currentOrientation != lastOrientation) {
                        LogF.i(TAG, "ORIENTATION CHANGE");
                        getAds().init();
                    }
                    lastOrientation = currentOrientation;

                }
            };

            listener.enable();
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Log.i(TAG, "LifeCycle onActivityCreated: "+getCompleteName(activity));
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.i(TAG, "LifeCycle onActivityStarted: "+getCompleteName(activity));


                    // Checked on every activity start. For example, a pause at time t followed by
                    // a start at t + 301000 ms gives 301.0 > 300, so analytics restarts and the ad
                    // count returns to 0.
                    if(SDK.this.isTimelimitWhileApplicatonWasInBackgroundExceeded()) {

                        if(getConfig().mandantoryApisLoaded()) {
                            Log.i(TAG, "Timelimit while Application was in Background got Exceeded");
                            SDK.getInstance().getAnalytics().init();
                            SDK.getInstance().getAds().resetAdCount();
                        }
                    }



                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Log.i(TAG, "LifeCycle onActivityResume: "+getCompleteName(activity));
                    // Sensor listening runs only while an activity is resumed. Pausing turns it
                    // off and records the time.
                    listener.enable();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.i(TAG, "LifeCycle onActivityPaused: "+getCompleteName(activity));
                    timeWhenAnActivityWasPausedStoppedLast = System.currentTimeMillis();
                    listener.disable();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.i(TAG, "LifeCycle onActivityStopped: "+getCompleteName(activity));
                    // Stop also updates the time, so the background span is measured from the
                    // later of pause and stop.
                    timeWhenAnActivityWasPausedStoppedLast = System.currentTimeMillis();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Log.i(TAG, "LifeCycle onActivitySaveInstanceState: "+getCompleteName(activity));
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.i(TAG, "LifeCycle onActivityDestroyed: "+getCompleteName(activity));
                }



                // getLocalClassName drops the package prefix for classes in the app package. So
                // "MainActivity" in package com.example becomes com.example.MainActivity, while a
                // name already containing a dot is returned as is.
                private String getCompleteName(Activity activity) {
                    return  (activity.getLocalClassName().contains(".") ?
                            activity.getLocalClassName()
                            :
                            activity.getPackageName()+"."+activity.getLocalClassName());
                }
            });


        }


    }

    /**
     * Stores appId and test mode
     *
     */
    public void init(String appId, Boolean isTestMode){
        // Can be called repeatedly and overwrites earlier values. A null isTestMode Boolean throws
        // NullPointerException on unboxing.
        this.appId = appId;
        this.isTestMode = isTestMode;
    }

    /**
     *
     * @return Application Context
     */
    public Context getContext(){
        return context;
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    /**
     *
     * @return ApiClient
     */
    public synchronized ApiClient getApi(){
        // Created on first use under the instance lock, so every caller shares one ApiClient.
        if(apiClient == null){
            apiClient = new ApiClient();
        }
        return apiClient;
    }

    /**
     *
     * @return CacheUtil
     */
    public synchronized CacheUtil getCache(){
        if(cache == null){
            // Uses the stored application context, so init(Context) must have run first; otherwise
            // the cache is built with null.
            cache = new CacheUtil(this.context);
        }
        return cache;
    }

    /**
     *
     * @return AdManager
     */
    public AdManager getAds(){
        // Not cached here, since AdManager keeps its own singleton. Its first access starts ad
        // loading.
        return AdManager.getInstance();
    }

    /**
     *
     * @return AnalyticsManager
     */
    public AnalyticsManager getAnalytics(){
        return AnalyticsManager.getInstance();
    }

    /**
     *
     * @return AttributionManager
     */
    public synchronized AttributionManager getAttribution() {
        if(attribution == null){
            attribution = new AttributionManager();
        }
        return attribution;
    }

    public ConfigManager getConfig() {
        return ConfigManager.getInstance();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }


    private boolean isTimelimitWhileApplicatonWasInBackgroundExceeded() {
        // Fractional seconds are compared strictly, so exactly 300.0 seconds is not enough but
        // 300.001 is.
        if (timeWhenAnActivityWasPausedStoppedLast != 0
                && (System.currentTimeMillis() - timeWhenAnActivityWasPausedStoppedLast) / 1000.0 > DURATION_OF_INACTIVITY_UNTIL_NEW_SESSION) {

            return true;
        }

        return false;
    }
}
