package com.mellelia.android.components.ntstore.util;

import android.app.Activity;

import cn.domob.offer.wall.data.DomobOfferWallManager;

public class AdUtils {

    /**
     * Opens the Domob offer wall over the activity; the listener hears how it went.
     */
    public static void launchWallfallAds(Activity activity, DomobOfferWallManager.AddWallListener listener) {
        new DomobOfferWallManager(activity).loadOfferWall(listener);
    }
}
