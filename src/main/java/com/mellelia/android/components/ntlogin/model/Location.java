/*
 * An immutable holder of one city name, set only in the constructor. null is accepted and returned
 * as is.
 */
package com.mellelia.android.components.ntlogin.model;

/**
 * Where the user is, as far as the app needs it: the city.
 */
public class Location {
    private String city;

    public Location(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
