package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.google.gson.annotations.SerializedName;

/**
 * LSG settings: the geo endpoint and the percentage of ad requests that take a random rule.
 */
public class LSGSettings implements Cachable {

    @SerializedName("endpoint")
    private String endpoint;

    @SerializedName("random_all_rules")
    private int random_all_rules;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public int getRandom_all_rules() {
        return random_all_rules;
    }

    public void setRandom_all_rules(int random_all_rules) {
        this.random_all_rules = random_all_rules;
    }

    @Override
    public boolean shouldBeCached() {
        return true;
    }
}
