/*
 * Singleton that owns one interstitial ad, loads it with targeting built from config, and shows it
 * behind a loading screen. Creating the instance posts init to the main thread, which builds the
 * ad, attaches a listener and requests a first ad; each close requests the next. showAd refuses
 * when no ad is loaded, when the cooldown has not passed and force is false, when an ad is
 * showing, or when the activity is gone. Otherwise it starts LoadingScreenActivity, and
 * reallyShowAd then displays the ad. The isShowingAd, lastAdShowed and adCount fields are shared
 * by these paths.
 */
package com.norrara.sdk.ads;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.DeviceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.Random;

public class AdManager {

    private static final String TAG = AppTag.getAppTag();

    private static AdManager instance = null;

    private AdEvents adEvents;

    private PublisherInterstitialAd interstitialAd;

    /**
     * Epoch ms when an ad was last closed. Starting at 0 makes the first cooldown check pass for
     * any realistic min_s_between.
     */
    private long lastAdShowed = 0;

    /**
     * Set in showAd before the loading screen starts and cleared only in onAdClosed. While it is
     * true, showAd refuses and requestNewInterstitial skips loading.
     */
    private boolean isShowingAd = false;

    /**
     * Interstitials opened this session. Sent as the tracking value and as the adcount targeting
     * key, and reset by SDK after a long background span.
     */
    private long adCount = 0; // offset ad count
    /**
     * Callback from the showAd call that got the ad, run when that ad closes.
     */
    private SDKCallback showAdCallback;
    /**
     * Set by reallyShowAd and, on close, run first and then cleared. AlreadyGotClosed.call clears
     * it earlier so the close skips it.
     */
    private SDKCallback closeLoadingIndicatorCallback;

    private AdManager(){
        // Each new instance starts loading an ad right away.
        init();
    }

