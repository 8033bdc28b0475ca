/*
 * Lets a caller block until a one-shot Firebase read completes: a subclass parses the snapshot
 * into the value given at construction or hands a new one to the ValueSetter, then calls
 * onDataProcessed or onError to open the latch that await waits on.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.concurrent.CountDownLatch;

public abstract class AbstractEventListener<V> {
    private CountDownLatch   apiResponse = new CountDownLatch(1);
    private ValueSetter<V> valueSetter;

    private V value;

    public AbstractEventListener(ValueSetter<V> valueSetter) {
        this.valueSetter = valueSetter;
    }
    public AbstractEventListener(V value) {
        this.value = value;
    }
    /**
     * Waits on each listener in turn; the first cancelled read throws, and the listeners after it
     * are not awaited.
     */
    public static void await(AbstractEventListener... listeners) throws InterruptedException {
        for (AbstractEventListener l : listeners) {
            l.await();
        }
    }

    private DatabaseError dbError;

    protected V getValue() {
        return this.value;
    }

    protected void setValue(V value) {
        this.valueSetter.set(value);
    }

    /**
     * Throws the database error when the read was cancelled.
     */
    public void await() throws InterruptedException {
        this.apiResponse.await();
        if (this.dbError != null) {
            throw this.dbError.toException();
        }
    }

    protected void onDataProcessed(DataSnapshot dataSnapshot) {
        this.apiResponse.countDown();
    }

    protected void onError(DatabaseError databaseError) {
        // Stored before the count-down so that a released await finds it.
        this.dbError = databaseError;
        this.apiResponse.countDown();
    }
}
