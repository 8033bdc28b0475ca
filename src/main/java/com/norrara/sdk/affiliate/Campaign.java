/*
 * Holds the UTM campaign parameters and an install-tracked flag, stored through CacheUtil under
 * this class's name. getInstance loads the record once per process from the cache, or creates and
 * saves all-"undefined" defaults. The public constructor writes a fresh record to the cache but
 * does not replace an instance that is already loaded. trackInstall sets the flag and saves it
 * again so the state survives restarts.
 */
package com.norrara.sdk.affiliate;

import android.content.Context;

import com.norrara.sdk.utils.CacheUtil;
import com.google.gson.annotations.SerializedName;

public class Campaign {
    /**
     * Kept for the life of the process; a record written later by the public constructor reaches
     * this instance only in a new process.
     */
    private static Campaign instance;

    @SerializedName("utm_id")
    private String utm_id = "undefined";
    @SerializedName("utm_content")
    private String utm_content = "undefined";
    @SerializedName("utm_source")
    private String utm_source = "undefined";
    @SerializedName("utm_term")
    private String utm_term = "undefined";
    @SerializedName("utm_campaign")
    private String utm_campaign = "undefined";
    @SerializedName("utm_medium")
    private String utm_medium = "undefined";
    @SerializedName("install_tracked")
    private boolean install_tracked = false;

    /**
     * Saves the defaults right away, so the next process finds a cache entry and does not create
     * the defaults again.
     */
    private Campaign(Context context) {
        saveToCache(context);
    }

    public Campaign(Context context, String utm_id, String utm_content, String utm_source, String utm_term, String utm_campaign, String utm_medium) {
        // A null or empty value becomes "undefined"; for example, utm_term "" is stored as
        // "undefined". The same applies to every parameter below.
        this.utm_id = utm_id == null || utm_id.equals("") ? "undefined" : utm_id;
        this.utm_campaign = utm_campaign == null || utm_campaign.equals("") ? "undefined" : utm_campaign;
        this.utm_source = utm_source == null || utm_source.equals("") ? "undefined" : utm_source;
        this.utm_term = utm_term == null || utm_term.equals("") ? "undefined" : utm_term;
        this.utm_content = utm_content == null || utm_content.equals("") ? "undefined" : utm_content;
        this.utm_medium = utm_medium == null || utm_medium.equals("") ? "undefined" : utm_medium;

        saveToCache(context);
    }

    /**
     * Not synchronized; concurrent first calls could each build and assign an instance.
     */
    public static Campaign getInstance(Context context) {
        if(instance == null) {
            Campaign fromCache = getFromCache(context);
            if(fromCache == null){
                instance = new Campaign(context);
            } else {
                instance = fromCache;
            }
        }
        return instance;
    }

    private static Campaign getFromCache(Context context) {
        CacheUtil cacheUtil = new CacheUtil(context);
        // Uses the class name as the key, which matches the key saveToCache writes for this class.
        return cacheUtil.get(Campaign.class.getName(), Campaign.class);
    }

    public String getUtm_id() {
        return utm_id;
    }

    public String getUtm_content() {
        return utm_content;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public String getUtm_term() {
        return utm_term;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    /**
     * The flag is persisted so the install event is not sent again after a restart.
     */
    public void trackInstall(Context context) {
        install_tracked = true;
        saveToCache(context);
    }

    public boolean isInstallTracked() {
        return install_tracked;
    }

    private void saveToCache(final Context context) {
        CacheUtil cacheUtil = new CacheUtil(context);
        cacheUtil.put(getClass().getName(), this);
    }
}
