/*
 * Reads login state from the shared preferences file GlobalConstant.SHARE_PREFS: a flag for
 * loading data locally, and the saved token, which is stored as JSON and turned back into a Token
 * with Gson.
 */
package com.mellelia.android.components.ntlogin.util;

import android.content.Context;

import com.google.gson.Gson;
import com.mellelia.android.api.util.SharedPrefsUtil;
import com.mellelia.android.components.ntlogin.model.Token;

public class PrefsUtils {

    /**
     * False unless the preference has been set; nothing in the app sets it.
     */
    public static boolean isLoadingDataFromLocal(Context context) {
        return context.getSharedPreferences(GlobalConstant.SHARE_PREFS, Context.MODE_PRIVATE)
                .getBoolean(GlobalConstant.SHARE_PREFS_LOAD_DATA_FROM_LOCAL, false);
    }

    /**
     * The saved login token, or null when nobody is logged in.
     */
    public static Token getToken(Context context) {
        String json = new SharedPrefsUtil(context, GlobalConstant.SHARE_PREFS).getStringSP(GlobalConstant.SHARE_PREFS_TOKEN, null);
        // Gson returns null for a null string, which is how a missing token becomes a null result.
        return new Gson().fromJson(json, Token.class);
    }
}
