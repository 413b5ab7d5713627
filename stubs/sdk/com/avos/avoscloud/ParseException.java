package com.avos.avoscloud;

/**
 * Stand-in for the AVOS Cloud push SDK's error type.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
