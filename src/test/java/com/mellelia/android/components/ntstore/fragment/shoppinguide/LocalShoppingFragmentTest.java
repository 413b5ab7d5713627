/*
 * Checks the local shopping screen with and without a known location. A last known GPS fix is set
 * through the LocationManager shadow, and HangzhouGeocoder answers every lookup. With a fix, the
 * screen titles the list with the city, reports the city to the local shoppings path and lists
 * three commodities. Without a fix, it shows the locating_failed text and lists all six. prices()
 * forces a layout of the StaggeredGridView at a fixed size so its children exist to be read.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.ScreenTest;
import com.mellelia.android.components.ntstore.activity.shoppinguide.LocalShoppingActivity;
import com.mellelia.android.components.ntstore.widget.StaggeredGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LocalShoppingFragmentTest extends ScreenTest {

    /** A geocoder that finds Hangzhou everywhere. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Robolectric uses this in place of Geocoder.getFromLocation in tests whose Config lists
         * it. The coordinates and maxResults are ignored, and a single Address with locality
         * Hangzhou is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Hangzhou");
            return Arrays.asList(address);
        }
    }

    /**
     * Assigned by each test before grid() or prices() read through it.
     */
    private LocalShoppingActivity activity;

    private StaggeredGridView grid() {
        return (StaggeredGridView) activity.findViewById(R.id.pinterest);
    }

    /** The prices the grid shows, after a layout pass. */
    private List<String> prices() {
        StaggeredGridView grid = grid();
        // The grid is measured and laid out exactly 480 by 4000, so the counts below read the
        // children it created in this pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        List<String> prices = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            prices.add(((TextView) grid.getChildAt(i).findViewById(R.id.price)).getText().toString());
        }
        return prices;
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void theLocatedCityTitlesTheListOfItsCommoditiesIsReportedAndRefreshReloads() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // The fix is registered as the last known GPS location before the activity is built.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity = Robolectric.buildActivity(LocalShoppingActivity.class).setup().get();

        await(() -> prices().size() == 3);
        assertEquals(activity.getString(R.string.local_shopping) + "(Hangzhou)",
                activity.getSupportActionBar().getTitle().toString());
        // The city report is a request of its own, so it is awaited separately. Its body names the
        // geocoded city.
        await(() -> !server.bodies("/apps/1/local_shoppings").isEmpty());
        assertEquals("Hangzhou", new JSONObject(server.bodies("/apps/1/local_shoppings").get(0)).getString("city"));
        // The three prices come in this order: 259, 79, 389.
        assertEquals(Arrays.asList("¥259.00", "¥79.00", "¥389.00"), prices());

        LocalShoppingFragment fragment = (LocalShoppingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder);
        // Refresh empties the grid at once and then loads again. The second list request brings
        // the commodities path to two bodies.
        fragment.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.refresh, 0, 0, "refresh"));
        assertTrue(prices().isEmpty());
        await(() -> prices().size() == 3);
        assertEquals(2, server.bodies("/apps/1/commodities").size());
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void withoutALocationItSaysSoAndListsEveryCityAndARefreshThatLocatesListsTheCityAlone() throws Exception {
        activity = Robolectric.buildActivity(LocalShoppingActivity.class).setup().get();
        final TextView empty = (TextView) activity.findViewById(R.id.tv_no_commodity);
        // Without a fix the empty view shows locating_failed, no city report is sent, the title
        // has no city and all six commodities are listed.
        await(() -> activity.getString(R.string.locating_failed).equals(empty.getText().toString()));
        await(() -> prices().size() == 6);
        assertTrue(server.bodies("/apps/1/local_shoppings").isEmpty());
        assertEquals(activity.getString(R.string.local_shopping), activity.getSupportActionBar().getTitle().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This fix sets only a time and leaves its coordinates at their defaults. The geocoder
        // still answers Hangzhou, so the refresh lists the same three prices as the located test.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocalShoppingFragment fragment = fragment(activity);
        fragment.onOptionsItemSelected(item(R.id.refresh));
        await(() -> prices().equals(Arrays.asList("¥259.00", "¥79.00", "¥389.00")));
    }
}
