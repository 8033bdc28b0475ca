/*
 * Keeps the LSG rules current through a persistent value listener on one database reference,
 * started once on the shared pool. The future completes with the rules held when the listener's
 * await returns. Later changes keep replacing the volatile field that getLSGRules reads.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGRuleEventListener;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class LSGRulesAccessor {

    private static ListenableFuture<LSGRules> future;
    private static volatile LSGRules lsgRules;
    private static final String TAG = AppTag.getAppTag();

    public static synchronized ListenableFuture<LSGRules> init(final DatabaseReference databaseRef) {
        // The first reference wins; later calls get the same future and attach no second listener.
        if (future != null) {
            return future;
        }
        future = ListenableFuturePool.get().submit(new Callable<LSGRules>() {
            @Override
            public LSGRules call() throws Exception {
                LSGRuleEventListener l = new LSGRuleEventListener(new ValueSetter<LSGRules>() {
                    @Override
                    public void set(LSGRules value) {
                        LogF.i(TAG, "LSGRules were set");
                        lsgRules = value;
                    }
                });
                // The listener is referenced only by this task and by the database, and nothing
                // here removes it, so lsgRules keeps tracking the node after the future completes.
                databaseRef.addValueEventListener(l);
                l.await();
                return lsgRules;
            }
        });
        return future;
    }

    /**
     * Returns null, after logging, until the listener has set a first value.
     */
    public static LSGRules getLSGRules() {
        if (lsgRules == null) {
            LogF.e(TAG, "LSGRules aren't initialized");
        }
        return lsgRules;
    }
}
