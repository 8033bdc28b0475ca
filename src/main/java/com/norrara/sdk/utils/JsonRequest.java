/*
 * Adapts a Volley request so that its body is delivered as a Gson-parsed object. Volley calls
 * parseNetworkResponse off the main thread to build the result, then calls deliverResponse with
 * that value, which passes it to the listener; failures go to the error listener given to the
 * super constructor.
 */
package com.norrara.sdk.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose JSON body is parsed into an object of the given class with Gson.
 */
public class JsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public JsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the raw bytes with the charset named in the Content-Type header; Volley's
            // parseCharset falls back to ISO-8859-1 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The parsed cache headers let Volley's cache keep this response under the server's
            // caching rules.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // An unknown charset or malformed JSON becomes a ParseError, so the error listener is
            // called instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on Volley's delivery thread with the object built in parseNetworkResponse.
        listener.onResponse(response);
    }
}
