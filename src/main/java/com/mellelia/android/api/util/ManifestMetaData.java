/*
 * Both getters look up the ApplicationInfo with GET_META_DATA on every call, with nothing cached.
 * They share getMetaData, which yields null when the package lookup fails or the manifest declares
 * no meta-data.
 */
package com.mellelia.android.api.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestMetaData {

	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 0 when the key is missing.
	 */
	public static int getInt(Context context, String key) {
		Bundle metaData = getMetaData(context);
		// Bundle.getInt also gives 0 for a key that holds another type, so a stored 0 cannot be
		// told apart from a missing key.
		return metaData == null ? 0 : metaData.getInt(key);
	}

	/**
	 * Returns null when the key is missing or does not hold text.
	 */
	public static String getString(Context context, String key) {
		Bundle metaData = getMetaData(context);
		return metaData == null ? null : metaData.getString(key);
	}
}
