/*
 * Runs a game's calls against the SDK from start to finish: init with AdEvents that print each
 * event, two tracking calls, then levelUp, which shows an interstitial through the loading screen.
 * After each step the main looper is idled so the work the SDK posted runs; the run ends once
 * levelUp has called back.
 */
package com.norrara.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norrara.sdk.ads.AdEvents;
import com.norrara.sdk.ads.LoadingScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, played under Robolectric: run it with `mvn -B test -Dtest=ExampleGame`. It prints
 * the SDK's log, every callback and every AdEvents message; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Names of the calls whose callback has arrived; the waits below poll this list.
     */
    private final List<String> callbacks = new ArrayList<>();

    /**
     * Prints the message, where "" means success, and records which call answered.
     */
    private SDKCallback callback(final String call) {
        return new SDKCallback() {
            @Override
            public void onDone(String msg) {
                System.out.println("GAME: " + call + " callback: \"" + msg + "\"");
                callbacks.add(call);
            }
        };
    }

    @Test
    public void play() throws Exception {
        // Sends every android.util.Log line to standard output.
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // Built on the game activity, which also serves as the context for the SDK.
        NorraraGameServices services = new NorraraGameServices(game);
        services.init("example-game", false, callback("init"), new AdEvents() {
            public void onAdClosed() { System.out.println("GAME: AdEvents.onAdClosed"); }
            public void onAdFailedToLoad(int reason) { System.out.println("GAME: AdEvents.onAdFailedToLoad " + reason); }
            public void onAdLeftApplication() { System.out.println("GAME: AdEvents.onAdLeftApplication"); }
            public void onAdOpened() { System.out.println("GAME: AdEvents.onAdOpened"); }
            public void onAdLoaded() { System.out.println("GAME: AdEvents.onAdLoaded"); }
        });
        // Blocks until the init callback arrives, running posted work meanwhile.
        SdkTestSupport.awaitInit(() -> callbacks.contains("init"));

        services.trackView("MainMenu");
        services.trackEvent("Level", "Start", "1", 1L);
        // Runs what the tracking calls posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // levelUp is given the activity so that it can start the loading screen from it.
        services.levelUp(callback("levelUp"), game);
        shadowOf(Looper.getMainLooper()).idle();

        // Android starts the loading screen for the game, which is its calling activity
        LoadingScreenActivity loading = SdkTestSupport.startLoadingScreen(game).get();
        // One second lets the screen's wait pass and the ad open and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // levelUp calls back only after the ad has been shown.
        SdkTestSupport.idleUntil(() -> callbacks.contains("levelUp"));
        // true when the loading screen has finished itself after the ad.
        System.out.println("GAME: loading screen finished: " + loading.isFinishing());
    }
}
