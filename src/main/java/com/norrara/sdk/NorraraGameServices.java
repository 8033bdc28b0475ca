package com.norrara.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.norrara.sdk.ads.AdEvents;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

/**
 * Facade for the game. Every ad and tracking call is refused until init() has finished with the
 * mandatory APIs loaded.
 */
public class NorraraGameServices {
    private static final String TAG = AppTag.getAppTag();

    private SDK sdk;

    /**
     * Describes whether SDK has been initialized or not (init() called?)
     */
    private volatile boolean isInitialized;

    /**
     * Incremented every time init() is called
     */
    private static int callingNumber = 0;

    /* Public Methods */
    public NorraraGameServices(Context context) {
        LogF.i(TAG, "NorraraGameServices constructor");
        sdk = SDK.getInstance();
        // Initializes the shared SDK singleton. SDK.init(Context) only acts on its first call, so
        // building several instances does not register the lifecycle and orientation listeners
        // twice.
        sdk.init(context);
        isInitialized = false;
    }

    /**
     * Initializes the Norrara SDK
     */
    public synchronized void init
            (String appId,
             final boolean isTestmode,
             final SDKCallback callback,
             final AdEvents adEvents) {

        LogF.i(TAG, "Initializing SDK: " + appId);

        // callingNumber is static, so it is shared by all instances. It is bumped before the
        // callback is attached, so callbacks from earlier pending init() calls see a mismatch and
        // do nothing.
        callingNumber++;
        final SDK sdk = SDK.getInstance();
        sdk.init(appId, isTestmode);

        if (!sdk.getConfig().mandantoryApisLoaded()) {

            // only the callback of the latest init() call is handled
            final int savedCallingNumber = callingNumber;

            // The callback runs on the executor from ListenableFuturePool.get(), not on the
            // calling thread.
            Futures.addCallback(SDK.getInstance().getConfig().getMandatoryApisFuture(),
                    new FutureCallback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            // A superseded init() call never reaches its callback or sets
                            // isInitialized. Only the latest call's adEvents and callback are
                            // used.
                            if (savedCallingNumber == callingNumber) {
                                LogF.i(TAG, "Mandatory apis loaded.");
                                SDK sdk = SDK.getInstance();
                                sdk.getAds().setAdEvents(adEvents);

                                // make sure to init analytics
                                sdk.getAnalytics();
                                isInitialized = true;

                                callback.onDone("");

                                // In test mode a message with what 0 is sent to the UI handler
                                // after the callback.
                                if (sdk.isTestMode()) {
                                    sdk.getUiThreadHandler().sendMessage(Message.obtain(sdk.getUiThreadHandler(), 0));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable thrown) {
                            // On failure the callback gets the error and isInitialized stays
                            // false. Later ad and tracking calls then report "not yet
                            // initialized".
                            if (savedCallingNumber == callingNumber) {
                                String err = "Failed To load mandatory api/s";
                                LogF.e(TAG, err, thrown);
                                callback.onDone(err);
                            }
                        }
                    }, ListenableFuturePool.get());
        } else {
            LogF.i(TAG, "MandatoryApis already loaded don't initialize again, just set AdEvents and call Callback");
            sdk.getAds().setAdEvents(adEvents);

            isInitialized = true;
            callback.onDone("");
        }
    }

    /**
     * Displays an already loaded interstitial ad.
     * @param force Whether to show the ad even if the resend offset has not yet been reached.
     */
    public void showAd(boolean force, SDKCallback callbackShowAd, Activity currentActivity){
        // Before init() completes, the caller still gets an answer: the error text goes through
        // the callback instead of being dropped.
        if(!this.isInitialized) {
            String err = "Norrara SDK is not yet initialized";
            LogF.e(TAG, err);
            callbackShowAd.onDone(err);
            return;
        }
        sdk.getAds().showAd(force, callbackShowAd, currentActivity);

    }

    /**
     * Displays an already loaded interstitial ad regardless of the internal ad interval.
     */
    public void forceAd(SDKCallback callbackShowAd, Activity currentActivity) {
        this.showAd(true, callbackShowAd, currentActivity);
    }

    /**
     * Optionally displays an interstitial after a new highscore.
     * @param level Current level
     * @param score Highscore
     */
    public void submitHighscore(int level, int score, SDKCallback callbackShowAd, Activity currentActivity) {
        // level and score are not used. This and the two methods below are unforced shows, so the
        // cooldown applies.
        this.showAd(false, callbackShowAd, currentActivity);
    }

    public void levelUp(SDKCallback callbackShowAd, Activity currentActivity) {
        this.showAd(false, callbackShowAd, currentActivity);
    }

    public void gameOver(SDKCallback callbackShowAd, Activity currentActivity) {
        this.showAd(false, callbackShowAd, currentActivity);
    }

    public void trackView(String viewName) {
        // Before init() completes, the view is only logged as an error and is not tracked.
        if(this.isInitialized) {
            sdk.getAnalytics().trackView(AnalyticsManager.Trackers.APP_TRACKER, viewName);
        } else {
            LogF.e(TAG, "Norrara SDK is not yet initialized");
        }
    }
    public void trackEvent(String eventCategory, String eventAction, String eventLabel, Long eventValue) {
        if(this.isInitialized) {
            sdk.getAnalytics().trackEvent(AnalyticsManager.Trackers.APP_TRACKER, eventCategory, eventAction, eventLabel, eventValue);
        } else {
            LogF.e(TAG, "Norrara SDK is not yet initialized");
        }
    }
}
