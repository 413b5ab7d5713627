package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix, which no package registry serves. Of a fix only the
 * city is read.
 */
public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    /**
     * Null when the geocoder knows no city there.
     */
    public String getCity() {
        return city;
    }
}
