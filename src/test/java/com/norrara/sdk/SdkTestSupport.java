package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norrara.sdk.ads.AdEvents;
import com.norrara.sdk.ads.LoadingScreenActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the SDK's https requests to a loopback server that answers per host what a test sets
 * (200 with an empty body by default) and records each request as "host/path"; waits for the SDK
 * while idling the main looper; reads the SDK's log and the analytics hits.
 */
public class SdkTestSupport {
    public static final String GEO = "geo.sdkhost.example";
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void answer(String host, int status, String body) throws IOException {
        answers.put(host, new Object[]{status, body});
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String hostAndPath = exchange.getRequestURI().getPath().substring(1);
                requests.add(hostAndPath);
                Object[] answer = answers.get(hostAndPath.split("/")[0]);
                byte[] body = (answer == null ? "" : (String) answer[1]).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 200 : (Integer) answer[0], body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        final int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
                    }
                };
            }
        });
    }

    /** Idles the main looper until the condition holds; fails after about 30 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Waits for init's callback. The SDK hands the game's AdEvents to the ads just before it calls
     * back, while their first ad may already answer on the main looper: so the main looper idles
     * only until the config has loaded.
     */
    public static void awaitInit(Callable<Boolean> calledBack) throws Exception {
        idleUntil(() -> SDK.getInstance().getConfig().mandantoryApisLoaded());
        for (int i = 0; i < 3000 && !calledBack.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", calledBack.call());
    }

    /** Starts the SDK as a game does and waits for init's callback. */
    public static NorraraGameServices start(Context context, boolean testMode, AdEvents adEvents) throws Exception {
        final List<String> messages = new ArrayList<>();
        NorraraGameServices services = new NorraraGameServices(context);
        services.init("example-game", testMode, record(messages), adEvents);
        awaitInit(() -> messages.contains(""));
        return services;
    }

    /** When the last ad closed, on the SDK's clock. */
    public static long closedAt;

    /** AdEvents that record "loaded", "opened", "closed", "failed <code>" and "left". */
    public static AdEvents adEvents(final List<String> events) {
        return new AdEvents() {
            public void onAdClosed() {
                closedAt = System.currentTimeMillis();
                events.add("closed");
            }
            public void onAdFailedToLoad(int reason) { events.add("failed " + reason); }
            public void onAdLeftApplication() { events.add("left"); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdLoaded() { events.add("loaded"); }
        };
    }

    /** Starts the loading screen that the game was asked to start, as Android would. */
    public static ActivityController<LoadingScreenActivity> startLoadingScreen(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoadingScreenActivity.class.getName(), intent.getComponent().getClassName());
        return startLoadingScreen(game, intent, null);
    }

    /** Starts the loading screen, from its saved state when Android recreates it (e.g. on rotation). */
    public static ActivityController<LoadingScreenActivity> startLoadingScreen(Activity game, Intent intent, Bundle savedState) {
        ActivityController<LoadingScreenActivity> screen = Robolectric.buildActivity(LoadingScreenActivity.class, intent);
        shadowOf(screen.get()).setCallingActivity(new ComponentName(game, Activity.class));
        return savedState == null ? screen.setup() : screen.setup(savedState);
    }

    public static long count(List<String> lines, String text) {
        long n = 0;
        for (String line : new ArrayList<>(lines)) {
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    public static SDKCallback record(final List<String> messages) {
        return msg -> {
            synchronized (messages) {
                messages.add(msg);
            }
        };
    }

    /** The analytics hits logged for a tracker id. */
    public static List<String> hits(String trackerId) {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.contains("&tid=" + trackerId + ",") || item.msg.endsWith("&tid=" + trackerId + "}")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    /** The SDK's log lines that contain the text. */
    public static List<String> sdkLog(String text) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA.SDK")) {
            if (item.msg.contains(text)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
