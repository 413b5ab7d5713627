/*
 * Stores token objects of any class Gson can map as JSON strings in one private SharedPreferences
 * file, under keys the caller chooses. Reads turn the JSON back into the requested class, and
 * saving null deletes the key.
 */
package com.mellelia.android.thirdparty.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps third-party tokens as JSON in the preferences file "thirdparty_tokens", one key per
 * platform (e.g. "tencent_token").
 */
public class TokenUtils {
    private static final String PREFS = "thirdparty_tokens";

    /**
     * The token saved under key, or null when none is.
     */
    public static <T> T getToken(Context context, String key, Class<T> tokenClass) {
        String json = prefs(context).getString(key, null);
        // A missing key gives a null string, and Gson's fromJson returns null for null input; that
        // is how an absent token comes back as null.
        return new Gson().fromJson(json, tokenClass);
    }

    /**
     * A null token removes the one saved under key.
     */
    public static void saveToken(Context context, String key, Object token) {
        if (token == null) {
            // commit writes before it returns, so a getToken right after sees the change.
            prefs(context).edit().remove(key).commit();
        } else {
            prefs(context).edit().putString(key, new Gson().toJson(token)).commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
