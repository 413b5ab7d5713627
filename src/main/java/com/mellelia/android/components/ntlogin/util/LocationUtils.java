/*
 * Helpers around the Baidu location client: one asks for a fix, the other turns a fix into the
 * app's Location, keeping only the city.
 */
package com.mellelia.android.components.ntlogin.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mellelia.android.components.ntlogin.model.Location;

public class LocationUtils {

    /**
     * Starts the client and asks it for one fix; the listener gets it on the main thread, or null
     * when the device has no location.
     */
    public static void requestLocation(LocationClient client, BDLocationListener listener) {
        // The listener is registered before start() and the request, so it is in place before any
        // fix can be reported.
        client.registerLocationListener(listener);
        client.start();
        client.requestLocation();
    }

    public static Location parseLocation(BDLocation bdLocation) {
        return new Location(bdLocation.getCity());
    }
}
