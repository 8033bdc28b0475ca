/*
 * Checks, on small inputs, the rules that the SDK's features rest on: merging database maps into
 * AppSettings, a cancelled database read, referrer parsing, TempCache expiry, rule picking and the
 * log tag. Each test uses the classes directly rather than a full start; the TempCache test only
 * needs SDK.init for the shared cache.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.affiliate.CampaignTrackingReceiver;
import com.norrara.sdk.config.TempCache;
import com.norrara.sdk.firebase.listeners.AppSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.database.DatabaseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The rules that the SDK's features rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Pairs alternating keys and values into a map; it needs an even number of arguments, or
     * keysAndValues[i + 1] runs past the end.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void appSettingsKeepEarlierValuesForAbsentOrEmptyOnes() {
        AppSettings settings = new AppSettings();
        // The nested ad_settings map carries the cooldown, the initial-ad flag and the adunit.
        AppSettings.setAppSettingsFromFireBase(settings, map("aid", "1000", "uuid", "default-uuid", "tracking_id", "UA-1",
                "ad_settings", map("show_initial", false, "min_s_between", 60L, "adunit", "/a/{affiliateId}/b")));
        // An empty aid and absent keys leave the earlier values; uuid is replaced and
        // test_tracking_id is added.
        AppSettings.setAppSettingsFromFireBase(settings, map("aid", "", "uuid", "app-uuid", "test_tracking_id", "UA-2"));
        assertEquals("app-uuid", settings.getUuid());
        assertEquals("UA-1", settings.getTracking_id());
        assertEquals("UA-2", settings.getTest_tracking_id());
        // The Long 60 from the map is stored as the Integer 60.
        assertEquals(Integer.valueOf(60), settings.getMin_s_between());
        // The placeholder is filled with the aid 1000 kept from the first merge.
        assertEquals("/a/1000/b", settings.getAdUnit());
        // The cooldown changes to 5, while the empty adunit keeps the earlier one.
        AppSettings.setAppSettingsFromFireBase(settings, map("ad_settings", map("min_s_between", 5L, "adunit", "")));
        assertEquals(Integer.valueOf(5), settings.getMin_s_between());
        // show_initial stays false from the first merge.
        assertEquals(Boolean.FALSE, settings.getShow_initial());
        assertEquals("/a/1000/b", settings.getAdUnit());
        // With no aid set, the placeholder is replaced by nothing, giving "/a//b".
        assertEquals("/a//b", new AppSettings().setAdUnit("/a/{affiliateId}/b").getAdUnit());
    }

    @Test
    public void aCancelledDatabaseReadReleasesItsWaiterWithTheError() throws Exception {
        final AppSettingsSingleEventListener listener = new AppSettingsSingleEventListener(new AppSettings());
        // DatabaseError is built through reflection with only a message.
        listener.onCancelled(ReflectionHelpers.callConstructor(DatabaseError.class, ClassParameter.from(String.class, "Permission denied")));
        try {
            // await runs on another thread with a 5-second limit, so the test fails by timeout if
            // the waiter is never released; the cancel came before the await and still releases
            // it.
            Executors.newSingleThreadExecutor().submit(() -> { listener.await(); return null; }).get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // The database error's message arrives as the cause of the ExecutionException.
            assertEquals("Permission denied", e.getCause().getMessage());
        }
    }

    @Test
    public void referrerIsParsedAsPairsAndMissingValuesAreUndefined() {
        Application app = RuntimeEnvironment.getApplication();
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        // An intent without a referrer stores nothing.
        receiver.onReceive(app, new Intent());
        assertFalse(new CacheUtil(app).contains(Campaign.class.getName()));

        // A repeated key keeps its last value, and a key without "=" gets "undefined".
        receiver.onReceive(app, new Intent().putExtra("referrer", "utm_source=a&utm_source=b&utm_medium=c&utm_term"));
        Campaign campaign = new CacheUtil(app).get(Campaign.class.getName(), Campaign.class);
        assertEquals("b", campaign.getUtm_source());
        assertEquals("c", campaign.getUtm_medium());
        assertEquals("undefined", campaign.getUtm_term());
        // A new campaign starts with its install not yet tracked.
        assertFalse(campaign.isInstallTracked());
    }

    @Test
    public void tempCacheKeepsValuesFor15MinutesUnlessExpiryIsIgnored() throws Exception {
        // SDK.init provides the cache that TempCache reads and writes.
        SDK.getInstance().init(RuntimeEnvironment.getApplication());
        CacheUtil cache = SDK.getInstance().getCache();
        TempCache tempCache = new TempCache(15, TimeUnit.MINUTES);
        LSGSettings fresh = new LSGSettings();
        fresh.setEndpoint("fresh");
        final List<String> applied = new ArrayList<>();
        // The key under which TempCache stores an entry's save time.
        String timestamp = "last_saved_millis" + LSGSettings.class.getName();

        // Nothing is cached yet, so the fresh value is loaded, stored and returned, and apply is
        // not called.
        assertEquals("fresh", tempCache.getOr(LSGSettings.class, () -> Futures.immediateFuture(fresh),
                value -> applied.add(value.getEndpoint())).get().getEndpoint());
        assertEquals("fresh", cache.get(LSGSettings.class.getName(), LSGSettings.class).getEndpoint());

        fresh.setEndpoint("newer");
        // Backdates the save time to 14 min 59 s ago, still inside the window.
        cache.put(timestamp, System.currentTimeMillis() - 15 * 60000 + 1000);
        // The cached "fresh" is returned and applied, and "newer" is never loaded.
        assertEquals("fresh", tempCache.getOr(LSGSettings.class, () -> Futures.immediateFuture(fresh),
                value -> applied.add(value.getEndpoint())).get().getEndpoint());
        // apply has run once, on the cache hit.
        assertEquals("[fresh]", applied.toString());

        // Exactly 15 minutes ago: the entry is now stale.
        cache.put(timestamp, System.currentTimeMillis() - 15 * 60000);
        // With true as the last argument, the stale copy is still returned and applied.
        assertEquals("fresh", tempCache.getOr(LSGSettings.class, () -> Futures.immediateFuture(fresh),
                value -> applied.add(value.getEndpoint()), true).get().getEndpoint());
        // Without that flag, the stale entry is reloaded as "newer"; apply is not called on a
        // load.
        assertEquals("newer", tempCache.getOr(LSGSettings.class, () -> Futures.immediateFuture(fresh),
                value -> applied.add(value.getEndpoint())).get().getEndpoint());
        // Two applies, one for each cache hit.
        assertEquals("[fresh, fresh]", applied.toString());
    }

    @Test
    public void rulePicksGiveNullOnlyWhenThereAreNone() {
        // An empty rule array picks null.
        assertNull(new LSG(new String[0]).pickRule());
        // A single rule is always the pick.
        assertEquals("only", new LSG(new String[]{"only"}).pickRule());
        LSGRules rules = new LSGRules();
        // A rules set with no rules picks null.
        assertNull(rules.pickRandomRule());
        rules.setRule("r1", 1.0);
        // Setting the same key again replaces its weight, leaving one entry.
        rules.setRule("r1", 2.0);
        // With one entry, the random pick is always that entry.
        assertEquals("r1", rules.pickRandomRule().getKey());
        assertEquals(Double.valueOf(2.0), rules.pickRandomRule().getValue());
    }

    /**
     * Calling through this nested class makes it the caller whose name becomes the tag.
     */
    private static class CallerWithALongName {
        static String tag() {
            return AppTag.getAppTag();
        }
    }

    @Test
    public void appTagIsTheCallersSimpleNameCutTo23() {
        // The caller's class name without its package, RulesTest, is 9 characters and is kept
        // whole.
        assertEquals("RulesTest", AppTag.getAppTag());
        // "RulesTest$CallerWithALongName" is 29 characters, so its first 21 are kept and ".." is
        // added, making 23.
        assertEquals("RulesTest$CallerWithA..", CallerWithALongName.tag());
    }
}
