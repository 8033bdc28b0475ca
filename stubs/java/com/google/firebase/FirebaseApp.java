/*
 * Stand-in for the Firebase app of the Firebase Android SDK, which no registry here serves. It
 * finds the database URL the way the real one finds its options: the app's string resource
 * "firebase_database_url".
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final String databaseUrl;

    private FirebaseApp(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public static FirebaseApp initializeApp(Context context) {
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        return new FirebaseApp(context.getString(id));
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }
}