    public synchronized static AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }


    /**
     * Also called by SDK on orientation change. Each call replaces interstitialAd with a fresh ad
     * and listener and requests a new load.
     */
    public void init() {
        LogF.i(TAG, "init ads");

        // The ad object is built and used on the main looper, so the work is posted rather than
        // run on the caller's thread.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Init DFP / GAM Interstitial
                interstitialAd = new PublisherInterstitialAd(SDK.getInstance().getContext());
                String adUnitId = null;
                // Test mode uses a fixed test ad unit. Otherwise the unit comes from app settings,
                // which needs loaded config.
                if (SDK.getInstance().isTestMode()) {
                    adUnitId = "/6499/example/interstitial";
                } else {
                    adUnitId = SDK.getInstance().getConfig().getAppSettings().getAdUnit();
                }

                LogF.i(TAG, "using ad unit id: " + adUnitId);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        LogF.i(TAG, "onAdClosed");

                        // Close order matters. The loading indicator is closed first, then
                        // lastAdShowed is set so the cooldown counts from the close, then the
                        // app's events and the showAd caller run. The next ad can only be
                        // requested after isShowingAd is cleared.
                        if (closeLoadingIndicatorCallback != null) {
                            closeLoadingIndicatorCallback.onDone("");
                        }
                        closeLoadingIndicatorCallback = null;

                        lastAdShowed = System.currentTimeMillis();
                        // Listener calls like this one need adEvents set through setAdEvents
                        // first.
                        adEvents.onAdClosed();

                        if(showAdCallback != null) {
                            showAdCallback.onDone("");
                        }
                        isShowingAd = false;
                        requestNewInterstitial();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        String errorMsg;

                        // Maps the code to a name only for the log; the app receives the raw code.
                        switch (errorCode) {
                            case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                                errorMsg = "ERROR_CODE_INTERNAL_ERROR";
                                break;
                            case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                                errorMsg = "ERROR_CODE_INVALID_REQUEST";
                                break;
                            case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                                errorMsg = "ERROR_CODE_NETWORK_ERROR";
                                break;
                            case PublisherAdRequest.ERROR_CODE_NO_FILL:
                                errorMsg = "ERROR_CODE_NO_FILL";
                                break;
                            default:
                                errorMsg = "UNKNOWN_ERROR";
                        }


                        LogF.i(TAG, "onAdFailedToLoad: errorCode: " + errorCode + " (" + errorMsg + ")");
                        adEvents.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        LogF.i(TAG, "onAdLeftApplication");
                        adEvents.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        LogF.i(TAG, "onAdOpened");
                        adEvents.onAdOpened();

                        //tracking::
                        SDK.getInstance().getAnalytics().trackEvent(AnalyticsManager.Trackers.GLOBAL_TRACKER, "AdEvent", "Show", "Interstitial", adCount);
                        // The event value is the count before this ad, so the first ad of a
                        // session reports 0 and adCount then becomes 1.
                        adCount += 1;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LogF.i(TAG, "onAdLoaded");
                        adEvents.onAdLoaded();
                    }

                }); // interstitialAd.setAdListener end

                requestNewInterstitial();
            } // public void run end
        });
    }

    public void setAdEvents(AdEvents events){
        this.adEvents = events;
    }

    // SHOW Interstitial
    public void showAd(boolean force, SDKCallback callbackShowAd, Activity currentActivity) {
        LogF.i(TAG, "showAd");

        Handler handler = new Handler(Looper.getMainLooper());

        // Posted to the main thread because the checks and the ad object are touched there.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Checks run in this order, and each refusal passes its reason to the callback.
                // Only the not-loaded case also starts a new request.
                if(interstitialAd == null){
                    String err = "Interstitial ad not loaded";
                    LogF.i(TAG, err);
                    if(callbackShowAd != null) {
                        callbackShowAd.onDone(err);
                    }
                } else if (!interstitialAd.isLoaded()) {
                    String err = "Interstitial ad not loaded";
                    LogF.i(TAG, err);
                    if(callbackShowAd != null) {
                        callbackShowAd.onDone(err);
                    }
                    requestNewInterstitial();
                }
                else if (!hasCooledDown() && !force) {
                    String err = "Interstitial cooldown";
                    LogF.i(TAG, err);
                    if(callbackShowAd != null) {
                        callbackShowAd.onDone(err);
                    }
                }
                else if (isShowingAd) {
                    String err = "Already showing interstitial.";
                    LogF.i(TAG, err);
                    if(callbackShowAd != null) {
                        callbackShowAd.onDone(err);
                    }
                } else {


                    // When the activity is gone, the callback gets the reason as well.
                    if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                        String err = "Provided Activity on which an ad would have been shown has been closed.";
                        LogF.w(TAG, err);
                        if(callbackShowAd != null) {
                            callbackShowAd.onDone(err);
                        }
                    } else {
                        // Marked before the loading screen starts, so a second showAd during the
                        // transition is refused.
                        isShowingAd = true;
                        // Only the shown ad's caller is kept: onAdClosed invokes this callback.
                        showAdCallback = callbackShowAd;

                        // show loading screen only when an interstitial is loaded for real
                        SDK sdk = SDK.getInstance();
                        Intent intent = new Intent(sdk.getContext(), LoadingScreenActivity.class);
                        // API 16 and later get a fade transition; older devices start the screen
                        // without options.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            currentActivity.startActivityForResult(intent, 0, ActivityOptions.makeCustomAnimation(sdk.getContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
                        } else {
                            currentActivity.startActivityForResult(intent, 0);
                        }

                    }
                }
            }
        });
    }

    /**
     * Takes the loading indicator's close callback. Returns null if no ad object exists, otherwise
     * a handle whose call drops that callback so onAdClosed skips it.
     */
    public AlreadyGotClosed reallyShowAd(SDKCallback callback) {
        AlreadyGotClosed ret = null;

        if (interstitialAd != null) {
            closeLoadingIndicatorCallback = callback;
            LogF.i(TAG, "interstitialAd.show()");
            interstitialAd.show();

            ret = new AlreadyGotClosed() {
                @Override
                public void call() {
                    closeLoadingIndicatorCallback = null;
                }
            };
        }

        return ret;
    }

    // Request
    public void requestNewInterstitial(){

        // No load while an ad shows, because onAdClosed requests again after clearing the flag.
        if(interstitialAd == null || isShowingAd){
            LogF.w(TAG, "Can't requestNewInterstitial, Ad is already showing");
            return;
        }

        LogF.i(TAG, " -- Request Interstitial -- ");

        final SDK sdk = SDK.getInstance();
        final ConfigManager config = sdk.getConfig();

        LSG lsg = config.getLSG();
        // LSG may be missing or may pick no rule; in either case a random rule is used below.
        String chosenLSGRuleKey = lsg == null ? null : lsg.pickRule();

        if(chosenLSGRuleKey == null){
            LogF.i(TAG, "No LSG entry found for Country/Device");
        }

        // Random Sampling of rules
        Random r = new Random();
        // randomValue is 0 to 99, so the sampling chance equals randomSetting percent. With 30,
        // values 0-29 sample; 0 never samples, and 100 or more always does.
        int randomValue = r.nextInt(100);
        boolean executeRandomSampling;

        int randomSetting = config.getLSGSettings().getRandom_all_rules();

        if(randomValue < randomSetting){

            executeRandomSampling = true;

        } else {
            executeRandomSampling = false;
        }

        LogF.i(TAG, "Random Sampling Result: "+randomValue+" (randomValue) < "+randomSetting +" (randomSetting) ?");
        if(executeRandomSampling){
            LogF.i(TAG, "For this AdRequest Sampling is activated!!!");
        }


        // A random rule replaces the LSG pick when none was found or when sampling hit.
        if ((chosenLSGRuleKey == null || executeRandomSampling)) {
            LogF.i(TAG, "Picking Random Rule");

            LSGRules.LSGRule randomRule = config.getLSGRules().pickRandomRule();

            chosenLSGRuleKey = randomRule.getKey();
        } else {
            LogF.i(TAG, "Picking rule from LSG");
        }

        LogF.i(TAG, "Requesting AD: ");



        /*
         * a      => Affiliate ID
         * uuid   => UUID
         * game   => Game ID
         * gametype   => android-app
         * pr     => LSG rule key
         * adcount => Ad offset
         * dc     => Device Category
         */
        LogF.i(TAG, "AffId: " + config.getAppSettings().getAid());
        LogF.i(TAG, "uuid: " + config.getAppSettings().getUuid());
        LogF.i(TAG, "game: " + sdk.getAppId());
        LogF.i(TAG, "gametype: android-app");
        LogF.i(TAG, "pr: " + chosenLSGRuleKey);

        // adcount label: counts up to 20 are zero-padded to two digits, so 3 gives 03 and 20 stays
        // 20, while 21 and above send gt20.
        LogF.i(TAG, "adcount: " + ((adCount > 20) ? "gt20" : Strings.padStart(Long.toString(adCount), 2, '0')) );
        LogF.i(TAG, "dc: " + DeviceInfo.getDeviceCategory(sdk.getContext()));
        LogF.i(TAG, "ContentUrl: https://api.sdkhost.example/sda/description/" + sdk.getAppId());

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder()
                .addCustomTargeting("a",        config.getAppSettings().getAid())
                .addCustomTargeting("uuid",     config.getAppSettings().getUuid())
                .addCustomTargeting("game",     sdk.getAppId())
                .addCustomTargeting("gametype", "android-app")
                .addCustomTargeting("pr",       chosenLSGRuleKey)
                .addCustomTargeting("adcount",  ((adCount > 20) ? "gt20" : Strings.padStart(Long.toString(adCount), 2, '0')))
                .addCustomTargeting("dc",       DeviceInfo.getDeviceCategory(sdk.getContext()))
                .setContentUrl("https://api.sdkhost.example/sda/description/"+sdk.getAppId());


        LogF.i(TAG, "sdk.getConfigFuture().isTestmode(): " + sdk.isTestMode());
        // Test mode registers this device as a test device, using the upper-case hex MD5 of its
        // ANDROID_ID.
        if(sdk.isTestMode()) {
            String android_id = Settings.Secure.getString(sdk.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceId = Hashing.md5().newHasher().putString(android_id, Charset.defaultCharset()).hash().toString().toUpperCase();
            LogF.i(TAG, "sdk.getConfigFuture().deviceId(): " + deviceId);
            adRequestBuilder.addTestDevice(deviceId);

        }

        // The result arrives through the listener's onAdLoaded or onAdFailedToLoad.
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    private boolean hasCooledDown() {
        // Measured from the last close, not the last open.
        return hasCooledDown(System.currentTimeMillis() - lastAdShowed);
    }

    // Check if min_s_between has passed
    private boolean hasCooledDown(long timeSinceLastAd) {

        boolean hasCooled = false;
        int timeoutSeconds = SDK.getInstance().getConfig().getAppSettings().getMin_s_between();

        // The comparison is strict and in milliseconds: with min_s_between 30, 30000 ms is not
        // enough but 30001 is.
        if (timeSinceLastAd > timeoutSeconds * 1000) {
            // Mark offset as cleared.
            hasCooled = true;
        }

        LogF.i(TAG, "timeoutSeconds: " + timeoutSeconds);
        LogF.i(TAG, "timeSinceLastAd: " + Long.toString(timeSinceLastAd));
        LogF.i(TAG, "hasCooled: " + Boolean.toString(hasCooled));

        return hasCooled;
    }

    /**
     * Called by SDK when the app returns after more than five minutes, so targeting and tracking
     * restart at 00.
     */
    public void resetAdCount() {
        adCount=0;
    }
}
