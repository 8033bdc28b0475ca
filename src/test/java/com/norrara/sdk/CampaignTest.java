/*
 * Checks the install-referrer path: a referrer broadcast is parsed by the SDK's receiver and
 * stored in the cache under the Campaign class name. After start, the first hit on the global
 * tracker carries the stored campaign fields.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.GEO;
import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.answer;
import static com.norrara.sdk.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The install referrer becomes the campaign on the global trackers. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void installReferrerIsStoredAndSentWithTheGlobalHits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer is a query-style string of utm key=value pairs joined by &.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_medium=cpc&utm_campaign=spring&utm_content=banner"));
        // Idling delivers the broadcast to the registered receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Campaign stored = new CacheUtil(app).get(Campaign.class.getName(), Campaign.class);
        assertEquals("store", stored.getUtm_source());
        // utm_term is absent from the referrer, so it is stored as "undefined".
        assertEquals("undefined", stored.getUtm_term());

        answer(GEO, 200, "{\"cc\":\"DE\"}");
        SdkTestSupport.start(app, false, adEvents(new ArrayList<String>()));
        String view = hits("UA-00000002-1").get(0);
        // The values place each field: content banner in cc, medium cpc in cm, campaign spring in
        // cn and source store in cs.
        assertTrue(view, view.startsWith("hit {&cc=banner, &cd=example-game, &ci=undefined, &ck=undefined, "
                + "&cm=cpc, &cn=spring, &cs=store, "));
    }
}
