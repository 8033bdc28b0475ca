/*
 * Turns a single read of a list-like node into an LSG holding every string child, passes it to the
 * ValueSetter, and then releases await; a cancelled read is stored for await to rethrow.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class LSGEventListener extends AbstractEventListener<LSG> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public LSGEventListener(ValueSetter<LSG> valueSetter) {
        super(valueSetter);
    }
    @Override
    public void onDataChange(DataSnapshot snapshot) {

        Iterable<DataSnapshot> children = snapshot.getChildren();

        List<String> rules = new ArrayList<>();

        // Children are taken in the order the snapshot yields them; each string is logged and
        // kept, and any other child is logged as unexpected and dropped, so an empty or
        // all-non-string node gives an LSG with no rules.
        for(DataSnapshot ds : children) {
            Object value = ds.getValue();

            if (value instanceof String) {
                LogF.i(TAG, (String)value);
                rules.add((String)value);
            } else {
                LogF.i( TAG, "SHOULD NOT HAPPEN");
            }

        }

        LSG lsg = new LSG(rules);
        super.setValue(lsg);

        super.onDataProcessed(snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        this.onError(error);
    }
}
