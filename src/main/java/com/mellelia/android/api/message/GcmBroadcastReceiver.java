/*
 * Overrides the JSON form of sendNotification and branches on whether the payload has a "target"
 * object, leaving a subclass to show either form.
 */
package com.mellelia.android.api.message;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Hands a push payload on as plain text, or, when it names a target, as a Bundle with the
 * "message" and the "target" (a Jump as JSON text).
 */
public abstract class GcmBroadcastReceiver extends AVOSBroadcastReceiver {

	@Override
	public void sendNotification(JSONObject json) {
		// optString gives "" when "message" is missing, so neither branch receives null for it.
		String message = json.optString("message");
		JSONObject target = json.optJSONObject("target");
		if (target == null) {
			sendNotification(message);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("message", message);
			bundle.putString("target", target.toString());
			sendNotification(bundle);
		}
	}

	public abstract void sendNotification(String msg);

	public abstract void sendNotification(Bundle bundle);
}
