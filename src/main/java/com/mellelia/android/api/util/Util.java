/*
 * Stateless helpers: a formatted local timestamp, the app's version name, and two readings of the
 * active connection, both taken from ConnectivityManager through getActiveNetworkInfo.
 */
package com.mellelia.android.api.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	public enum NetworkType {
		NETWORK_TYPE_NONE, NETWORK_TYPE_WIFI, NETWORK_TYPE_MOBILE
	}

	/**
	 * The current time as the Taobao API expects its timestamp, e.g. 2013-05-06 13:52:03.
	 */
	public static String getTimeString() {
		// Each call makes its own SimpleDateFormat, which is not thread-safe to share. The default
		// locale and time zone apply.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns an empty string rather than null when the package can't be found.
		return "";
	}

	/**
	 * The ordinal of the NetworkType of the active connection.
	 */
	public static int getNetWorkStatus(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that is present but not connected, for example one still connecting, counts as
		// none, ordinal 0.
		if (info == null || !info.isConnected()) {
			return NetworkType.NETWORK_TYPE_NONE.ordinal();
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NETWORK_TYPE_WIFI.ordinal();
		}
		// Any connected type other than Wi-Fi, for example Ethernet, is reported as mobile,
		// ordinal 2.
		return NetworkType.NETWORK_TYPE_MOBILE.ordinal();
	}

	/**
	 * The name of the active mobile network's subtype, e.g. EDGE or LTE, or "" with none.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? "" : info.getSubtypeName();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
