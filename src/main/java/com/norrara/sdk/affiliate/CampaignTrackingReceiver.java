/*
 * Receives a broadcast carrying a "referrer" extra, splits it into key/value pairs and stores the
 * UTM values through Campaign's public constructor, which writes them to the cache. A broadcast
 * without that extra does nothing.
 */
package com.norrara.sdk.affiliate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

import java.util.HashMap;
import java.util.Map;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = AppTag.getAppTag();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            HashMap<String, String> queryParams = getQueryParams(referrer);
            cacheCampaignParams(context, queryParams);
        }
    }

    private static HashMap<String, String> getQueryParams(String referrer) {
        // Pairs tokens in order: "utm_source=a&utm_medium=b" gives [utm_source, a, utm_medium, b],
        // which maps to source a and medium b. An odd trailing token is dropped, a later duplicate
        // key wins, and values are not URL-decoded.
        String[] split = referrer.split("[&=]");
        HashMap<String, String> queryParams = new HashMap<String, String>();

        for (int i = 0; i < split.length - 1; i += 2) {
            queryParams.put(split[i], split[i+1]);
        }

        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            LogF.i(TAG, param.getKey() + " " + param.getValue());
        }

        return queryParams;
    }

    private static void cacheCampaignParams(Context context, HashMap<String, String> params) {
        // Keys missing from the referrer pass null, which the constructor turns into "undefined".
        new Campaign(
                context,
                params.get("utm_id"),
                params.get("utm_content"),
                params.get("utm_source"),
                params.get("utm_term"),
                params.get("utm_campaign"),
                params.get("utm_medium")
        );
    }
}
