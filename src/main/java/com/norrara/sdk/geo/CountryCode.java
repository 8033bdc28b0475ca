package com.norrara.sdk.geo;

/**
 * The geo endpoint's answer, e.g. {"cc": "DE"}.
 */
public class CountryCode {
    public String cc;
}
