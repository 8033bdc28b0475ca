/*
 * Fetches an attribution id at most once per stored result and keeps it in the SDK cache. When the
 * cache holds no id, init builds a URL from the test-mode base address, the screen size with the
 * long side first and the app id. It sends a GET and blocks on the resolver until the request
 * completes. A non-empty response is cached and copied into the app settings; an empty one caches
 * "NONE", so later init calls skip the request. A failed request caches nothing, so the next init
 * tries again. getAffId reads the cache and maps "NONE" to null.
 */
package com.norrara.sdk.affiliate;

import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;

public class AttributionManager {
    private static final String TAG = AppTag.getAppTag();


    private SDK sdk = SDK.getInstance();

    /**
     * Blocks the calling thread in resolver.await(), which is why InterruptedException is
     * declared.
     */
    public void init() throws InterruptedException {
        String attributionId = sdk.getCache().get("attributionId",String.class,"");
        LogF.i(TAG,"AttributionId from cache: "+attributionId);
        if (attributionId.isEmpty()) {
            String baseUrl = getBaseUrl();
            String screenSize = getScreenSize();
            // Only logged; the request itself does not carry it.
            String userAgent = getUserAgent();

            String url = baseUrl + "/read/"+screenSize+"/" + sdk.getAppId()+".android";
            LogF.i(TAG, "tracking url: " + url);
            LogF.i(TAG, "userAgent: " + userAgent);
            ApiClient.Resolver resolver = sdk.getApi().get( url, new Response.Listener<String> (){

                @Override
                public void onResponse(final String response) {
                    LogF.i(TAG, "AttributionId loaded: " + response);

                    if (response != null && !response.isEmpty()) {
                        LogF.i(TAG, "AttributionId found. " + response);
                        sdk.getCache().put("attributionId", response);
                        // The aid set here is what AnalyticsManager.init needs before it sends its
                        // hit URL.
                        sdk.getConfig().getAppSettings().setAid(response);
                    } else {
                        LogF.w(TAG, "Response is empty, didn't find attributionid for this user's IP");
                        sdk.getCache().put("attributionId", "NONE");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogF.w(TAG, "Couldn't reach attribution API", error);
                }
            });
            resolver.await();
        }
    }

    public String getAffId(){
        String affID = sdk.getCache().get("attributionId", String.class, null);
        // "NONE" marks a lookup that ran but found nothing; callers see it the same as a lookup
        // that never ran.
        if("NONE".equals(affID)){
            affID = null;
        }
        return affID;
    }

    private String getBaseUrl(){
        return sdk.isTestMode() ? "https://attribution-api.staging.example" : "https://attribution-api.example";
    }

    private String getUserAgent(){
        return "Android "+ Build.VERSION.RELEASE;
    }

    private String getScreenSize() {
        DisplayMetrics dm = sdk.getContext().getResources().getDisplayMetrics();
        // Puts the longer side first, so 1080x1920 portrait and 1920x1080 landscape both give
        // "1920x1080".
        return dm.widthPixels > dm.heightPixels ? dm.widthPixels + "x" + dm.heightPixels :  dm.heightPixels + "x" + dm.widthPixels;
    }
}
