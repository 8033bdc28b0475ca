/*
 * Sets up three Google Analytics trackers held in the Trackers enum and sends screen views and
 * events through them. getInstance builds the singleton. The constructor creates each tracker from
 * its configured id, sets session timeouts and attaches cached campaign parameters to the two
 * global trackers. init then flags every tracker to start a new session and, when uuid and aid are
 * present, sends a hit to the play URL, a screen view and a one-time install event. The first hit
 * built for a tracker after init carries the new-session marker.
 */
package com.norrara.sdk.analytics;

import com.norrara.sdk.SDK;
import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {
    private static final String TAG = AppTag.getAppTag();
    private static AnalyticsManager instance;

    private SDK sdk = SDK.getInstance();

    private GoogleAnalytics analytics;

    /**
     * Trackers live on the enum constants, so they are shared process-wide; getTracker returns
     * null until the manager has been built.
     */
    public enum Trackers {
        APP_TRACKER("APP_TRACKER"),

        GLOBAL_TRACKER("GLOBAL_TRACKER"),

        GLOBAL_TRACKER_DEBUG("GLOBAL_TRACKER_DEBUG");

        Tracker tracker;
        String name;
        /**
         * Set by init and cleared by whichever builder creates the next hit for that tracker.
         */
        boolean startNewSession = false;

        Trackers(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Tracker getTracker() {
            return tracker;
        }

        private void setTracker(Tracker tracker) {
            this.tracker = tracker;
        }

    }

    /**
     * init runs only when the singleton is first created; later calls just return it.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
            instance.init();
        }
        return instance;
    }

    private AnalyticsManager(){
        analytics = GoogleAnalytics.getInstance(sdk.getContext());

        // Queued hits are dispatched every 60 seconds.
        analytics.setLocalDispatchPeriod(60);

        // These must run before the lines below, which call getTracker on each constant and would
        // fail on a null tracker.
        setAppTracker();
        setGlobalTracker();
        setGlobalTrackerDebug();

        //handle new session
        Trackers.APP_TRACKER.getTracker().setSessionTimeout(3000);
        // The timeout is in seconds, so 3000 means a session ends after 50 idle minutes.
        Trackers.GLOBAL_TRACKER.getTracker().setSessionTimeout(3000);
        Trackers.GLOBAL_TRACKER.getTracker().enableExceptionReporting(true);
        Trackers.GLOBAL_TRACKER_DEBUG.getTracker().setSessionTimeout(3000);

        //Attach Campaign Data via utm parameter
        setCampaignParametersOnTracker(Trackers.GLOBAL_TRACKER.getTracker());
        // Only the two global trackers carry campaign data; the app tracker does not.
        setCampaignParametersOnTracker(Trackers.GLOBAL_TRACKER_DEBUG.getTracker());

    }

    private void setAppTracker() {
        String trackingId;
        if (sdk.isTestMode()) {
            LogF.i(TAG, "TESTMODE");
            trackingId = sdk.getConfig().getAppSettings().getTest_tracking_id();
        } else {
            trackingId = sdk.getConfig().getAppSettings().getTracking_id();
        }
        // A missing id is only logged; a tracker is still created with it.
        if (trackingId == null || trackingId.isEmpty()) {
            LogF.w(TAG, "AppTracker trackingId is missing");
        }
        Tracker appTracker = analytics.newTracker(trackingId);
        Trackers.APP_TRACKER.setTracker(appTracker);
        LogF.i(TAG, String.format("AppTracker set: %s ", trackingId));
    }

    private void setGlobalTracker(){
        String trackingId = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker();
        if (trackingId == null || trackingId.isEmpty()) {
            LogF.w(TAG, "GlobalTracker trackingId is missing");
        }
        Tracker globalTracker = analytics.newTracker(trackingId);
        int samplingRate = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_sampling();
        // The rate is a percentage of clients: a configured 10 samples 10% of them.
        globalTracker.setSampleRate(samplingRate);
        Trackers.GLOBAL_TRACKER.setTracker(globalTracker);
        LogF.i(TAG, String.format("GlobalTracker set: %s (%s)", trackingId, samplingRate));
    }


    private void setGlobalTrackerDebug(){
        String trackingId = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_debug();
        if (trackingId == null || trackingId.isEmpty()) {
            LogF.w(TAG, "GlobalTrackerDebug trackingId is missing");
        }
        Tracker globalTrackerDebug = analytics.newTracker(trackingId);
        int samplingRate = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_debug_sampling();
        globalTrackerDebug.setSampleRate(samplingRate);
        Trackers.GLOBAL_TRACKER_DEBUG.setTracker(globalTrackerDebug);
        LogF.i(TAG, String.format("GlobalTrackerDebug set: %s (%s)", trackingId, samplingRate));
    }

    // if startNewSession is set to true, the next event will be sent as isNewSession
    public void init(){
        // Being public, init can be called again to mark the next hit on each tracker as a new
        // session.
        Trackers.APP_TRACKER.startNewSession = true;
        Trackers.GLOBAL_TRACKER.startNewSession = true;
        Trackers.GLOBAL_TRACKER_DEBUG.startNewSession = true;

        String uuid = sdk.getConfig().getAppSettings().getUuid();
        // An early return here skips the play hit, the screen view and the install event, so the
        // install is tracked only once both uuid and aid are present.
        if (uuid == null || uuid.isEmpty()) {
            LogF.w(TAG, "uuid is missing");
            return;
        }
        String aid = sdk.getConfig().getAppSettings().getAid();
        if (aid == null || aid.isEmpty()) {
            LogF.w(TAG, "affiliate id is missing");
            return;
        }
        String url = "https://play.example/play/hit/" + uuid + "/" + aid;
        LogF.i(TAG, "tracking url: " + url);
        sdk.getApi().get(url);
        // Uses the app id as the screen name and, as the first hit after init, consumes the
        // new-session flag of the global tracker.
        trackView(Trackers.GLOBAL_TRACKER, sdk.getAppId());
        trackInstall();
    }

    public synchronized void trackView(Trackers faTracker, String view) {
        Tracker tracker = faTracker.getTracker();
        // A missing tracker or an empty view name drops the hit silently.
        if (tracker != null && view != null && !view.isEmpty()) {
            tracker.setScreenName(view);
            LogF.i(TAG, "trackView: " + view);
            tracker.send(getScreenViewBuilder(faTracker).build());
        }
    }

    public synchronized void trackEvent(Trackers faTracker, String category, String action, String label, Long value) {
        trackEvent(faTracker, category, action, label, value, false);
    }

    public synchronized void trackEvent(Trackers faTracker, String category, String action, String label, Long value, boolean nonInteractive) {
        Tracker tracker = faTracker.getTracker();
        if (tracker != null) {
            HitBuilders.EventBuilder hitBuilder = getEventBuilder(faTracker);
            if (category != null) {
                hitBuilder.setCategory(category);
            }
            if (action != null) {
                hitBuilder.setAction(action);
            }
            if (label != null) {
                hitBuilder.setLabel(label);
            }
            if (value != null) {
                hitBuilder.setValue(value);
            }
            // Always set, so trackEvent's five-argument overload sends interactive hits.
            hitBuilder.setNonInteraction(nonInteractive);

            LogF.i(TAG, "trackEvent:" + category + "/" + action + "/" + label + "/" + value);

            tracker.send(hitBuilder.build());
        }
    }

    private HitBuilders.ScreenViewBuilder getScreenViewBuilder(Trackers faTracker) {
        HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
        // The flag is cleared as the marker is added, so only one hit per init starts a session.
        if (faTracker.startNewSession) {
            LogF.i(TAG, "Starting new Tracker Session: " + faTracker.getName());
            faTracker.startNewSession = false;
            hitBuilder = hitBuilder.setNewSession();
        }
        return hitBuilder;
    }

    private HitBuilders.EventBuilder getEventBuilder(Trackers faTracker) {
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        if (faTracker.startNewSession) {
            LogF.i(TAG, "Starting new Tracker Session: " + faTracker.getName());
            faTracker.startNewSession = false;
            hitBuilder = hitBuilder.setNewSession();
        }
        return hitBuilder;
    }

    private void setCampaignParametersOnTracker(Tracker tracker) {
        Campaign campaign = Campaign.getInstance(sdk.getContext());
        // These are the Measurement Protocol fields for campaign id, name, content, medium, source
        // and keyword.
        tracker.set("&ci", campaign.getUtm_id());
        tracker.set("&cn", campaign.getUtm_campaign());
        tracker.set("&cc", campaign.getUtm_content());
        tracker.set("&cm", campaign.getUtm_medium());
        tracker.set("&cs", campaign.getUtm_source());
        tracker.set("&ck", campaign.getUtm_term());
    }

    private void trackInstall() {
        Campaign campaign = Campaign.getInstance(sdk.getContext());
        // The flag is set and saved before the event is sent, so the event goes out at most once
        // per stored campaign record.
        if(!campaign.isInstallTracked()) {
            LogF.i(TAG, "Tracking Campaign install event");
            campaign.trackInstall(sdk.getContext());
            trackEvent(Trackers.GLOBAL_TRACKER, "Game", "Install", sdk.getAppId(), null);
        } else {
            LogF.i(TAG, "Campaign install event was already tracked");
        }
    }

}
