/*
 * The SharedPreferences object is fetched once in the constructor and reused. getStringSP returns
 * defValue for an absent key and throws ClassCastException if the key holds another type.
 */
package com.mellelia.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values from one private preferences file.
 */
public class SharedPrefsUtil {

	private SharedPreferences sharedPreferences;

	public SharedPrefsUtil(Context context, String prefsFileName) {
		sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
	}

	public String getStringSP(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}
}
