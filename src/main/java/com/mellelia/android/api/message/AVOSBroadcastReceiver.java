/*
 * Receives push broadcasts and reads the "com.parse.Data" extra as a JSON object. It keeps the
 * context for subclasses and hands the parsed payload to their sendNotification.
 */
package com.mellelia.android.api.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AVOSBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "AVOSBroadcastReceiver";
	public static final int NOTIFICATION_ID = 1;
	
	public Context context;
	protected NotificationManager mNotificationManager;

	@Override
    public void onReceive(Context context, Intent intent) {
		this.context = context;

		try {
			intent.getAction();

			intent.getExtras().getString("com.parse.Channel");
			// A missing extras bundle or a missing data string goes to the general catch below,
			// not the JSON one.
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			
			sendNotification(json);

		} catch (JSONException e) {
			// Malformed JSON is logged, and no notification is sent.
			Log.e(TAG, "JSONException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives only payloads that parsed as JSON; context is already set when this is called.
	 */
	public abstract void sendNotification(JSONObject json); 

}
