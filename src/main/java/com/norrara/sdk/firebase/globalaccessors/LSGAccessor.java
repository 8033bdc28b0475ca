/*
 * Keeps a live LSG value for the current country and device category, backed by a persistent value
 * listener on a child of the LSG database node. The first init stores the base reference and the
 * category, then resolves the child. It also starts a pool task that attaches the listener and
 * waits for its first result, and registers a location callback that moves the listener when the
 * country code changes. Every move of the listener and of currentChildRef happens under the class
 * lock, and lsg is volatile, so readers on other threads see each update.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGEventListener;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.geo.GeoLocationChangeListener;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class LSGAccessor {

    private static final String TAG = AppTag.getAppTag();
    private static volatile LSG lsg;
    private static String deviceCategory;
    private static DatabaseReference databaseRef;
    /**
     * Set as a side effect of getLSGReference, and compared with a freshly read country code on
     * each location change.
     */
    private static String currentCountryCode;
    /**
     * The child the listener is currently attached to; it is replaced only under the class lock.
     */
    private static DatabaseReference currentChildRef;
    private static LSGEventListener lsgEventListener;
    private static ListenableFuture<LSG> future;

    public synchronized static ListenableFuture<LSG> init(final DatabaseReference databaseRef,
                                                          String deviceCategory)
            throws ExecutionException, InterruptedException
    {
        // Only the first successful call does any setup; later calls, whatever arguments they
        // pass, get the same future and register no further location listener.
        if (LSGAccessor.future != null) {
            return LSGAccessor.future;
        }

        LSGAccessor.databaseRef = databaseRef;
        LSGAccessor.deviceCategory = deviceCategory;

        // The country code is resolved on the caller's thread and may throw here, in which case no
        // future is stored and a later call retries the setup.
        currentChildRef = getLSGReference();
        // One listener instance is reused across country switches, so lsg tracks whichever child
        // the listener is currently attached to.
        lsgEventListener = new LSGEventListener(new ValueSetter<LSG>() {
            @Override
            public void set(LSG value) {
                LogF.i(TAG, "lsg values were set");
                lsg = value;
            }
        });

        LSGAccessor.future = ListenableFuturePool.get().submit(new Callable<LSG>() {
            @Override
            public LSG call() throws Exception {
                // A persistent listener, so lsg keeps changing after the future completes. The
                // future yields whatever lsg holds when await returns. It is moved under the class
                // lock, as in a country switch, so a switch made first leaves it registered once.
                synchronized (LSGAccessor.class) {
                    currentChildRef.removeEventListener(lsgEventListener);
                    currentChildRef.addValueEventListener(lsgEventListener);
                }
                lsgEventListener.await();
                return lsg;
            }
        });

        LogF.i(TAG, "register GEOAPI listener");
        SDK.getInstance().getConfig().getGeoApi().registerListener(
                new GeoLocationChangeListener()
                {
                    @Override
                    public void onLocationChanged()
                    {
                        try {
                            synchronized (LSGAccessor.class) {
                                // Example: if the child was DE/phone/ and the code is now FR, the
                                // listener is detached from DE/phone/ and attached to FR/phone/;
                                // an unchanged code does nothing.
                                if (!currentCountryCode.equals(getCountryCode())) {
                                    DatabaseReference newChildRef = getLSGReference();
                                    currentChildRef.removeEventListener(lsgEventListener);
                                    currentChildRef = newChildRef;
                                    currentChildRef.addValueEventListener(lsgEventListener);
                                }
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            // If the country lookup fails, the trace is printed and the listener
                            // stays on the old child, because currentChildRef is reassigned only
                            // after the lookup succeeds.
                            e.printStackTrace();
                        }
                    }
        });

        return LSGAccessor.future;
    }

    /**
     * Updates currentCountryCode before building the child path, so the check in onLocationChanged
     * compares against the country of the child just resolved.
     */
    private static DatabaseReference getLSGReference()
            throws ExecutionException, InterruptedException
    {
        currentCountryCode = getCountryCode();
        return databaseRef.child(
                String.format("%s/%s/", currentCountryCode, deviceCategory));
    }

    private static String getCountryCode()
            throws ExecutionException, InterruptedException
    {
        return SDK.getInstance().getConfig().getCountryCode();
    }

    /**
     * Returns null, after logging, until the listener has delivered a first value.
     */
    public static LSG getLSG() {
        if(lsg == null) {
            LogF.e(TAG, "LSG isn't initialized");
        }
        return lsg;
    }
}
