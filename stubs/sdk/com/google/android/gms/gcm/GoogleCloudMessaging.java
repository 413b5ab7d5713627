package com.google.android.gms.gcm;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging: the app only declares a field of this
 * type, so the type alone is here.
 */
public class GoogleCloudMessaging {
}
