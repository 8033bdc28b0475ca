/*
 * Checks the country fallback. With the geo endpoint failing, the country is RoW, the LSG picks
 * among the RoW rules, one retry is announced and nothing is cached. Once the endpoint answers DE,
 * the country and the picked LSG rule both switch.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static com.norrara.sdk.SdkTestSupport.idleUntil;
import static com.norrara.sdk.SdkTestSupport.sdkLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.geo.GeoApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The country when the geo server is down, and the LSG following a new country. */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void geoServerDownGivesRowUntilAnAnswerMovesTheLsg() throws Exception {
        // An HTTP 500 with an empty body makes the geo lookup fail.
        answer(GEO, 500, "");
        SdkTestSupport.start(RuntimeEnvironment.getApplication(), false, adEvents(new ArrayList<String>()));
        final ConfigManager config = SDK.getInstance().getConfig();
        assertEquals("RoW", config.getCountryCode());
        // The RoW entry in the test config has two rules, so either may be picked.
        assertTrue(Arrays.asList("row_m1", "row_m2").contains(config.getLSG().pickRule()));
        // Exactly one retry is scheduled after the failure.
        assertEquals(1, sdkLog("Retrying to access GeoApi in 1 minute").size());
        // a fallback country is not cached
        assertFalse(SDK.getInstance().getCache().contains(GeoApi.class.getName()));

        // what the retry asks, answered at last
        answer(GEO, 200, "{\"cc\":\"DE\"}");
        // Calling init directly, with the endpoint from the LSG settings, takes the place of
        // waiting a minute for the scheduled retry.
        GeoApi.getInstance().init(config.getLSGSettings().getEndpoint());
        // The answer arrives in the background, so the test polls until both the country and the
        // LSG have changed.
        idleUntil(() -> "DE".equals(config.getCountryCode()) && "de_m1".equals(config.getLSG().pickRule()));
    }
}
