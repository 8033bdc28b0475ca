/*
 * Merges a single read of a settings node into the AppSettings given at construction, then
 * releases await; a cancelled read becomes the error that await rethrows.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AppSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AppSettingsSingleEventListener extends AbstractEventListener<AppSettings> implements ValueEventListener {
    public AppSettingsSingleEventListener(AppSettings value) {
        super(value);
    }
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AppSettings appSettings = super.getValue();

        Object objSettings = snapshot.getValue();

        // A node that is missing or not a map is skipped, but the wait still completes; string
        // fields absent from the map keep their earlier values.
        if (objSettings instanceof HashMap) {
           AppSettings.setAppSettingsFromFireBase(appSettings, (HashMap)objSettings);
        }

        super.onDataProcessed(snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        super.onError(error);
    }
}
