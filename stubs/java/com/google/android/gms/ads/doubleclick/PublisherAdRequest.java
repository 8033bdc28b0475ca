/*
 * Stand-in for Google Mobile Ads' doubleclick ad request, which no registry here serves: it only
 * carries the custom targeting, content URL and test devices that the builder was given.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PublisherAdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, String> customTargeting;
    private final String contentUrl;
    private final List<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new TreeMap<>(builder.customTargeting);
        contentUrl = builder.contentUrl;
        testDevices = new ArrayList<>(builder.testDevices);
    }

    @Override
    public String toString() {
        return "targeting=" + customTargeting + " contentUrl=" + contentUrl + " testDevices=" + testDevices;
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new TreeMap<>();
        private String contentUrl;
        private final List<String> testDevices = new ArrayList<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
