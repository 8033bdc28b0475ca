/*
 * Builds a fresh LSGSettings from a single read, takes an endpoint string and a sampling count
 * from nested maps, passes the result to the ValueSetter and releases await.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class LSGSettingsSingleEventListener extends AbstractEventListener<LSGSettings> implements ValueEventListener {
    public LSGSettingsSingleEventListener(ValueSetter<LSGSettings> valueSetter) {
        super(valueSetter);
    }
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        LSGSettings lsgSettings = new LSGSettings();
        Object objSettings = snapshot.getValue();

        // Even when the node is missing or not a map, an LSGSettings with no fields set is still
        // handed on.
        if (objSettings instanceof HashMap) {
            HashMap map = (HashMap)objSettings;

            Object obj = map.get("geoip");
            if (obj instanceof HashMap) {
                obj = ((HashMap) obj).get("endpoint");
                lsgSettings.setEndpoint((String) obj);
            }
            // The sampling value is read as a Long, so random_all_rules must be present as a whole
            // number whenever the sampling map exists; a stored 5 becomes the int 5.
            obj = map.get("sampling");
            if (obj instanceof HashMap) {
                obj = ((HashMap) obj).get("random_all_rules");
                int val = ((Long)obj).intValue();
                lsgSettings.setRandom_all_rules(val);
            }

        }

        super.setValue(lsgSettings);
        super.onDataProcessed(snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        super.onError(error);
    }
}
