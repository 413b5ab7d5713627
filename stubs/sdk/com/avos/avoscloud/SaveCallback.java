package com.avos.avoscloud;

/**
 * Stand-in for the AVOS Cloud push SDK: told when an installation has been saved; e is null on
 * success.
 */
public abstract class SaveCallback {

    public abstract void done(ParseException e);
}
