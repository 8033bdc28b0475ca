/*
 * Reads a node of named numbers into an LSGRules map, keyed by each child's key, hands it to the
 * ValueSetter and then releases await; a cancellation is stored as the error that await rethrows.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class LSGRuleEventListener extends AbstractEventListener<LSGRules> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public LSGRuleEventListener(ValueSetter<LSGRules> valueSetter) {
        super(valueSetter);
    }
    @Override
    public void onDataChange(DataSnapshot snapshot) {

        Iterable<DataSnapshot> children = snapshot.getChildren();


        LSGRules rules = new LSGRules();
        for(DataSnapshot ds : children) {
            Object value = ds.getValue();
            Double dvalue;

            // The database returns whole numbers as Long and fractional ones as Double, so a child
            // of 3 is stored as 3.0; any other child type makes the cast below throw.
            if (value instanceof Long) {
                dvalue = ((Long)value).doubleValue();

            } else {
                dvalue = (Double)value;

            }


            LogF.i(TAG, "key/value: " + ds.getKey() + " " + dvalue);
            rules.setRule(ds.getKey(), dvalue);

        }

        super.setValue(rules);

        super.onDataProcessed(snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        this.onError(error);
    }
}
