/*
 * Registers the device for push. It chooses the app's launcher activity as the target for pushes,
 * subscribes to three channels and posts the installation ID to the push server as {"token": id}.
 * After the installation has been saved once in the background, it drops the "protected" channel
 * and saves again. Server replies go to a shared handler that takes no action on success.
 */
package com.mellelia.android.api.message;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.ParseException;
import com.avos.avoscloud.ParseInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.mellelia.android.api.network.NTHttpClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRegister {
	static GoogleCloudMessaging gcm;

	/** The push server; a setting, so that runs can point it elsewhere. */
	public static String PUSH_SERVER_URL = "http://api.push-server.example";

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

	public static final long REGISTRATION_EXPIRY_TIME_MS = -790388736L;

	static String regid;
	static Context context;

	/**
	 * Shared by every registration request; success is ignored and failure is only logged.
	 */
	static AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.i("", "");
		}

	};

	/**
	 * 订阅推送频道，并将安装ID发送到服务器
	 */
	public static void registerFromServer(final Context context,
			String appKey, int app_id, String ua) {

		// Pushes without a matching activity open the default callback activity: the app's
		// launcher screen, as its manifest names it.
		Class launcher = Activity.class;
		// If the launcher class can't be loaded, the callback target stays Activity.class.
		try {
			launcher = Class.forName(context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName())
					.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		PushService.setDefaultPushCallback(context, launcher);
		PushService.subscribe(context, "public", launcher);
		PushService.subscribe(context, "private", launcher);
		PushService.subscribe(context, "protected", launcher);


		// The ID is read from the current installation before it is saved, and it is the value
		// sent to the server.
		String installationID = ParseInstallation
				.getCurrentInstallation().getInstallationId();

		sendRegIdToNTServer(context, installationID, app_id, ua);

		// Runs after the first save finishes, whether or not it failed. The "protected"
		// subscription made above is then removed and saved again, which leaves only "public" and
		// "private" subscribed.
		ParseInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					public void done(ParseException e) {
						PushService.unsubscribe(context, "protected");
						ParseInstallation.getCurrentInstallation()
								.saveInBackground();
					}
				});
	}

	private static void sendRegIdToNTServer(final Context context,
			String regId, int app_id, String ua) {

		// 发送HTTP消息
		NTHttpClient client = new NTHttpClient(context);
		// The caller's user agent is sent with the POST.
		client.setUserAgent(ua);

		// 生成JsonObject,发送HTTP
		JSONObject o = new JSONObject();

		try {
			o.put("token", regId);
		} catch (JSONException e) {
		}

		HttpEntity entity = new ByteArrayEntity(o.toString().getBytes());

		// With app_id 7 the request goes to PUSH_SERVER_URL followed by
		// "/apps/7/android/couriers".
		final String url = PUSH_SERVER_URL + "/apps/" + app_id
				+ "/android/couriers";
		client.sendPostRequest(url, entity, "application/json",
				asyncHttpResponseHandler);
	}

}
