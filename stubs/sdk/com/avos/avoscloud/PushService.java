package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AVOS Cloud push SDK, which no package registry serves. It keeps the channels
 * this device subscribes to, and the activity that opens a push, in the preferences file
 * "avoscloud_push"; no push server is reached.
 */
public class PushService {

    static final String PREFS = "avoscloud_push";
    static final String KEY_CHANNELS = "channels";
    static final String KEY_DEFAULT_CALLBACK = "default_callback";

    static Context applicationContext;

    static SharedPreferences prefs(Context context) {
        applicationContext = context.getApplicationContext();
        return applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        prefs(context).edit().putString(KEY_DEFAULT_CALLBACK, cls.getName()).commit();
    }

    /**
     * The activity class is ignored and only the channel name is kept, while the SDK opens that
     * activity for pushes on the channel.
     */
    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        Set<String> channels = new HashSet<String>(prefs(context).getStringSet(KEY_CHANNELS, new HashSet<String>()));
        channels.add(channel);
        prefs(context).edit().putStringSet(KEY_CHANNELS, channels).commit();
    }

    public static void unsubscribe(Context context, String channel) {
        Set<String> channels = new HashSet<String>(prefs(context).getStringSet(KEY_CHANNELS, new HashSet<String>()));
        channels.remove(channel);
        prefs(context).edit().putStringSet(KEY_CHANNELS, channels).commit();
    }
}
