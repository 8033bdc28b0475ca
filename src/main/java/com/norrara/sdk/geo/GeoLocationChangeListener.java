/*
 * Interface that GeoApiI listeners implement; onLocationChanged is called when the user's country
 * changes.
 */
package com.norrara.sdk.geo;

public interface GeoLocationChangeListener {
    void onLocationChanged();
}
