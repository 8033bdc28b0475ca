/*
 * Runs the SDK in a Robolectric activity, with its https requests answered by SdkTestSupport's
 * loopback server and the geo host returning country DE. showAd forces an ad, plays the loading
 * screen as Android would, and waits for the next ad to load. background stops the game while the
 * looper clock moves forward. The tracker's logged hits show when a session starts and what &ev
 * the ad event carries, and the SDK log and the ad events show that orientation changes reload the
 * ad.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A new session after more than 300 s in the background, and new ads on rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norrara.sdk")
public class SessionTest {
    /**
     * The Tracker stub logs its fields in key order, so these fragments match only when no other
     * field sorts between the keys.
     */
    private static final String NEW_SESSION_VIEW = "&sc=start, &sf=100.0, &t=screenview";
    private static final String AD_SHOWN = "&ea=Show, &ec=AdEvent, &el=Interstitial, &ev=";
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> game;
    private NorraraGameServices services;

    private void showAd() throws Exception {
        // A show counts as done only once the next ad has loaded, so the count before the show is
        // kept.
        final int loaded = (int) count(events, "loaded");
        services.forceAd(record(new ArrayList<String>()), game.get());
        shadowOf(Looper.getMainLooper()).idle();
        // as on a device, the game pauses while the loading screen is in front
        game.pause();
        // The loading screen is started from the intent the game was asked to launch.
        startLoadingScreen(game.get());
        // The stub interstitial opens and closes on the main looper, so this one second plays the
        // whole show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.resume();
        idleUntil(() -> count(events, "loaded") == loaded + 1);
    }

    private void background(int seconds) {
        // The fake clock moves forward by the given seconds only while the game is stopped, as it
        // would be in the background.
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        game.restart().resume();
    }

    /**
     * This sends one accelerometer reading to every registered listener; get(0) needs the sensor
     * that the test adds first.
     */
    private void tilt(float x, float y) {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                .setValues(new float[]{x, y, 0f}).build());
    }

    @Test
    public void longBackgroundStartsANewSessionAndRotationReloadsTheAd() throws Exception {
        // the fake clock starts near 1970, where every cache entry would look fresh
        SystemClock.setCurrentTimeMillis(1765000000000L);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        answer(GEO, 200, "{\"cc\":\"DE\"}");
        game = Robolectric.buildActivity(Activity.class).setup();
        services = SdkTestSupport.start(game.get(), false, adEvents(events));
        idleUntil(() -> events.contains("loaded"));
        showAd();
        assertEquals(1, count(hits("UA-00000002-1"), AD_SHOWN + "0,"));

        // 299 s is under the limit, so only the first session's screenview exists and the ad
        // counter goes on to 1.
        background(299);
        showAd();
        assertEquals(1, count(hits("UA-00000002-1"), NEW_SESSION_VIEW));
        assertEquals(1, count(hits("UA-00000002-1"), AD_SHOWN + "1,"));

        // 301 s is over the limit, so a second session starts and &ev returns to 0, giving two
        // such hits.
        background(301);
        showAd();
        assertEquals(2, count(hits("UA-00000002-1"), NEW_SESSION_VIEW));
        assertEquals(2, count(hits("UA-00000002-1"), AD_SHOWN + "0,"));

        // the first reading after loading counts as a change; a tilt within portrait does not
        tilt(0f, 9.8f);
        tilt(1f, 9.8f);
        assertEquals(1, sdkLog("ORIENTATION CHANGE").size());
        // Only after the configuration switches to landscape does a sideways reading count as a
        // change.
        RuntimeEnvironment.setQualifiers("+land");
        tilt(9.8f, 0f);
        assertEquals(2, sdkLog("ORIENTATION CHANGE").size());
        // One first load plus three after the shows makes 4, so each of the two orientation
        // changes must load one more ad.
        idleUntil(() -> count(events, "loaded") == 6);
    }
}
