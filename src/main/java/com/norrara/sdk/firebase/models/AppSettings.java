/*
 * Holds ad and tracking settings as a Gson-named, cacheable object whose setters ignore null and
 * empty values and return the instance for chaining. setAppSettingsFromFireBase merges a database
 * map into an existing instance, so repeated merges only overwrite the fields each map carries,
 * and getAdUnit fills the stored template with the aid at read time.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AppSettings implements Cachable {

    private static final String TAG = AppTag.getAppTag();

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("adunit")
    private String adUnit;

    @SerializedName("min_s_between")
    private Integer min_s_between;

    @SerializedName("show_initial")
    private Boolean show_initial;


    @SerializedName("aid")
    private String aid;


    @SerializedName("tracking_id")
    private String tracking_id;

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Null or empty input is ignored, so an earlier uuid survives a map that lacks one.
     */
    public AppSettings setUuid(String uuid) {
        if (uuid != null && !"".equals(uuid)) {
            this.uuid = uuid;
        }
        return this;
    }


    /**
     * The stored ad unit is a template: "a/{affiliateId}/b" with aid "42" yields "a/42/b", and
     * with no aid "a//b". The field itself keeps the placeholder.
     */
    public String getAdUnit() {
        return this.adUnit.replace("{affiliateId}", Strings.nullToEmpty(getAid()));
    }

    public AppSettings setAdUnit(String adUnit) {
        if (adUnit != null && !"".equals(adUnit)) {
            this.adUnit = adUnit;
        }

        return this;
    }

    public Integer getMin_s_between() {
        return this.min_s_between;
    }

    /**
     * Only null is ignored here; zero or negative values are stored as given.
     */
    public AppSettings setMin_s_between(Integer min_s_between) {
        if (min_s_between != null) {
            this.min_s_between = min_s_between;
        }
        return this;
    }

    public Boolean getShow_initial() {
        return this.show_initial;
    }

    /**
     * Null is ignored, so false replaces true, but an absent flag keeps the old value.
     */
    public AppSettings setShow_initial(Boolean show_initial) {
        if (show_initial != null) {
            this.show_initial = show_initial;
        }
        return this;
    }

    public String getAid() {
        return this.aid;
    }

    /**
     * Ignored when null or empty, which matters for getAdUnit: once an aid is set, this setter
     * cannot clear it back to an empty substitution.
     */
    public AppSettings setAid(String aid) {
        if (aid != null && !"".equals(aid)) {
            this.aid = aid;
        }
        return this;
    }


    public String getTracking_id() {
        return tracking_id;
    }

    public AppSettings setTracking_id(String tracking_id) {
        if (tracking_id != null && !"".equals(tracking_id)) {
            this.tracking_id = tracking_id;
        }

        return this;
    }

    @SerializedName("test_tracking_id")
    private String test_tracking_id;


    public String getTest_tracking_id() {
        return test_tracking_id;
    }

    public AppSettings setTest_tracking_id(String test_tracking_id) {
        if (test_tracking_id != null && !"".equals(test_tracking_id)) {
            this.test_tracking_id = test_tracking_id;
        }
        return this;
    }

    @Override
    public boolean shouldBeCached() {
        return true;
    }

    /**
     * Top-level keys are read as strings and applied first. The nested ad_settings map is
     * optional, but when present its min_s_between must be a whole number, since it is unboxed
     * from Long; show_initial and adunit may be absent and then keep their earlier values.
     */
    public static void setAppSettingsFromFireBase(AppSettings appSettings, HashMap objSettings) {

        appSettings.setAid((String)objSettings.get("aid"))
                .setTracking_id((String)objSettings.get("tracking_id"))
                .setTest_tracking_id((String)objSettings.get("test_tracking_id"))
                .setUuid((String)objSettings.get("uuid"));

        HashMap adSettingsMap = (HashMap)objSettings.get("ad_settings");


        if (adSettingsMap != null) {
            appSettings.setShow_initial((Boolean)adSettingsMap.get("show_initial"))
                    .setMin_s_between(((Long)adSettingsMap.get("min_s_between")).intValue())
                    .setAdUnit((String)adSettingsMap.get("adunit"));
        }

    }
}
