/*
 * Checks that settings cached less than 15 minutes ago are used in place of the database, and that
 * the entries in the old preferences file are moved out of it at start. AppSettings saved 14
 * minutes ago win over the database, while AnalyticsSettings saved exactly 15 minutes ago are
 * ignored and the database value is used.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.geo.GeoApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Settings cached within 15 minutes replace the database, and the old cache file moves. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    @Test
    public void freshCacheIsUsedStaleCacheIsNotAndTheOldFileMoves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Each entry is keyed by the settings class name, with a save time stored as a string
        // under "last_saved_millis" plus that name.
        SharedPreferences old = app.getSharedPreferences("com.famob.sdk.cache", Context.MODE_PRIVATE);
        old.edit()
                .putString(AppSettings.class.getName(), "{\"uuid\":\"cached-uuid\",\"aid\":\"77\","
                        + "\"adunit\":\"/cached/{affiliateId}\",\"min_s_between\":5,\"tracking_id\":\"UA-cached\"}")
                .putString("last_saved_millis" + AppSettings.class.getName(), Long.toString(now - 14 * 60000))
                .putString(AnalyticsSettings.class.getName(), "{\"global_tracker\":\"UA-stale\"}")
                .putString("last_saved_millis" + AnalyticsSettings.class.getName(), Long.toString(now - 15 * 60000))
                .commit();

        answer(GEO, 200, "{\"cc\":\"DE\"}");
        SdkTestSupport.start(app, false, adEvents(new ArrayList<String>()));
        ConfigManager config = SDK.getInstance().getConfig();
        // The uuid comes from the cache, not from the database.
        assertEquals("cached-uuid", config.getAppSettings().getUuid());
        // The cached adunit's {affiliateId} placeholder is filled with the cached aid 77.
        assertEquals("/cached/77", config.getAppSettings().getAdUnit());
        // The stale analytics entry gave way to the database's tracker.
        assertEquals("UA-00000002-1", config.getAnalyticsSettings().getGlobal_tracker());
        // Once start has run, the old file holds no entries.
        assertTrue(old.getAll().isEmpty());
        // the geo answer is cached too
        assertEquals("DE", SDK.getInstance().getCache().get(GeoApi.class.getName(), GeoApi.class).getCountryCode());
    }
}
