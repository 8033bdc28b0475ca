/*
 * Fills the AnalyticsSettings passed to the constructor from a single value read, then releases
 * any thread blocked in await; a cancelled read is recorded as the error that await rethrows.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AnalyticsSettingsSingleEventListener extends AbstractEventListener<AnalyticsSettings> implements ValueEventListener {
    public AnalyticsSettingsSingleEventListener(AnalyticsSettings value) {
        super(value);
    }
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AnalyticsSettings analyticsSettings = super.getValue();

        Object objSettings = snapshot.getValue();

        // Only a map-shaped node is parsed; any other value, including an absent node, leaves the
        // settings untouched but still completes the wait.
        if (objSettings instanceof HashMap) {
            AnalyticsSettings.setFromFireBase(analyticsSettings, (HashMap)objSettings);
        }

        super.onDataProcessed(snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        super.onError(error);
    }
}
