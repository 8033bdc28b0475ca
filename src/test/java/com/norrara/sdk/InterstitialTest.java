/*
 * Drives interstitials on Robolectric's paused main looper and fake clock; instrumentedPackages
 * makes the SDK's own classes use that clock too. The test shows that a call before init fails and
 * that the loading screen opens the ad after one second. It also shows that the cooldown refuses
 * levelUp, gameOver and submitHighscore but not forceAd, that a recreated screen still shows only
 * one ad, and that the cooldown ends only once more than min_s_between seconds have passed since
 * the close.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static com.norrara.sdk.SdkTestSupport.count;
import static com.norrara.sdk.SdkTestSupport.idleUntil;
import static com.norrara.sdk.SdkTestSupport.record;
import static com.norrara.sdk.SdkTestSupport.sdkLog;
import static com.norrara.sdk.SdkTestSupport.startLoadingScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norrara.sdk.ads.LoadingScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Interstitials on demand, with the cooldown and its boundary (the SDK on the fake clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norrara.sdk")
public class InterstitialTest {
    /**
     * The paused looper lets the test move time forward in exact steps with idleFor.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

    @Test
    public void showAdShowsTheLoadedAdAfterTheCooldown() throws Exception {
        // the fake clock starts near 1970, where every cache entry would look fresh
        SystemClock.setCurrentTimeMillis(1765000000000L);
        // Answers the geo lookup with DE before start.
        answer(GEO, 200, "{\"cc\":\"DE\"}");
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        // Before init, levelUp answers at once with the error text.
        new NorraraGameServices(game).levelUp(record(answers), game);
        assertEquals(Arrays.asList("Norrara SDK is not yet initialized"), answers);

        final List<String> events = new ArrayList<>();
        NorraraGameServices services = SdkTestSupport.start(game, false, adEvents(events));
        idleUntil(() -> events.contains("loaded"));
        // In DE the rule de_m1 is logged with the ad request.
        assertEquals(1, sdkLog("pr: de_m1").size());

        services.levelUp(record(answers), game);
        main.idle();
        // The helper returns the activity's controller; get() gives the screen itself.
        LoadingScreenActivity screen = startLoadingScreen(game).get();
        // At 900 ms the screen is still waiting, so the ad has not opened.
        main.idleFor(Duration.ofMillis(900));
        assertFalse(events.contains("opened"));
        // By 1000 ms the ad has opened and closed, and the next one has loaded.
        main.idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("loaded", "opened", "closed", "loaded"), events);
        // levelUp's callback got "" after the ad was shown.
        assertEquals("", answers.get(1));
        // The screen finishes itself once the ad has closed.
        assertTrue(screen.isFinishing());

        services.gameOver(record(answers), game);
        main.idle();
        // gameOver falls inside the cooldown and is refused.
        assertEquals("Interstitial cooldown", answers.get(2));
        // forceAd bypasses the cooldown, as its "" answer below shows.
        services.forceAd(record(answers), game);
        main.idle();
        // the screen is recreated, e.g. rotated, within its first second: one ad is shown
        ActivityController<LoadingScreenActivity> rotated = startLoadingScreen(game);
        main.idleFor(Duration.ofMillis(500));
        Bundle state = new Bundle();
        // Saves the state and destroys the screen, as Android does on a rotation.
        rotated.pause().stop().saveInstanceState(state).destroy();
        // Rebuilds the screen with the same intent and the saved state.
        startLoadingScreen(game, rotated.getIntent(), state);
        main.idleFor(Duration.ofSeconds(1));
        // Two ads opened in all: the recreated screen did not show a second one.
        assertEquals(2, count(events, "opened"));
        // forceAd answered with "" after the single ad.
        assertEquals("", answers.get(3));
        // The next ad has loaded before the cooldown checks.
        idleUntil(() -> count(events, "loaded") == 3);

        // min_s_between is 30: exactly 30 s after the ad closed it still cools down
        SystemClock.setCurrentTimeMillis(SdkTestSupport.closedAt + 30000);
        // Exactly 30000 ms after the close is still within the cooldown.
        services.submitHighscore(1, 100, record(answers), game);
        main.idle();
        assertEquals("Interstitial cooldown", answers.get(4));
        // 30001 ms after the close the cooldown is over.
        SystemClock.setCurrentTimeMillis(SdkTestSupport.closedAt + 30001);
        services.levelUp(record(answers), game);
        main.idle();
        // Still five answers: levelUp has not called back yet, because its ad waits on the loading
        // screen.
        assertEquals(5, answers.size());
        // The game was asked to start an activity for a result, the loading screen.
        assertTrue(shadowOf(game).peekNextStartedActivityForResult() != null);
        services.forceAd(record(answers), game);
        main.idle();
        // A second ad call while one is pending is refused with this text.
        assertEquals("Already showing interstitial.", answers.get(5));
    }
}
