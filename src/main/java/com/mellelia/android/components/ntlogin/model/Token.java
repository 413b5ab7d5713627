/*
 * Has no setters: Gson fills the fields by reflection when deliver parses a reply, and
 * LoginActivity turns it back into JSON to store it. On an error reply id stays 0.
 */
package com.mellelia.android.components.ntlogin.model;

/**
 * A login token as the account server returns it. A reply that failed carries errors instead.
 */
public class Token {
    private int id;
    private String token;
    private Object errors;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Object getErrors() {
        return errors;
    }
}
