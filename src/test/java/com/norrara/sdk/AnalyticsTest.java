/*
 * Checks the SDK's analytics in Germany when attribution finds no id. Calls made before init only
 * log a warning. Start sends the play hit, a start screenview naming the game and one Install
 * event to the global tracker; a second Analytics.init stands for a later start and adds a session
 * but no Install. The game's own view and event then go to its tracker.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static com.norrara.sdk.SdkTestSupport.count;
import static com.norrara.sdk.SdkTestSupport.hits;
import static com.norrara.sdk.SdkTestSupport.idleUntil;
import static com.norrara.sdk.SdkTestSupport.requests;
import static com.norrara.sdk.SdkTestSupport.sdkLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The analytics session on start and the game's tracking, when attribution finds no id. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The play-hit request contains the app's uuid; one such request is made each time a session
     * starts.
     */
    private static final String PLAY_HIT = "play.example/play/hit/6f1c2a7e-3b4d-4e5f-8a9b-0c1d2e3f4a5b/1234";

    @Test
    public void startSendsThePlayHitViewAndInstallOnceThenTracksTheGame() throws Exception {
        answer(GEO, 200, "{\"cc\":\"DE\"}");
        Application app = RuntimeEnvironment.getApplication();
        NorraraGameServices beforeInit = new NorraraGameServices(app);
        beforeInit.trackView("Menu");
        beforeInit.trackEvent("Level", "Start", "1", 1L);
        // Both calls before init are refused with the same log line and send nothing.
        assertEquals(2, sdkLog("Norrara SDK is not yet initialized").size());

        NorraraGameServices services = SdkTestSupport.start(app, false, adEvents(new ArrayList<String>()));
        idleUntil(() -> requests.contains(PLAY_HIT));
        // No attribution answer is set up, so the cached id becomes the literal NONE and no
        // affiliate id is set.
        assertEquals("NONE", SDK.getInstance().getCache().get("attributionId", String.class));
        assertNull(SDK.getInstance().getAttribution().getAffId());
        List<String> global = hits("UA-00000002-1");
        // The first global hit is the start screenview, naming the game as its content
        // description.
        assertTrue(global.get(0), global.get(0).contains("&cd=example-game, &ci=undefined"));
        assertTrue(global.get(0), global.get(0).contains("&sc=start, &sf=100.0, &t=screenview"));
        // Exactly one Install event on the first start.
        assertEquals(1, count(global, "&ea=Install, &ec=Game, &el=example-game"));

        // a later start begins a new session; the install was remembered in the cache
        SDK.getInstance().getAnalytics().init();
        // The second play hit marks the second session.
        idleUntil(() -> count(requests, PLAY_HIT) == 2);
        global = hits("UA-00000002-1");
        assertEquals(2, count(global, "&sc=start, &sf=100.0, &t=screenview"));
        // Two start screenviews but still only one Install.
        assertEquals(1, count(global, "&ea=Install"));

        services.trackView("Menu");
        services.trackEvent("Level", "Start", "1", 1L);
        List<String> game = hits("UA-00000001-1");
        // Exactly two hits reach the game's own tracker, the one used outside test mode.
        assertEquals(2, game.size());
        assertTrue(game.get(0), game.get(0).contains("&cd=Menu, &sc=start, &t=screenview"));
        assertTrue(game.get(1), game.get(1).contains("&ea=Start, &ec=Level, &el=1, &ev=1, &ni=0, &t=event"));
    }
}
