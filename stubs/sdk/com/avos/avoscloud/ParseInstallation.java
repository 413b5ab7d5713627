package com.avos.avoscloud;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the AVOS Cloud push SDK's installation: a random id made once and kept beside the
 * channels (see PushService). Saving keeps it on the device and calls back on the main thread.
 */
public class ParseInstallation {

    static final String KEY_INSTALLATION_ID = "installation_id";

    private final String installationId;

    private ParseInstallation(String installationId) {
        this.installationId = installationId;
    }

    /**
     * Needs a PushService call first, which gives the SDK its context.
     */
    public static synchronized ParseInstallation getCurrentInstallation() {
        SharedPreferences prefs = PushService.prefs(PushService.applicationContext);
        String id = prefs.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALLATION_ID, id).commit();
        }
        return new ParseInstallation(id);
    }

    public String getInstallationId() {
        return installationId;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Stores nothing and always reports success with a null error on the main looper, because the
     * id was already committed when first made; the SDK's save sends the installation to its
     * server.
     */
    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(null);
                }
            }
        });
    }
}
