/*
 * Checks, under Robolectric, the ad request that the SDK logs under the "Ads" tag and the ad
 * events that reach the game, for a device in France in test mode. The test starts the SDK with a
 * recording AdEvents and waits for the first load. It then matches the logged request text, forces
 * an ad, lets the loading screen run for a second, and checks the order of the events, the Show
 * hit on the global tracker, and that the next request's adcount went up.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static com.norrara.sdk.SdkTestSupport.count;
import static com.norrara.sdk.SdkTestSupport.hits;
import static com.norrara.sdk.SdkTestSupport.idleUntil;
import static com.norrara.sdk.SdkTestSupport.record;
import static com.norrara.sdk.SdkTestSupport.sdkLog;
import static com.norrara.sdk.SdkTestSupport.startLoadingScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What an ad request carries (in test mode, in a country with no LSG) and the ad events. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    /**
     * Gathers the message of each log line tagged "Ads" in the order logged, so index 0 is the
     * earliest ad request.
     */
    private static List<String> adRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            requests.add(item.msg);
        }
        return requests;
    }

    @Test
    public void adRequestCarriesTheTargetingAndAdEventsReachTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID keeps the test-device entry expected in the request the same on every
        // run.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "game-device-1");
        answer(GEO, 200, "{\"cc\":\"FR\"}");
        final List<String> events = new ArrayList<>();
        // true turns on test mode; events receives one short name per ad event, checked in order
        // below.
        NorraraGameServices services = SdkTestSupport.start(game, true, adEvents(events));
        idleUntil(() -> events.contains("loaded"));

        String request = adRequests().get(0);
        // Everything before pr is fixed for this game and device; pr is checked on its own because
        // in France it is drawn at random.
        assertTrue(request, request.startsWith("loadAd /6499/example/interstitial targeting={a=1234, adcount=00, "
                + "dc=mobile, game=example-game, gametype=android-app, pr="));
        assertTrue(request, request.endsWith(", uuid=6f1c2a7e-3b4d-4e5f-8a9b-0c1d2e3f4a5b} "
                + "contentUrl=https://api.sdkhost.example/sda/description/example-game "
                + "testDevices=[BEBCC29582BDDF5BFE8A1F762DB4F700]"));
        // FR has no LSG node: the rule is a random one of lsg_rules
        Matcher pr = Pattern.compile("pr=([^,]+),").matcher(request);
        // The group captures the pr value up to the next comma of the targeting map.
        assertTrue(pr.find());
        // The picked rule must be one of the keys of the configured lsg_rules.
        assertTrue(pr.group(1), SDK.getInstance().getConfig().getLSGRules().getRules().containsKey(pr.group(1)));
        // Exactly one fallback log, so the missing entry was looked up once, for the single
        // request made so far.
        assertEquals(1, sdkLog("No LSG entry found for Country/Device").size());

        // forceAd asks for an ad at once; the callback's answers are recorded but not checked
        // here.
        services.forceAd(record(new ArrayList<String>()), game);
        // Idling runs what forceAd posted, including the game's request to start the loading
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not start a requested activity by itself, so the helper starts the
        // loading screen for the game.
        startLoadingScreen(game);
        // One second covers the screen's wait before the ad opens; InterstitialTest shows it opens
        // by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the ad closes the SDK loads the next one, hence the second "loaded".
        assertEquals(Arrays.asList("loaded", "opened", "closed", "loaded"), events);
        // Exactly one Show event, with a sample rate of 100, on the global tracker.
        assertEquals(1, count(hits("UA-00000002-1"), "&ea=Show, &ec=AdEvent, &el=Interstitial, &ev=0, &ni=0, &sf=100.0, &t=event"));
        // adcount goes from 00 to 01 once one ad has been shown.
        assertTrue(adRequests().get(1), adRequests().get(1).contains("adcount=01"));
    }
}
