/*
 * Launcher base that registers the device for push, then hands control to subclasses. A subclass
 * must call setup() itself. setup() reads app_id as an int from the manifest meta-data and the
 * user agent from GlobalConstant, then calls onSetupFinished() as soon as registerFromServer
 * returns.
 */
package com.mellelia.android.components.ntstore;

import android.app.Activity;

import com.mellelia.android.api.message.PushRegister;
import com.mellelia.android.api.util.ManifestMetaData;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Base of the app's launcher. setup() registers the device for push under the manifest's app_id,
 * then calls onSetupFinished(), where the launcher goes on.
 */
public class BaseClient extends Activity {
    /**
     * Placeholder: the push service's application key is not part of the source.
     */
    public static String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";

    protected void setup() {
        PushRegister.registerFromServer(this, PUSH_APP_KEY, ManifestMetaData.getInt(this, "app_id"),
                GlobalConstant.getUserAgent(this));
        onSetupFinished();
    }

    /**
     * Empty by default; subclasses override it to carry on after setup.
     */
    protected void onSetupFinished() {
    }
}
