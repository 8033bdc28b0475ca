/*
 * Checks that init reports failure when the remote config can't be read. An application whose
 * package lacks the database URL resource makes the SDK's mandatory loading fail, so init calls
 * back once with a fixed message. The logged error keeps the resource's NotFoundException as its
 * root cause.
 */
package com.norrara.sdk;

import static com.norrara.sdk.SdkTestSupport.adEvents;
import static com.norrara.sdk.SdkTestSupport.idleUntil;
import static com.norrara.sdk.SdkTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Throwables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Start-up when the remote config can't be had: init calls back with the error. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @Test
    public void initCallsBackWithTheErrorWhenTheConfigCantLoad() throws Exception {
        // a game whose package has no "firebase_database_url"
        Application game = new Application() {
            {
                // Delegates to the test application, so resources and system services still work.
                attachBaseContext(RuntimeEnvironment.getApplication());
            }
            @Override
            public Context getApplicationContext() {
                // Returns itself, so code that asks for the application context still sees the
                // changed package name.
                return this;
            }
            @Override
            public String getPackageName() {
                // Under this package name the lookup of the resource by name finds nothing.
                return "com.example.nofirebase";
            }
        };
        // Holds each message the init callback receives.
        final List<String> messages = new ArrayList<>();
        new NorraraGameServices(game).init("example-game", false, record(messages), adEvents(new ArrayList<String>()));
        idleUntil(() -> !messages.isEmpty());

        // Exactly one callback, carrying the general message; the cause appears only in the log.
        assertEquals(Collections.singletonList("Failed To load mandatory api/s"), messages);
        // the error reported is the missing resource itself
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA.SDK")) {
            // Only the log line with the failure message carries the error to check.
            if (item.msg.contains("Failed To load mandatory api/s")) {
                // getRootCause follows the cause chain, so any wrapping by futures or listeners
                // does not matter.
                assertTrue(String.valueOf(item.throwable), Throwables.getRootCause(item.throwable) instanceof Resources.NotFoundException);
            }
        }
    }
}
