/*
 * Parses a single read into the AppSettings given at construction with the same merge as
 * AppSettingsSingleEventListener, then releases await; a cancelled read is kept for await to
 * rethrow.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AppSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class DefaultSettingsSingleEventListener extends AbstractEventListener<AppSettings> implements ValueEventListener {
    public DefaultSettingsSingleEventListener(AppSettings value) {
        super(value);
    }
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AppSettings appSettings = super.getValue();

        Object objSettings = snapshot.getValue();

        if (objSettings instanceof HashMap) {
           // Missing or non-map nodes are skipped; parsing finishes before the latch opens, so a
           // caller returning from await sees the merged fields.
           AppSettings.setAppSettingsFromFireBase(appSettings, (HashMap)objSettings);
        }

        super.onDataProcessed(snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        super.onError(error);
    }
}
