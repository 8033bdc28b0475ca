/*
 * Checks a start in test mode, in Germany, with an attribution answer. When init is called twice
 * in a row only the latest callback is answered, and no settings exist while the database read
 * waits on the main looper. Afterwards the settings, country, LSG rule, analytics tracker and
 * cached attribution id hold the values checked below. A further init answers at once, and game
 * tracking goes to the test tracker.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static com.norrara.sdk.SdkTestSupport.hits;
import static com.norrara.sdk.SdkTestSupport.idleUntil;
import static com.norrara.sdk.SdkTestSupport.record;
import static com.norrara.sdk.SdkTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Start-up (in test mode), with the attribution id and the test tracker. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initLoadsTheRemoteConfigAndCallsTheLatestCallback() throws Exception {
        // a device always has an ANDROID_ID; test mode hashes it into the ad request
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "game-device-1");
        answer(GEO, 200, "{\"cc\":\"DE\"}");
        // The attribution server's body, 4711, becomes the attribution id.
        answer("attribution-api.staging.example", 200, "4711");
        List<String> superseded = new ArrayList<>();
        final List<String> latest = new ArrayList<>();
        NorraraGameServices services = new NorraraGameServices(RuntimeEnvironment.getApplication());
        services.init("example-game", true, record(superseded), adEvents(new ArrayList<String>()));
        // The second init replaces the first, whose callback must stay silent.
        services.init("example-game", true, record(latest), adEvents(new ArrayList<String>()));
        // while the database is read (its answers wait on the main looper) there are no settings yet
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The extra 200 ms gives background work time; settings still stay null because the queued
        // answers have not run.
        Thread.sleep(200);
        assertNull(SDK.getInstance().getConfig().getAppSettings());
        // Runs the looper until the latest callback reports success with "".
        SdkTestSupport.awaitInit(() -> latest.contains(""));
        // The test-mode notice is posted to the main looper as message 0 of UiThreadHandler.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(Collections.emptyList(), superseded);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("test mode"));
        ConfigManager config = SDK.getInstance().getConfig();
        AppSettings settings = config.getAppSettings();
        assertEquals("6f1c2a7e-3b4d-4e5f-8a9b-0c1d2e3f4a5b", settings.getUuid());
        // The 30-second cooldown comes from the test config.
        assertEquals(Integer.valueOf(30), settings.getMin_s_between());
        // The attribution answer replaces the aid.
        assertEquals("4711", settings.getAid());
        // The adunit's placeholder is filled with that same attribution id.
        assertEquals("/1000/norrara/4711/example_game_interstitial", settings.getAdUnit());
        assertEquals("DE", config.getCountryCode());
        assertEquals("de_m1", config.getLSG().pickRule());
        // de_m1 has the weight 4.5 in lsg_rules.
        assertEquals(Double.valueOf(4.5), config.getLSGRules().getRules().get("de_m1"));
        assertEquals("UA-00000002-1", config.getAnalyticsSettings().getGlobal_tracker());
        assertEquals("4711", SDK.getInstance().getCache().get("attributionId", String.class));
        // The attribution server was read once, although init ran twice.
        assertEquals(1, SdkTestSupport.count(requests, "attribution-api.staging.example/read/"));

        List<String> again = new ArrayList<>();
        services.init("example-game", true, record(again), adEvents(new ArrayList<String>()));
        // Once started, init calls back with "" before returning, without any idling.
        assertEquals(Collections.singletonList(""), again);

        services.trackView("Menu");
        // In test mode game tracking goes to the test tracker, UA-00000001-2.
        assertEquals(1, hits("UA-00000001-2").size());
    }
}
