/*
 * Holds tracker identifiers and their sampling values, with Gson names that match the settings
 * keys, and reports itself as cacheable. setFromFireBase copies the four entries of a database map
 * onto an existing instance, overwriting each field.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AnalyticsSettings implements Cachable {


    @SerializedName("global_tracker")
    private String global_tracker;

    /**
     * Defaults to 0 until set, since a primitive int cannot be null.
     */
    @SerializedName("global_tracker_sampling")
    private int global_tracker_sampling;

    @SerializedName("global_tracker_debug")
    private String global_tracker_debug;

    @SerializedName("global_tracker_debug_sampling")
    private int global_tracker_debug_sampling;


    public String getGlobal_tracker() {
        return global_tracker;
    }

    public void setGlobal_tracker(String global_tracker) {
        this.global_tracker = global_tracker;
    }

    public int getGlobal_tracker_sampling() {
        return global_tracker_sampling;
    }

    public void setGlobal_tracker_sampling(int global_tracker_sampling) {
        this.global_tracker_sampling = global_tracker_sampling;
    }

    public String getGlobal_tracker_debug() {
        return global_tracker_debug;
    }

    public void setGlobal_tracker_debug(String global_tracker_debug) {
        this.global_tracker_debug = global_tracker_debug;
    }

    public int getGlobal_tracker_debug_sampling() {
        return global_tracker_debug_sampling;
    }

    public void setGlobal_tracker_debug_sampling(int global_tracker_debug_sampling) {
        this.global_tracker_debug_sampling = global_tracker_debug_sampling;
    }

    @Override
    public boolean shouldBeCached() {
        return true;
    }

    /**
     * Unlike AppSettings, every field is overwritten, so a missing string key sets that field to
     * null. Both sampling keys must be present as whole numbers, since each is unboxed from the
     * Long the database returns; a stored 10 becomes 10, and a value beyond int range wraps
     * through intValue.
     */
    public static void setFromFireBase(AnalyticsSettings analyticsSettings, HashMap objSettings) {
        analyticsSettings.setGlobal_tracker((String)objSettings.get("global_tracker"));
        analyticsSettings.setGlobal_tracker_sampling(((Long)objSettings.get("global_tracker_sampling")).intValue());
        analyticsSettings.setGlobal_tracker_debug((String)objSettings.get("global_tracker_debug"));
        analyticsSettings.setGlobal_tracker_debug_sampling(((Long)objSettings.get("global_tracker_debug_sampling")).intValue());
    }
}
