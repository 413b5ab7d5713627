/*
 * Builds a fixed login token from a JSON literal with Gson, so debug code gets a Token without any
 * saved login.
 */
package com.mellelia.android.components.ntlogin.util;

import android.content.Context;

import com.google.gson.Gson;
import com.mellelia.android.components.ntlogin.model.Token;

public class MockUtils {

    /**
     * The token debug runs log in with: account 1, token "mock".
     */
    public static Token getMockToken(Context context) {
        return new Gson().fromJson("{\"id\":1,\"token\":\"mock\"}", Token.class);
    }
}
