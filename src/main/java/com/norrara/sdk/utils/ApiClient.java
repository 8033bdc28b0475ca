package com.norrara.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norrara.sdk.SDK;
import com.norrara.sdk.log.LogF;

import java.util.concurrent.CountDownLatch;

/**
 * Wraps one Volley queue per instance. Each get returns a Resolver so a worker thread can block
 * until the request completes.
 */
public class ApiClient {

    private static final String TAG = AppTag.getAppTag();

    private RequestQueue requestQueue;

    public ApiClient() {
        requestQueue = getRequestQueue();
    }

    /**
     * Returns an volley request queue.
     * The created request will be added to the request queue
     * so they'll execute automatically.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context of the SDK's context rather than the context
            // itself.
            requestQueue = Volley.newRequestQueue(SDK.getInstance()
                    .getContext().getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * adds the created request to the request queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Just makes a standard get request.
     * Only logs the response.
     */
    public void get(final String url) {
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogF.i(TAG, "Response success on get: " + url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogF.w(TAG, "Response error on get: " + url);

                // networkResponse is null when no HTTP response was received, e.g. on a timeout or
                // no connection. In that case only the URL is logged.
                if (error.networkResponse != null) {
                    LogF.w(TAG, "StatusCode: " + error.networkResponse.statusCode + "\n" +
                            ExceptionUtil.exceptionToString(error));
                }
            }
        });
    }

    /**
     * Get request.
     * handles response.
     */
    public Resolver get(String url, Response.Listener<String> onSuccess, Response.ErrorListener onError) {
        Resolver resolver = new Resolver();

        StringRequest request = new StringRequest(StringRequest.Method.GET, url,
                                                  resolver.onSuccess(onSuccess), resolver.onError(onError));
        // Turns off Volley's response cache, so every GET reaches the network.
        request.setShouldCache(false);
        addToRequestQueue(request);

        return resolver;
    }

    /**
     * Get request with object parsing.
     * Will automatically parse the JSON response into an Object of type <class>
     */
    public <T> Resolver get(String url, Class<T> clazz, Response.Listener<T> onSuccess, Response.ErrorListener onError) {
        Resolver resolver = new Resolver();

        JsonRequest<T> request = new JsonRequest<>(JsonRequest.Method.GET,
                url, clazz, resolver.onSuccess(onSuccess), resolver.onError(onError));
        request.setShouldCache(false);
        addToRequestQueue(request);

        return resolver;
    }

    /**
     * This class holds a CountDownLatch that counts down to zero
     * as soon as a api request is finished. (as soon as a response arrives)
     */
    public class Resolver {

        /**
         * Count of one: whichever callback fires first releases await. A request gets either a
         * success or an error callback.
         */
        private CountDownLatch latch;

        public Resolver() {
            latch = new CountDownLatch(1);
        }

        public <T> Response.Listener<T> onSuccess(final Response.Listener<T> responseListener) {
            return new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // The caller's listener runs before the release, so code after await sees the
                    // listener's effects. This listener must not be null, unlike the error
                    // listener.
                    responseListener.onResponse(response);
                    latch.countDown();
                }
            };
        }

        public Response.ErrorListener onError(final Response.ErrorListener onError) {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null error listener is allowed, and the latch is still released.
                    if (onError != null) {
                        onError.onErrorResponse(error);
                    }
                    latch.countDown();
                }
            };
        }

        /**
         * Waits with no timeout. Volley delivers callbacks on the main thread by default, so
         * calling this there would wait forever.
         */
        public void await() throws InterruptedException {
            latch.await();
        }

    }
}
