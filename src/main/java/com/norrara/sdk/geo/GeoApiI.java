package com.norrara.sdk.geo;

/**
 * The country of the user, and listeners told when it changes.
 */
public interface GeoApiI {
    String getCountryCode();

    void registerListener(GeoLocationChangeListener listener);

    void removeListener(GeoLocationChangeListener listener);
}
